/*
 * Runs the account-and-password login screen: onCreate builds the views, then fills in credentials
 * passed in the launching intent and may submit them at once. A login makes two asynchronous
 * WayiLibManager calls in turn: wayiLogin, then verifyAccessToken with the access token it
 * returns. isLoading is set across each call, so the shared click listener ignores taps meanwhile.
 * Once the token is verified, the data is stored in preferences and in WayiSDKManager and the
 * activity finishes with RESULT_OK. A registration started from here comes back through
 * onActivityResult and triggers another login with the new account.
 */
package com.velnotro.wayisdkui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkui.model.ActivityChanges;
import com.velnotro.wayisdkui.model.LoadView;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.PreferencesHandler;
import com.velnotro.wayisdkui.model.WayiSDKManager;

public class WayiLoginActivity extends Activity {
	public WayiLoginActivity() {
	}
	private EditText etAccount, etPassword;
	private LoadView loadView;

	/**
	 * True while a login or token check is running; the click listener drops every tap while it is
	 * set.
	 */
	private boolean isLoading = false;
	/**
	 * Read from the launching intent; when true, a verified login is saved and returned without
	 * calling WayiSDKManager.onLoginBackListener.
	 */
	private boolean isBinding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 先建立畫面，帶入的帳號密碼才能填入輸入框
		initView();
		getExtras();
	}

	/**
	 * Auto-login runs only when both passed strings are non-empty; otherwise the fields keep what
	 * the layout gives them and the user must tap the login button.
	 */
	private void getExtras() {
		Bundle bundle = getIntent().getExtras();
		String account = bundle.getString("account");
		String password = bundle.getString("password");
		isBinding = bundle.getBoolean("isBinding");

		if (!account.equals("") && !password.equals("")) {
			etAccount.setText(account);
			etPassword.setText(password);
			login();
		}
	}

	/**
	 * Inflates the layout by resource name and tags each clickable view with the string that
	 * onClickListener compares, so a tag here and its branch there must be renamed together.
	 */
	private void initView() {
		// 取得螢幕解析度
		MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(this);
		setContentView(MethodDef.getLayout(this, "wayi_login_activity"));
		etAccount = (EditText) findViewById(MethodDef.getId(this, "etAccount"));
		etPassword = (EditText) findViewById(MethodDef.getId(this, "etPassword"));
		Button btnLogin = (Button) findViewById(MethodDef.getId(this, "btnLogin"));
		btnLogin.setTag("btnLogin");
		btnLogin.setOnClickListener(onClickListener);
		Button btnForgetPassword = (Button) findViewById(MethodDef.getId(this, "btnForgetPassword"));
		btnForgetPassword.setTag("btnForgetPassword");
		btnForgetPassword.setOnClickListener(onClickListener);
		TextView tvRegister = (TextView) findViewById(MethodDef.getId(this, "tvRegister"));
		tvRegister.setTag("tvRegister");
		tvRegister.setOnClickListener(onClickListener);
		TextView tvLoginProblem = (TextView) findViewById(MethodDef.getId(this, "tvLoginProblem"));
		tvLoginProblem.setTag("tvLoginProblem");
		tvLoginProblem.setOnClickListener(onClickListener);
		// The load view's constructor text is replaced by the login string, and LoadView.setText
		// adds the trailing dots.
		loadView = (LoadView) findViewById(MethodDef.getId(this, "login_loadView"));
		loadView.setText(MethodDef.getString(this, "login"));
		// 自適解析度
		MethodDef.setDisplayScale(333, 65, etAccount, displayScale);
		MethodDef.setDisplayScale(333, 65, etPassword, displayScale);
		MethodDef.setDisplayScale(333, 65, btnLogin, displayScale);
		MethodDef.setDisplayScale(333, 65, btnForgetPassword, displayScale);
	}

	/**
	 * Shows or hides the overlay and sets isLoading to match, so the visible spinner and the tap
	 * guard always agree, since only this method changes isLoading.
	 */
	private void setLoading(boolean isLoad) {
		if (isLoad) {
			loadView.setVisibility(View.VISIBLE);
			isLoading = true;
		} else {
			loadView.setVisibility(View.GONE);
			isLoading = false;
		}
	}

	/**
	 * Does nothing when MethodDef.checkNetwork fails; otherwise it checks the account before the
	 * password and shows at most one alert before any network call, clearing the rejected field
	 * for the user to refill.
	 */
	private void login() {
		if (MethodDef.checkNetwork(this)) {
			String account = etAccount.getText().toString();
			String password = etPassword.getText().toString();

			if (MethodDef.isEmptyString(account)) {
				etAccount.setText("");
				MethodDef.displayAlert(this,
						MethodDef.getString(this, "login_error"),
						MethodDef.getString(this, "please_input_account"),
						MethodDef.getString(this, "back"), null);
			} else if (MethodDef.isEmptyString(password)) {
				etPassword.setText("");
				MethodDef.displayAlert(this,
						MethodDef.getString(this, "login_error"),
						MethodDef.getString(this, "please_input_password"),
						MethodDef.getString(this, "back"), null);
			} else {
				// The overlay goes up before the request and each callback lowers it, so taps are
				// accepted again however the request ends.
				setLoading(true);
				WayiLibManager.wayiLogin(this, account, password,
						new CallbackListener.OnLoginListener() {

							@Override
							public void success(
									LoginResponseData loginResponseData) {
								setLoading(false);
								// A successful login only yields a token; nothing is stored until
								// getUserInfo has verified it.
								getUserInfo(loginResponseData.access_token);
							}

							@Override
							public void failure(ResponseData responseData) {
								setLoading(false);
								MethodDef
										.displayAlert(
												WayiLoginActivity.this,
												MethodDef
														.getString(
																WayiLoginActivity.this,
																"login_error"),
												responseData.msg,
												MethodDef
														.getString(
																WayiLoginActivity.this,
																"back"), null);
							}
						});
			}
		}
	}

	/**
	 * Verifies the token; on success it clears the password field and marks the data as WAYI_LOGIN
	 * before storing it, so later readers of loginType see how this session was opened.
	 */
	private void getUserInfo(String access_token) {
		setLoading(true);
		WayiLibManager.verifyAccessToken(this, access_token,
				new CallbackListener.OnLoginListener() {

					@Override
					public void success(LoginResponseData loginResponseData) {
						setLoading(false);
						etPassword.setText("");
						loginResponseData.loginType = WayiSDKManager.WAYI_LOGIN;

						// Binding mode saves and publishes the data itself and returns RESULT_OK
						// without invoking WayiSDKManager.onLoginBackListener; the other branch
						// saves the same data and also notifies that listener.
						if (isBinding) {
							PreferencesHandler.saveLoginData(
									WayiLoginActivity.this, loginResponseData);
							WayiSDKManager.loginResponseData = loginResponseData;
							WayiLoginActivity.this.setResult(RESULT_OK);
							WayiLoginActivity.this.finish();
						} else {
							PreferencesHandler.saveLoginDataAndFinish(
									WayiLoginActivity.this, loginResponseData);
						}
					}

					@Override
					public void failure(ResponseData responseData) {
						setLoading(false);
						MethodDef
								.displayAlert(
										WayiLoginActivity.this,
										MethodDef
												.getString(
														WayiLoginActivity.this,
														"login_error"),
										responseData.msg,
										MethodDef
												.getString(
														WayiLoginActivity.this,
														"back"), null);
					}
				});
	}

	/**
	 * Hides the keyboard on every tap, even while loading, then dispatches on the view tag set in
	 * initView; taps that arrive while isLoading is set are dropped entirely.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MethodDef.hideKeyboard(WayiLoginActivity.this, etAccount);
			MethodDef.hideKeyboard(WayiLoginActivity.this, etPassword);

			if (!isLoading) {
				String tag = (String) v.getTag();
				if (tag.equals("btnLogin")) {
					login();
				} else if (tag.equals("btnForgetPassword")) {
					// Opens the forgot-password URL in whichever app handles ACTION_VIEW, outside
					// this activity.
					Uri uri = Uri.parse(WayiLibManager.getForgetPasswordUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (tag.equals("tvRegister")) {
					register();
				} else if (tag.equals("tvLoginProblem")) {
					loginProblem();
				}
			}
		}
	};

	/**
	 * Starts registration for a result under RequestCode_Register, which onActivityResult below
	 * handles.
	 */
	private void register() {
		ActivityChanges.toRegisterPhoneActivity(this);
	}

	private void loginProblem() {
		ActivityChanges.toContactCustomerServiceActivity(this);
	}

	/**
	 * Handles only a RESULT_OK registration result. Returned credentials fill both fields;
	 * otherwise the account comes from the stored pid in the same LoginInfo preferences file, and
	 * the password field keeps whatever it held.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == WayiSDKManager.RequestCode_Register) {
			String account = data.getExtras().getString("account");
			String password = data.getExtras().getString("password");

			if (account != null && password != null) {
				etAccount.setText(account);
				etPassword.setText(password);
			} else {
				account = getSharedPreferences(
						"LoginInfo_" + WayiLibManager.client_id,
						MODE_PRIVATE).getString("pid", "");
				etAccount.setText(account);
			}

			// login() reads the input fields, so the stored account is placed in its field.
			if (account != null) {
				login();
			}
		}
	}
}
