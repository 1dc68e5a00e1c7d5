/*
 * Reports the UI module's version as a fixed string literal.
 */
package com.velnotro.wayisdkui.model;

public class VersionData {
	public static String getVersion() {
		return "1.2.1";
	}
}
