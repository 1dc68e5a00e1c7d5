/*
 * Shows the account settings dialog, with a bind button on top and a switch-account button below,
 * and adapts both to the current login type. An account whose loginType is neither QUICK_LOGIN nor
 * NOT_LOGIN counts as already bound: the bind button is hidden and switching goes straight to
 * StartActivity. For the other types, each action first opens a WarningDialog, and only its
 * confirm button binds or switches. Each button press dismisses this dialog.
 */
package com.velnotro.wayisdkui.model;

import android.app.Activity;
import android.view.View;

import com.velnotro.wayisdkapi.classdef.LoginResponseData;

public class AccountSettingsDialog extends CustomDialog {
	public AccountSettingsDialog(final Activity activity,
			final LoginResponseData loginResponseData) {
		super(activity);

		if (loginResponseData.loginType != WayiSDKManager.QUICK_LOGIN
				&& loginResponseData.loginType != WayiSDKManager.NOT_LOGIN) {
			// 不顯示綁定按鈕
			btnTop.setVisibility(View.GONE);
			// 綁定過帳號:顯示帳號變更訊息
			String message = MethodDef.getString(activity,
					"account_change_message");
			setDescription(message);
		}

		// 綁定帳號
		btnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 顯示綁定警示訊息
				final WarningDialog warningDialog = new WarningDialog(activity);
				String message = MethodDef.getString(activity,
						"account_binging_warn_message");
				warningDialog.setDescription(message);
				warningDialog.btnTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						warningDialog.dialog.dismiss();
						// The uid is passed as noregID, and the binding screen is started for a
						// result under RequestCode_Binding on the given activity.
						ActivityChanges.toBindingAccountActivity(activity,
								loginResponseData.uid);
					}
				});
				warningDialog.btnBottom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						warningDialog.dialog.dismiss();
					}
				});
				warningDialog.onCreateDialog().show();
				// This dialog closes right after the warning is shown, so cancelling the warning
				// does not bring it back.
				dialog.dismiss();
			}
		});

		// 切換帳號
		btnBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginResponseData.loginType != WayiSDKManager.QUICK_LOGIN
						&& loginResponseData.loginType != WayiSDKManager.NOT_LOGIN) {
					// 綁定過的帳號:直接切換帳號
					ActivityChanges.toStartActivity(activity, false,
							WayiSDKManager.getLogoImgName());
				} else {
					// 顯示帳號變更警示訊息
					final WarningDialog warningDialog = new WarningDialog(
							activity);
					String message = MethodDef.getString(activity,
							"account_change_warn_message");
					warningDialog.setDescription(message);
					warningDialog.btnTop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							warningDialog.dialog.dismiss();
							ActivityChanges.toStartActivity(activity, false,
									WayiSDKManager.getLogoImgName());
						}
					});
					warningDialog.btnBottom.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							warningDialog.dialog.dismiss();
						}
					});
					warningDialog.onCreateDialog().show();
				}
				// Runs in both branches, so this dialog closes whether the switch happened
				// directly or a warning is now waiting.
				dialog.dismiss();
			}
		});
	}
}
