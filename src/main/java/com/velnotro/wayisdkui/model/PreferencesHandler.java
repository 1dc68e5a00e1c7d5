/*
 * Stores the login session and a privacy-policy flag in two private SharedPreferences files, each
 * named with WayiLibManager.client_id so that different client ids use separate files. The login
 * file holds uid, accessToken and loginType; saveLoginData writes them and getLoginData reads them
 * back. saveLoginDataAndFinish also publishes the data through WayiSDKManager and closes the
 * calling activity with RESULT_OK. clearLoginResult empties the whole login file and resets the
 * session held in memory, while the privacy-policy file is left alone.
 */
package com.velnotro.wayisdkui.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;

public class PreferencesHandler {
	/**
	 * 取得使用者資料
	 * 
	 * @param context
	 *            當前內容
	 * @return LoginResponseData 取得登入資料
	 */
	public static LoginResponseData getLoginData(Context context) {
		// Always returns an object; missing keys give empty strings and a loginType of 0, so
		// callers must check the fields rather than test for null.
		LoginResponseData loginResponseData = new LoginResponseData();
		SharedPreferences loginInfo = context.getSharedPreferences("LoginInfo_"
				+ WayiLibManager.client_id, Activity.MODE_PRIVATE);

		loginResponseData.uid = loginInfo.getString("uid", "");
		loginResponseData.access_token = loginInfo.getString("accessToken", "");
		loginResponseData.loginType = loginInfo.getInt("loginType", 0);

		return loginResponseData;
	}

	/**
	 * 記錄使用者資料
	 * 
	 * @param context
	 *            當前內容
	 * @param loginResponseData
	 *            記錄登入資料
	 */
	public static void saveLoginData(Context context,
			LoginResponseData loginResponseData) {
		SharedPreferences loginInfo = context.getSharedPreferences("LoginInfo_"
				+ WayiLibManager.client_id, Activity.MODE_PRIVATE);

		// Each value is put and committed on its own, and commit writes synchronously before the
		// next edit starts.
		loginInfo.edit().putString("uid", loginResponseData.uid).commit();
		loginInfo.edit()
				.putString("accessToken", loginResponseData.access_token)
				.commit();
		loginInfo.edit().putInt("loginType", loginResponseData.loginType)
				.commit();
	}

	/**
	 * 記錄使用者資料
	 * 
	 * @param activity
	 *            當前內容
	 * @param loginResponseData
	 *            記錄登入資料
	 */
	public static void saveLoginDataAndFinish(Activity activity,
			LoginResponseData loginResponseData) {
		// The data reaches disk before the static field and the listener see it, so a listener
		// that reads preferences finds the new values.
		saveLoginData(activity, loginResponseData);
		WayiSDKManager.loginResponseData = loginResponseData;
		// The listener is optional; without one, the activity still finishes with RESULT_OK.
		if (WayiSDKManager.onLoginBackListener != null
				&& loginResponseData != null) {
			WayiSDKManager.onLoginBackListener.loginSuccess(loginResponseData);
		}

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/**
	 * 清除登入資料
	 * 
	 * @param context
	 *            當前內容
	 */
	public static void clearLoginResult(Context context) {
		SharedPreferences loginInfo = context.getSharedPreferences("LoginInfo_"
				+ WayiLibManager.client_id, Activity.MODE_PRIVATE);
		// Clearing the whole file also drops keys written elsewhere, such as the pid that
		// WayiLoginActivity reads after registration.
		loginInfo.edit().clear().commit();
		WayiSDKManager.isBinding = false;
		WayiSDKManager.loginResponseData = null;
	}

	/**
	 * 取得是否顯示過隱私權政策
	 * 
	 * @param context
	 *            當前內容
	 * @return 布林值
	 */
	public static boolean getPrivacyPolicy(Context context) {
		// Uses its own file, so clearLoginResult never resets the shown flag; a missing key reads
		// as false.
		SharedPreferences privacyPolicInfo = context.getSharedPreferences(
				"PrivacyPolicyInfo_" + WayiLibManager.client_id,
				Activity.MODE_PRIVATE);
		return privacyPolicInfo.getBoolean("shown", false);
	}

	/**
	 * 記錄是否顯示過隱私權政策
	 * 
	 * @param context
	 *            當前內容
	 * @param shown
	 *            布林值
	 */
	public static void savePrivacyPolicy(Context context, boolean shown) {
		SharedPreferences privacyPolicInfo = context.getSharedPreferences(
				"PrivacyPolicyInfo_" + WayiLibManager.client_id,
				Activity.MODE_PRIVATE);
		privacyPolicInfo.edit().putBoolean("shown", shown).commit();
	}
}
