/*
 * Static entry point that forwards login, token checks, billing, logging and account actions to
 * WayiLibManager and to screen-opening helpers, keeping shared state in static fields. Facebook,
 * Google and token-check results are tagged with a login type, saved through PreferencesHandler,
 * kept in loginResponseData, and then handed to the caller's listener. If isBinding is true when a
 * Facebook or Google login succeeds, the result takes the uid of the login already held in
 * loginResponseData. It is then bound to that account before it is saved. customerService and
 * wayiBilling read the saved login and open account settings instead when it is a quick login or
 * no login.
 */
package com.velnotro.wayisdkui.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkui.update.UpdateActivity;

public class WayiSDKManager {
	/**
	 * Default logo asset name handed to the start screen by login; replaced only through
	 * setLogoImgName.
	 */
	private static String logoImgName = "WayiGameLogo.png";

	/**
	 * Codes stored in LoginResponseData.loginType; NOT_LOGIN and QUICK_LOGIN are the two values
	 * that send customerService and wayiBilling to account settings.
	 */
	public static final int NOT_LOGIN = 0;
	public static final int WAYI_LOGIN = 1;
	public static final int FB_LOGIN = 2;
	public static final int QUICK_LOGIN = 3;
	public static final int GOOGLE_LOGIN = 4;

	public static final int RequestCode_Login = 0;
	public static final int RequestCode_Register = 1;
	public static final int RequestCode_Binding = 2;

	/**
	 * Shared update screen read by DownloadService for its progress dialog and URL, and finished
	 * after install; may be null, so readers check it first.
	 */
	public static UpdateActivity updateActivity;

	// SDK set
	public static boolean isShowLog = false;
	/**
	 * Login option switches that start true; in this class they are only ever set to false, by the
	 * hide methods.
	 */
	public static boolean isShowWayi = true;
	public static boolean isShowFacebook = true;
	public static boolean isShowGoogle = true;
	public static boolean isShowEasyRegister = true;

	/**
	 * Read when a Facebook or Google login succeeds; every outcome of those logins leaves it
	 * false, so one binding attempt uses it once.
	 */
	public static boolean isBinding = false;

	public static void setLogoImgName(String fileName) {
		logoImgName = fileName;
	}

	public static String getLogoImgName() {
		return logoImgName;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param appID
	 * @param appKey
	 */
	public static void initSDK(String appID, String appKey) {
		WayiLibManager.initSDK(appID, appKey);
	}

	/**
	 * 隱藏新境登入
	 */
	public static void hideWayi() {
		isShowWayi = false;
	}

	/**
	 * 隱藏FACEBOOK登入
	 */
	public static void hideFacebook() {
		isShowFacebook = false;
	}

	/**
	 * 隱藏GOOGLE登入
	 */
	public static void hideGoogle() {
		isShowGoogle = false;
	}

	/**
	 * 隱藏快速註冊
	 */
	public static void hideEasyRegister() {
		isShowEasyRegister = false;
	}

	/**
	 * 登入或註冊介面，結果經由OnLoginBackListener回傳
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void login(Activity activity, OnLoginBackListener listener) {
		// The listener is stored statically before the screen starts, so results from later
		// screens can reach it through onLoginBackListener.
		setOnLoginBackListener(listener);
		ActivityChanges.toStartActivity(activity, true, getLogoImgName());
	}

	/**
	 * 登出遊戲，清除儲存的登入資料
	 * 
	 * @param context
	 */
	public static void logout(Context context) {
		// Only the saved preferences are cleared; the static loginResponseData keeps its last
		// value.
		PreferencesHandler.clearLoginResult(context);
	}

	/**
	 * Last successful login, replaced on every success path; a binding login copies its uid, so it
	 * must already hold the quick-login result when isBinding is true.
	 */
	public static LoginResponseData loginResponseData;

	public interface OnLoginBackListener {
		public void loginSuccess(LoginResponseData data);

		public void bindingError(int code, String msg);

		public void clickFacebook();

		public void clickGoogle();
	}

	public static OnLoginBackListener onLoginBackListener;

	/**
	 * FaceBook登入
	 * 
	 * @param activity
	 * @param access_token
	 */
	public static void facebookLogin(final Activity activity, String facebook_userId, String access_token,
			final OnLoginBackListener onListener) {
		// Non-cancelable wait dialog, dismissed in both callbacks and shown again by
		// bindEasyRegisterUserInfo when binding.
		final ProgressDialog pgDialog = new ProgressDialog(activity);
		pgDialog.setIndeterminate(true);
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(activity, "progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(activity, "please_wait"));
		pgDialog.show();
		WayiLibManager.facebookLogin(activity, facebook_userId, access_token, new CallbackListener.OnLoginListener() {

			@Override
			public void success(final LoginResponseData data) {
				pgDialog.dismiss();
				// Type is set first so that both the saved copy and the reported copy carry
				// FB_LOGIN.
				data.loginType = FB_LOGIN;
				// On the binding path, saving and the listener call wait until the bind request
				// succeeds.
				if (isBinding) {
					isBinding = false;
					data.uid = loginResponseData.uid;// facebook下載回來的uid已改變
													// 故改回快速登入產生的新境uid
					bindEasyRegisterUserInfo(activity, pgDialog, data, onListener);
				} else {
					PreferencesHandler.saveLoginData(activity, data); // 儲存登入值
					loginResponseData = data; // keep loginResponseData
					if (onListener != null) {
						onListener.loginSuccess(data);
					}
				}
			}

			@Override
			public void failure(ResponseData responseData) {
				// Failure only shows a toast; the listener gets no call, and clearing isBinding
				// makes the next login a normal one.
				pgDialog.dismiss();
				isBinding = false;
				Toast.makeText(activity, responseData.msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Same flow as facebookLogin but with a Google ID token and GOOGLE_LOGIN; this dialog also
	 * ignores touches outside it.
	 */
	public static void googleLogin(final Activity activity, String google_userIdToken,
			final OnLoginBackListener onListener) {
		final ProgressDialog pgDialog = new ProgressDialog(activity);
		pgDialog.setIndeterminate(true);
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setCancelable(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(activity, "progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(activity, "please_wait"));
		pgDialog.show();
		WayiLibManager.googleLogin(activity, google_userIdToken, new CallbackListener.OnLoginListener() {

			@Override
			public void success(final LoginResponseData data) {
				pgDialog.dismiss();
				data.loginType = GOOGLE_LOGIN;
				if (isBinding) {
					isBinding = false;
					data.uid = loginResponseData.uid;// google下載回來的uid已改變
														// 故改回快速登入產生的新境uid
					bindEasyRegisterUserInfo(activity, pgDialog, data, onListener);
				} else {
					PreferencesHandler.saveLoginData(activity, data); // 儲存登入值
					loginResponseData = data; // keep loginResponseData
					if (onListener != null) {
						onListener.loginSuccess(data);
					}

				}
			}

			@Override
			public void failure(ResponseData responseData) {
				pgDialog.dismiss();
				isBinding = false;
				Toast.makeText(activity, responseData.msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sends the quick-login uid with the new social token; on success the data, still typed
	 * FB_LOGIN or GOOGLE_LOGIN, is saved and reported as a normal login, and on failure the
	 * server's code and message go to bindingError.
	 */
	private static void bindEasyRegisterUserInfo(final Activity activity, final ProgressDialog pgDialog,
			final LoginResponseData data, final OnLoginBackListener onListener) {
		// Reuses the caller's dialog, which the caller dismissed just before this call.
		pgDialog.show();
		WayiLibManager.bindEasyRegisterUserInfo(activity, data.uid, data.access_token,
				new CallbackListener.OnCallbackListener() {

					@Override
					public void success(ResponseData response) {
						pgDialog.dismiss();
						PreferencesHandler.saveLoginData(activity, data); // 儲存登入值
						loginResponseData = data; // keep loginResponseData
						if (onListener != null) {
							onListener.loginSuccess(data);
						}
					}

					@Override
					public void failure(ResponseData responseData) {
						pgDialog.dismiss();
						isBinding = false;
						Toast.makeText(activity, responseData.msg, Toast.LENGTH_LONG).show();
						if (onListener != null) {
							onListener.bindingError(responseData.code, responseData.msg);
						}
					}
				});
	}

	/**
	 * 會員中心(包含登入、註冊、綁定會員)
	 * 
	 * @param activity
	 * @param onListener
	 */
	public static void accountSettings(Activity activity, OnLoginBackListener onListener) {
		setOnLoginBackListener(onListener);
		// The dialog is built from the saved login, not from the static loginResponseData.
		LoginResponseData data = PreferencesHandler.getLoginData(activity);
		new AccountSettingsDialog(activity, data).onCreateDialog().show();
	}

	/**
	 * 開啟客服中心，未登入或快速登入時改開會員中心
	 * 
	 * @param activity
	 */
	public static void customerService(Activity activity, String gameNo, String serverName,
			OnLoginBackListener onListener) {
		LoginResponseData data = PreferencesHandler.getLoginData(activity);
		// Example: a saved type of 3 (QUICK_LOGIN) opens account settings, while 1 (WAYI_LOGIN)
		// opens customer service.
		if (data.loginType == WayiSDKManager.QUICK_LOGIN || data.loginType == WayiSDKManager.NOT_LOGIN) {
			accountSettings(activity, onListener);
		} else {
			ActivityChanges.toCustomerServiceActivity(activity, gameNo, serverName);
		}
	}

	/**
	 * 紀錄使用者登入伺服器ID
	 * 
	 * @param context
	 * @param serverId
	 *            登入伺服器ID
	 * @param onCallbackListener
	 */
	public static void setUserLoginLog(Context context, String serverId,
			CallbackListener.OnCallbackListener onCallbackListener) {
		// The uid comes from the saved preferences at call time.
		WayiLibManager.setUserLoginServerId(context, serverId,
				PreferencesHandler.getLoginData(context).uid, onCallbackListener);

	}

	/**
	 * 新境付款
	 * 
	 * @param activity
	 * @param data
	 */
	public static void wayiBilling(Activity activity, String data, final OnWayiBillingState onBillingState,
			OnLoginBackListener onListener) {
		LoginResponseData loginResponseData = PreferencesHandler.getLoginData(activity);
		// Same gate as customerService; the billing state listener is stored only when the billing
		// screen really opens.
		if (loginResponseData.loginType == WayiSDKManager.QUICK_LOGIN || loginResponseData.loginType == WayiSDKManager.NOT_LOGIN) {
			accountSettings(activity, onListener);
		} else {
			setOnWayiBillingState(onBillingState);
			ActivityChanges.toWayiBillingActivity(activity, loginResponseData.access_token, data);
		}
	}

	/**
	 * 加入至交易紀錄中
	 * 
	 * @param context
	 * @param itemid
	 * @param title
	 * @param price
	 * @param orderid
	 * @param createTime
	 * @param message
	 * @param testing
	 * @param serverId
	 * @param onCallbackListener
	 */
	public static void addBillingLog(Context context, String itemid, String title, String price, String orderid,
			String createTime, String message, String testing, String serverId,
			CallbackListener.OnCallbackListener onCallbackListener) {
		LoginResponseData loginResponseData = PreferencesHandler.getLoginData(context);
		// Both the access token and the uid are read from the saved login.
		WayiLibManager.transactionLog(context, loginResponseData.access_token, itemid, title, price, orderid,
				createTime, loginResponseData.uid, message, testing, serverId, onCallbackListener);
	}

	/**
	 * App版號更新
	 * 
	 * @param activity
	 * @param appName
	 * @param newVersion
	 * @param nowVersion
	 * @param apk
	 */
	@Deprecated
	public static void update(Activity activity, String appName, String newVersion, String nowVersion,
			String apk) {
		ActivityChanges.toUpdateActivity(activity, appName, newVersion, nowVersion, apk);
	}

	/**
	 * 取得新境登入資訊
	 * 
	 * @param context
	 * @param onLoginBackListener
	 */
	public static void getUserInfo(final Context context, final OnLoginBackListener onLoginBackListener) {
		LoginResponseData loginData = PreferencesHandler.getLoginData(context);
		// The saved type is captured so it can be put back onto the verified data, which the
		// callbacks then save.
		final int loginType = loginData.loginType;
		// Quick-login accounts are verified with uid and token; every other type, NOT_LOGIN
		// included, is verified with the token alone.
		if (loginData.loginType == WayiSDKManager.QUICK_LOGIN) {
			WayiLibManager.easyRegisterVerifyAccessToken(context, loginData.uid, loginData.access_token,
					new CallbackListener.OnLoginListener() {

						@Override
						public void success(LoginResponseData data) {
							data.loginType = loginType;
							PreferencesHandler.saveLoginData(context, data); // 儲存登入值
							loginResponseData = data; // keep loginResponseData
							// onLoginBackListener must be non-null, since both callbacks here call
							// it without a check.
							onLoginBackListener.loginSuccess(data);
						}

						@Override
						public void failure(ResponseData responseData) {
							// A failed check clears the saved login and reports code 1001, e.g.
							// "auto login (3) : verify access token failed" for a quick login.
							PreferencesHandler.clearLoginResult(context);
							onLoginBackListener.bindingError(1001,
									"auto login (" + loginType + ") : verify access token failed");
						}
					});
		} else {

			WayiLibManager.verifyAccessToken(context, loginData.access_token, new CallbackListener.OnLoginListener() {

				@Override
				public void success(LoginResponseData data) {
					data.loginType = loginType;
					PreferencesHandler.saveLoginData(context, data); // 儲存登入值
					loginResponseData = data; // keep loginResponseData
					onLoginBackListener.loginSuccess(data);
				}

				@Override
				public void failure(ResponseData responseData) {
					PreferencesHandler.clearLoginResult(context);
					onLoginBackListener.bindingError(1001,
							"auto login (" + loginType + ") : verify access token failed");
				}
			});

		}

	}

	/**
	 * 開啟WebView
	 * 
	 * @param activity
	 * @param strURL
	 * @param onListener
	 */
	public static void openWebView(Activity activity, String strURL, OnLoginBackListener onListener) {
		ActivityChanges.toWebViewActivity(activity, strURL);
	}

	private static void setOnLoginBackListener(OnLoginBackListener listener) {
		onLoginBackListener = listener;
	}

	public interface OnWayiBillingState {
		void call(int status);

		boolean shouldOverrideUrlLoading(String urlString);
	}

	/**
	 * Stored only when wayiBilling actually opens the billing screen.
	 */
	public static OnWayiBillingState onWayiBillingState;

	private static void setOnWayiBillingState(OnWayiBillingState listener) {
		onWayiBillingState = listener;
	}

}
