/*
 * Pairs a country code with its display name; both fields public.
 */
package com.velnotro.wayisdkui.classdef;

public class CountryInfo{
	
	public String code, name;
	
	public CountryInfo(String code, String name){
		this.code = code;
		this.name = name;
	}
}
