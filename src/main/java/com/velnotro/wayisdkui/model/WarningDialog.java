/*
 * A CustomDialog preset as a prompt with confirm and cancel labels; callers attach both button
 * handlers and show it.
 */
package com.velnotro.wayisdkui.model;

import android.app.Activity;

public class WarningDialog extends CustomDialog {
	public WarningDialog(Activity activity) {
		super(activity);
		setTitle(MethodDef.getString(activity, "prompt"));
		btnTop.setText(MethodDef.getString(activity, "determine"));
		btnBottom.setText(MethodDef.getString(activity, "cancel"));
	}
}
