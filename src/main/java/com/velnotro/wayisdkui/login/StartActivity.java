/*
 * Serves as the first login screen. It shows login buttons according to the WayiSDKManager flags
 * and loads a logo from assets named by an intent extra. When asked to, it automatically
 * re-verifies the login stored by PreferencesHandler. Wayi login opens another activity, and a
 * RESULT_OK from it finishes this one with RESULT_OK. Facebook and Google clicks hand off to
 * onLoginBackListener and close the screen. Quick login either reads the stored guest account or
 * creates a new one. Every successful verification goes through
 * PreferencesHandler.saveLoginDataAndFinish, and every fifth tap on the logo toggles library
 * logging.
 */
package com.velnotro.wayisdkui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkui.model.ActivityChanges;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.PreferencesHandler;
import com.velnotro.wayisdkui.model.VersionData;
import com.velnotro.wayisdkui.model.WayiSDKManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 遊戲第一個畫面
 */
public class StartActivity extends Activity {
	private Button btnWayiLogin;
	private Button btnFacebookLogin;
	private Button btnGoogleLogin;
	private Button btnQuickLogin;
	private ImageView ivLogo;
	/**
	 * Counts logo taps for setLog; it lives only as long as this activity instance.
	 */
	private int count = 0;

	private ProgressDialog pgDialog;

	private MethodDef.DisplayScale displayScale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initDialog();
		getExtras();
	}

	private void initView() {
		setContentView(MethodDef.getLayout(this, "start_activity"));
		displayScale = MethodDef.getDisplayScale(this);

		LinearLayout lltWayiLogin = (LinearLayout) findViewById(MethodDef.getId(this, "lltWayiLogin"));
		btnWayiLogin = (Button) findViewById(MethodDef.getId(this, "btnWayiLogin"));
		// These tags are the keys onClickListener dispatches on, so a changed tag must be changed
		// there too.
		btnWayiLogin.setTag("btnWayiLogin");
		btnWayiLogin.setOnClickListener(onClickListener);

		LinearLayout lltFacebookLogin = (LinearLayout) findViewById(MethodDef.getId(this, "lltFacebookLogin"));
		btnFacebookLogin = (Button) findViewById(MethodDef.getId(this, "btnFacebookLogin"));
		btnFacebookLogin.setTag("btnFacebookLogin");
		btnFacebookLogin.setOnClickListener(onClickListener);

		LinearLayout lltGoogleLogin = (LinearLayout) findViewById(MethodDef.getId(this, "lltGoogleLogin"));
		btnGoogleLogin = (Button) findViewById(MethodDef.getId(this, "btnGoogleLogin"));
		btnGoogleLogin.setTag("btnGoogleLogin");
		btnGoogleLogin.setOnClickListener(onClickListener);

		btnQuickLogin = (Button) findViewById(MethodDef.getId(this, "btnQuickLogin"));
		btnQuickLogin.setTag("btnQuickLogin");
		btnQuickLogin.setOnClickListener(onClickListener);

		ivLogo = (ImageView) findViewById(MethodDef.getId(this, "ivLogo"));
		ivLogo.setTag("ivLogo");
		ivLogo.setOnClickListener(onClickListener);

		MethodDef.setDisplayScale(105f, 105f, btnWayiLogin, displayScale);
		MethodDef.setDisplayScale(105f, 105f, btnFacebookLogin, displayScale);
		MethodDef.setDisplayScale(105f, 105f, btnGoogleLogin, displayScale);
		MethodDef.setDisplayScale(333f, 65f, btnQuickLogin, displayScale);
		MethodDef.setDisplayScale(347f, 317f, ivLogo, displayScale);

		// Hiding the surrounding LinearLayout removes the whole entry for that method; the quick
		// login button has no container and is hidden directly.
		if (!WayiSDKManager.isShowWayi) {
			lltWayiLogin.setVisibility(View.GONE);
		}

		if (!WayiSDKManager.isShowFacebook) {
			lltFacebookLogin.setVisibility(View.GONE);
		}

		if (!WayiSDKManager.isShowGoogle) {
			lltGoogleLogin.setVisibility(View.GONE);
		}

		if (!WayiSDKManager.isShowEasyRegister) {
			btnQuickLogin.setVisibility(View.GONE);
		}

		// The string resource is filled with both URLs and parsed as HTML; LinkMovementMethod is
		// required for the links to respond to taps.
		TextView tvLawsAndTerms = (TextView) findViewById(MethodDef.getId(this, "tvLawsAndTerms"));
		String personalInfoProtectionUrl = WayiLibManager.getPersonalInfoProtectionUrl();
		String gameServicesContractUrl = WayiLibManager.getGameServicesContractUrl();
		tvLawsAndTerms.setText(Html.fromHtml(MethodDef.getString(this, "tvLawsAndTermsInfo",
				personalInfoProtectionUrl, gameServicesContractUrl)));
		tvLawsAndTerms.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initDialog() {
		pgDialog = new ProgressDialog(this);
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		// This one dialog is shared by verifyToken, easyRegisterVerifyToken and okListener.
		pgDialog.setMessage(MethodDef.getString(this, "please_wait"));
	}

	// 顯示logo與登入方式的按鈕
	private void getExtras() {
		// Expects the "showQuick" and "logoImgName" extras from the launching intent.
		Bundle bundle = getIntent().getExtras();
		boolean showQuick = bundle.getBoolean("showQuick");
		String logoImgName = bundle.getString("logoImgName");
		ImageView ivLogo = (ImageView) findViewById(MethodDef.getId(this, "ivLogo"));
		try {
			// The logo file is opened from assets by the extra's name; if opening fails, the catch
			// leaves the layout's own image in place.
			InputStream logoStream = getAssets().open(logoImgName);
			Drawable d = Drawable.createFromStream(logoStream, null);
			logoStream.close();
			ivLogo.setImageDrawable(d);
		} catch (IOException e) {
		}

		// When true, the stored login is tried at once and the quick button stays, subject to
		// isShowEasyRegister. When false, the quick button is hidden even if that flag allows it.
		if (showQuick) {
			autoLogin();
		} else {
			btnQuickLogin.setVisibility(View.GONE);
		}
	}

	/*
	 * LoginType 未登入 0, EasyRegister 3
	 */
	private void autoLogin() {
		// Wayi, Facebook and Google logins share verifyToken and pass their type through. Quick
		// login verifies with uid and token. The not-logged-in case only writes a log line, and
		// any other value does nothing.
		LoginResponseData loginResponseData = PreferencesHandler.getLoginData(this);
		switch (loginResponseData.loginType) {
		case WayiSDKManager.NOT_LOGIN:
			WayiLibManager.setLog("未登入");
			break;
		case WayiSDKManager.WAYI_LOGIN:
			verifyToken(loginResponseData, loginResponseData.loginType);
			break;
		case WayiSDKManager.FB_LOGIN:
			verifyToken(loginResponseData, loginResponseData.loginType);
			break;
		case WayiSDKManager.QUICK_LOGIN:
			easyRegisterVerifyToken(loginResponseData);
			break;
		case WayiSDKManager.GOOGLE_LOGIN:
			verifyToken(loginResponseData, loginResponseData.loginType);
			break;
		default:
			break;
		}

	}

	private void setLog() {
		// Only every fifth tap acts: tap 5 shows logs if hidden, tap 10 hides them, and so on. The
		// flag is flipped afterwards so it matches the new state.
		count++;
		if (count % 5 == 0) {
			if (!WayiSDKManager.isShowLog) {
				WayiLibManager.showLog();
				Toast.makeText(this, "show log, lib：" + WayiLibManager.getVersion() + " sdk：" + VersionData.getVersion(),
						Toast.LENGTH_SHORT).show();
			} else {
				WayiLibManager.hideLog();
				Toast.makeText(this, "hide log, lib：" + WayiLibManager.getVersion() + " sdk：" + VersionData.getVersion(),
						Toast.LENGTH_SHORT).show();
			}
			WayiSDKManager.isShowLog = !WayiSDKManager.isShowLog;
		}
	}

	private void verifyToken(LoginResponseData loginResponseData, final int loginType) {
		pgDialog.show();
		// On success the captured loginType is copied onto the returned data before saving, so the
		// saved record keeps the login method; on failure the screen stays with a toast.
		WayiLibManager.verifyAccessToken(this, loginResponseData.access_token, new CallbackListener.OnLoginListener() {
			@Override
			public void success(LoginResponseData loginResponseData) {
				pgDialog.dismiss();
				loginResponseData.loginType = loginType;
				PreferencesHandler.saveLoginDataAndFinish(StartActivity.this, loginResponseData);
			}

			@Override
			public void failure(ResponseData responseData) {
				pgDialog.dismiss();
				Toast.makeText(StartActivity.this, responseData.msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void easyRegisterVerifyToken(LoginResponseData loginResponseData) {
		pgDialog.show();
		// Quick-login verification sends uid as well as the token and always saves the result as
		// QUICK_LOGIN.
		WayiLibManager.easyRegisterVerifyAccessToken(this, loginResponseData.uid, loginResponseData.access_token,
				new CallbackListener.OnLoginListener() {
					@Override
					public void success(LoginResponseData loginResponseData) {
						pgDialog.dismiss();
						loginResponseData.loginType = WayiSDKManager.QUICK_LOGIN;
						PreferencesHandler.saveLoginDataAndFinish(StartActivity.this, loginResponseData);
					}

					@Override
					public void failure(ResponseData responseData) {
						pgDialog.dismiss();
						Toast.makeText(StartActivity.this, responseData.msg, Toast.LENGTH_LONG).show();
					}
				});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Dispatches on the tag string set in initView; a tag matching none of the five does
			// nothing.
			String tag = (String) v.getTag();
			if (tag.equals("btnWayiLogin")) {
				wayiLogin();
			} else if (tag.equals("btnFacebookLogin")) {
				facebookLogin();
			} else if (tag.equals("btnGoogleLogin")) {
				googleLogin();
			} else if (tag.equals("btnQuickLogin")) {
				quickLogin();
			} else if (tag.equals("ivLogo")) {
				setLog();
			}
		}
	};

	private void wayiLogin() {
		// Passes two empty strings and false; the outcome comes back through onActivityResult.
		ActivityChanges.toWayiLoginActivity(this, "", "", false);
	}

	private void facebookLogin() {
		// Without a registered listener the click does nothing and the screen stays open.
		if (WayiSDKManager.onLoginBackListener != null) {
			WayiSDKManager.onLoginBackListener.clickFacebook();
			finish();
		}
	}

	private void googleLogin() {
		if (WayiSDKManager.onLoginBackListener != null) {
			WayiSDKManager.onLoginBackListener.clickGoogle();
			finish();
		}
	}

	private void quickLogin() {
		DialogInterface.OnClickListener readListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginResponseData loginResponseData = PreferencesHandler.getLoginData(StartActivity.this);
				// A new guest account is offered only when both uid and token are empty. Otherwise
				// autoLogin runs, dispatching on whatever loginType is stored.
				if (loginResponseData.uid.equals("") && loginResponseData.access_token.equals("")) {
					MethodDef.displayAlert(StartActivity.this, MethodDef.getString(StartActivity.this, "prompt"),
							MethodDef.getString(StartActivity.this, "no_noregid_create_noregid"),
							MethodDef.getString(StartActivity.this, "create_noregid"), okListener);
				} else {
					autoLogin();
				}
			}
		};
		// Two-button prompt: the first button reads the stored guest account through readListener,
		// and the second creates a new one through okListener.
		MethodDef.displayAlert(this,
				MethodDef.getString(this, "prompt"),
				MethodDef.getString(this, "prompt_create_noregid"),
				MethodDef.getString(this, "read_noregid"), readListener,
				MethodDef.getString(this, "create_noregid"), okListener);
	}

	/**
	 * Shared by the first prompt and the "no stored account" alert; it fetches new easy-register
	 * user info and saves it as QUICK_LOGIN.
	 */
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			pgDialog.show();
			WayiLibManager.getEasyRegisterUserInfo(StartActivity.this, new CallbackListener.OnLoginListener() {
				@Override
				public void success(LoginResponseData loginResponseData) {
					pgDialog.dismiss();
					loginResponseData.loginType = WayiSDKManager.QUICK_LOGIN;
					PreferencesHandler.saveLoginDataAndFinish(StartActivity.this, loginResponseData);
				}

				@Override
				public void failure(ResponseData responseData) {
					pgDialog.dismiss();
					Toast.makeText(StartActivity.this, responseData.msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	};

	// 登入後回傳的資料
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK closes this screen with RESULT_OK whatever the requestCode; other results
		// leave it open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	// 返回鍵點擊事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With both uid and token stored, back simply closes the screen. If nothing is stored
			// and the type is NOT_LOGIN, the user is asked to quit. On confirmation loginSuccess
			// receives the stored data and the screen closes. Any other stored type is re-verified
			// instead.
			final LoginResponseData loginResponseData = PreferencesHandler.getLoginData(this);
			if (!loginResponseData.uid.equals("") && !loginResponseData.access_token.equals("")) {
				finish();
			} else {
				if (loginResponseData.loginType == WayiSDKManager.NOT_LOGIN) {
					MethodDef.displayAlert(this, MethodDef.getString(this, "prompt"),
							MethodDef.getString(this, "finish_game"), MethodDef.getString(this, "determine"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (WayiSDKManager.onLoginBackListener != null) {
										WayiSDKManager.onLoginBackListener.loginSuccess(loginResponseData);
									}
									finish();
								}
							}, MethodDef.getString(this, "cancel"), null);
				} else {
					// QUICK_LOGIN needs the uid-based check; every other stored type uses
					// verifyToken with that type.
					if (loginResponseData.loginType != WayiSDKManager.QUICK_LOGIN) {
						verifyToken(loginResponseData, loginResponseData.loginType);
					} else {
						easyRegisterVerifyToken(loginResponseData);
					}
				}
			}
		}
		// Returns false for every key, the back key included.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pgDialog.dismiss();
	}
}
