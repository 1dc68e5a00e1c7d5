/*
 * Builds a styled dialog from resources looked up by name, with a title, a description, a close
 * button and two action buttons. The constructor finds each view once and scales the buttons and
 * frame to the screen. btnTop, btnBottom and dialog are public so subclasses and callers can
 * attach their own click handlers and dismiss the dialog themselves. onCreateDialog returns that
 * one Dialog instance rather than building a new one, so repeated calls show the same window.
 */
package com.velnotro.wayisdkui.model;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialog {
	private TextView tvTitle;
	private TextView tvDescription;
	/**
	 * Given no listeners here; each user of the dialog must wire them, or a tap does nothing.
	 */
	public Button btnTop, btnBottom;
	public Dialog dialog;

	public CustomDialog(Activity activity) {
		// 取得螢幕解析度
		MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(activity);

		dialog = new Dialog(activity, MethodDef.getStyle(activity, "dialog"));
		dialog.setContentView(MethodDef.getLayout(activity, "custom_dialog"));

		RelativeLayout rltDialogboxDn = (RelativeLayout) dialog
				.findViewById(MethodDef.getId(activity, "rltDialogboxDn"));
		ImageView ivDialogboxUp = (ImageView) dialog.findViewById(MethodDef
				.getId(activity, "ivDialogboxUp"));
		tvTitle = (TextView) dialog.findViewById(MethodDef.getId(activity,
				"tvTitle"));

		Button btnClose = (Button) dialog.findViewById(MethodDef.getId(
				activity, "btnClose"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button only dismisses; it runs neither action button's handler.
				dialog.dismiss();
			}
		});
		tvDescription = (TextView) dialog.findViewById(MethodDef.getId(
				activity, "tvDescription"));

		btnTop = (Button) dialog.findViewById(MethodDef.getId(activity,
				"btnTop"));
		btnBottom = (Button) dialog.findViewById(MethodDef.getId(activity,
				"btnBottom"));

		// 自適解析度
		MethodDef.setDisplayScale(30, 30, btnClose, displayScale);
		MethodDef.setDisplayScale(333, 65, btnTop, displayScale);
		MethodDef.setDisplayScale(333, 65, btnBottom, displayScale);
		MethodDef.setDisplayScale(430, rltDialogboxDn, displayScale);
		MethodDef.setDisplayScale(400, 60, ivDialogboxUp, displayScale);
	}

	public void setTitle(String strTitle) {
		tvTitle.setText(strTitle);
	}

	public void setDescription(String strDesc) {
		tvDescription.setText(strDesc);
	}

	public Dialog onCreateDialog() {
		return dialog;
	}
}
