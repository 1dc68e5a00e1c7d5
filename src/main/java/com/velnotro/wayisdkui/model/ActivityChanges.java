/*
 * Starts each SDK screen from a given activity, packing its inputs into intent extras under fixed
 * string keys that the target reads back by the same names. Screens whose outcome the caller
 * handles are started for a result with a WayiSDKManager request code. StartActivity and
 * WayiLoginActivity share RequestCode_Login, the three registration steps share
 * RequestCode_Register, and binding uses RequestCode_Binding. Billing, customer service, update,
 * web view and the contact screen are started without a result, so the caller's onActivityResult
 * never hears from them. Renaming a key here needs the same change in the receiving activity.
 */
package com.velnotro.wayisdkui.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velnotro.wayisdkui.billing.WayiBillingActivity;
import com.velnotro.wayisdkui.customer.CustomerServiceActivity;
import com.velnotro.wayisdkui.login.BindingAccountActivity;
import com.velnotro.wayisdkui.login.ContactCustomerServiceActivity;
import com.velnotro.wayisdkui.login.RegisterCheckActivity;
import com.velnotro.wayisdkui.login.RegisterPasswordActivity;
import com.velnotro.wayisdkui.login.RegisterPhoneActivity;
import com.velnotro.wayisdkui.login.StartActivity;
import com.velnotro.wayisdkui.login.WayiLoginActivity;
import com.velnotro.wayisdkui.update.UpdateActivity;
import com.velnotro.wayisdkui.webview.WebViewActivity;

public class ActivityChanges {

	/**
	 * 啟動StartActivity
	 * 
	 * @param activity
	 *            當前activity
	 * @param showQuick
	 *            顯示快速遊戲
	 * @param logoImgName
	 *            遊戲logo圖片命名
	 */
	public static void toStartActivity(Activity activity, boolean showQuick,
			String logoImgName) {
		// The result returns under RequestCode_Login, the same code WayiLoginActivity uses, so the
		// request code alone does not tell the caller which of the two screens finished.
		Intent intent = new Intent(activity, StartActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("showQuick", showQuick);
		bundle.putString("logoImgName", logoImgName);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, WayiSDKManager.RequestCode_Login);
	}

	/**
	 * 啟動WayiLoginActivity
	 * 
	 * @param activity
	 *            當前activity
	 * @param account
	 *            帳號
	 * @param password
	 *            密碼
	 * @param isBinding
	 *            帳號綁定
	 */
	public static void toWayiLoginActivity(Activity activity, String account,
			String password, boolean isBinding) {
		// WayiLoginActivity submits at once when both strings are non-empty, and isBinding decides
		// whether it notifies the login listener on success.
		Intent intent = new Intent(activity, WayiLoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("password", password);
		bundle.putBoolean("isBinding", isBinding);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, WayiSDKManager.RequestCode_Login);
	}

	/**
	 * 啟動ContactCustomerServiceActivity
	 * 
	 * @param activity
	 *            當前activity
	 */
	public static void toContactCustomerServiceActivity(Activity activity) {
		Intent intent = new Intent(activity, ContactCustomerServiceActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 啟動RegisterPhoneActivity
	 * 
	 * @param activity
	 *            當前activity
	 */
	public static void toRegisterPhoneActivity(Activity activity) {
		// WayiLoginActivity handles RESULT_OK under this code by filling its fields and logging in
		// again.
		Intent intent = new Intent(activity, RegisterPhoneActivity.class);
		activity.startActivityForResult(intent, WayiSDKManager.RequestCode_Register);
	}

	/**
	 * 啟動RegisterCheckActivity
	 * 
	 * @param activity
	 *            當前activity
	 */
	public static void toRegisterCheckActivity(Activity activity) {
		// Shares the phone step's request code, so a caller sees all three registration screens
		// under one code.
		Intent intent = new Intent(activity, RegisterCheckActivity.class);
		activity.startActivityForResult(intent, WayiSDKManager.RequestCode_Register);
	}

	/**
	 * 啟動RegisterPasswordActivity
	 * 
	 * @param activity
	 *            當前activity
	 */
	public static void toRegisterPasswordActivity(Activity activity) {
		// Same request code as the other registration steps.
		Intent intent = new Intent(activity, RegisterPasswordActivity.class);
		activity.startActivityForResult(intent, WayiSDKManager.RequestCode_Register);
	}

	/**
	 * 啟動WayiBillingActivity
	 * 
	 * @param activity
	 *            當前activity
	 * @param accessToken
	 *            繼承遊戲輸出的AccessToken
	 * @param otherArgument
	 *            其他參數(產品ID, 伺服器ROLE ID,伺服器名稱)
	 */
	public static void toWayiBillingActivity(Activity activity,
			String accessToken, String otherArgument) {
		Intent intent = new Intent(activity, WayiBillingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("accessToken", accessToken);
		bundle.putString("otherArgument", otherArgument);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 啟動CustomerServiceActivity
	 * 
	 * @param activity
	 *            當前activity
	 * @param gameNo
	 *            遊戲代號
	 * @param serverName
	 *            伺服器名稱
	 */
	public static void toCustomerServiceActivity(Activity activity,
			String gameNo, String serverName) {
		Intent intent = new Intent(activity, CustomerServiceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("gameNo", gameNo);
		bundle.putString("serverName", serverName);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 啟動BindingAccountActivity
	 * 
	 * @param activity
	 *            當前activity
	 * @param noregID
	 *            帳號UID
	 */
	public static void toBindingAccountActivity(Activity activity, String noregID) {
		// The uid travels under the key noregID; AccountSettingsDialog passes the current
		// account's uid here.
		Intent intent = new Intent(activity, BindingAccountActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("noregID", noregID);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, WayiSDKManager.RequestCode_Binding);
	}

	/**
	 * 啟動UpdateActivity
	 * 
	 * @param activity
	 *            當前activity
	 * @param appName
	 *            遊戲名稱
	 * @param newVersion
	 *            新版本號
	 * @param nowVersion
	 *            當前版本號
	 * @param apk
	 *            新版本下載點
	 */
	public static void toUpdateActivity(Activity activity, String appName,
			String newVersion, String nowVersion, String apk) {
		Intent intent = new Intent(activity, UpdateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("appName", appName);
		bundle.putString("newVersion", newVersion);
		bundle.putString("nowVersion", nowVersion);
		bundle.putString("apk", apk);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 啟動WebViewActivity
	 * 
	 * @param activity
	 *            當前activity
	 * @param URL
	 *            網址
	 */
	public static void toWebViewActivity(Activity activity, String URL) {
		// The address goes under the upper-case key URL, which the receiving screen must read with
		// the same case.
		Intent intent = new Intent(activity, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("URL", URL);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
