/*
 * Login result: token, pid, uid and loginType, added to code and msg.
 */
package com.velnotro.wayisdkapi.classdef;

public class LoginResponseData extends ResponseData {
	public String access_token;
	public String pid;
	public String uid;
	public int loginType;
}
