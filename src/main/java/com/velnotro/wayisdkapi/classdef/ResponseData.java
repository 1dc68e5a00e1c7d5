/*
 * Base result holding a numeric code and message text, which HttpRequester fills.
 */
package com.velnotro.wayisdkapi.classdef;

public class ResponseData {
	public int code;
	public String msg;
}
