/*
 * Holds a uid and an appId, with no inherited code or msg.
 */
package com.velnotro.wayisdkapi.classdef;

public class FacebookBusinessIdsData {
	public String uid;
	public String appId;
}
