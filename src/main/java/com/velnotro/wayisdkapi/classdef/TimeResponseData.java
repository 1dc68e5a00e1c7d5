/*
 * Adds a time string to the inherited code and msg fields.
 */
package com.velnotro.wayisdkapi.classdef;

public class TimeResponseData extends ResponseData {
	public String time;
}
