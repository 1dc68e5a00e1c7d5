/*
 * Lets a user who is logged in without a full account link that login to a Wayi, Facebook or
 * Google account, or register a new one. Buttons are told apart by the tag strings set in
 * initView. A Wayi login returns through onActivityResult, which binds the noregID extra with
 * bindEasyRegisterUserInfo. A registration result opens the Wayi login prefilled with the new
 * account and password. Facebook and Google hand off to the shared onLoginBackListener, set
 * WayiSDKManager.isBinding and close this screen. initView keeps a copy of the current login so a
 * failed bind can restore it.
 */
package com.velnotro.wayisdkui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkui.model.ActivityChanges;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.PreferencesHandler;
import com.velnotro.wayisdkui.model.WayiSDKManager;

public class BindingAccountActivity extends Activity{
	
	private ProgressDialog pgDialog;
	
	private String noregID;
	
	/**
	 * A separate copy, not a reference: later changes to the shared login object, such as the uid
	 * overwrite in onActivityResult, do not reach it.
	 */
	private LoginResponseData loginResponseData;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override public void onClick(View v) {
			// Every button gets a tag in initView; the dispatch depends on those tag strings
			// matching exactly.
			String tag = (String)v.getTag();
			
			if (tag.equals("btnWayiLogin")){
				wayiLogin();
			} else if (tag.equals("btnFacebookLogin")){
				facebookLogin();
			} else if (tag.equals("btnGoogleLogin")){
				googleLogin();
			} else if (tag.equals("btnRegister")){
				register();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtras();
		initView();
		initDialog();
	}
	
	private void getExtras(){
		noregID = this.getIntent().getExtras().getString("noregID");
	}

	private void initView(){
		setContentView(MethodDef.getLayout(this, "activity_binding_account"));
		
		MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(this);

		LinearLayout lltWayiLogin = (LinearLayout)findViewById(MethodDef.getId(this, "lltWayiLogin"));
		Button btnWayiLogin = (Button)findViewById(MethodDef.getId(this, "btnWayiLogin"));
		btnWayiLogin.setTag("btnWayiLogin");
		btnWayiLogin.setOnClickListener(onClickListener);
		
		LinearLayout lltFacebookLogin = (LinearLayout)findViewById(MethodDef.getId(this, "lltFacebookLogin"));
		Button btnFacebookLogin = (Button)findViewById(MethodDef.getId(this, "btnFacebookLogin"));
		btnFacebookLogin.setTag("btnFacebookLogin");
		btnFacebookLogin.setOnClickListener(onClickListener);
		
		LinearLayout lltGoogleLogin = (LinearLayout)findViewById(MethodDef.getId(this, "lltGoogleLogin"));
		Button btnGoogleLogin = (Button)findViewById(MethodDef.getId(this, "btnGoogleLogin"));
		btnGoogleLogin.setTag("btnGoogleLogin");
		btnGoogleLogin.setOnClickListener(onClickListener);
		
		Button btnRegister = (Button)findViewById(MethodDef.getId(this, "btnRegister"));
		btnRegister.setTag("btnRegister");
		btnRegister.setOnClickListener(onClickListener);
		
		// Setup display scale of button
		MethodDef.setDisplayScale(105, 105, btnWayiLogin, displayScale);
		MethodDef.setDisplayScale(105, 105, btnFacebookLogin, displayScale);
		MethodDef.setDisplayScale(105, 105, btnGoogleLogin, displayScale);
		MethodDef.setDisplayScale(333, 65, btnRegister, displayScale);
		
		// Without Wayi accounts, the register button is hidden as well, since registration leads
		// to a Wayi login.
		if (WayiSDKManager.isShowWayi == false){
			lltWayiLogin.setVisibility(View.GONE);
			btnRegister.setVisibility(View.GONE);
		}
		
		if (WayiSDKManager.isShowFacebook == false){
			lltFacebookLogin.setVisibility(View.GONE);
		}
		
		if (WayiSDKManager.isShowGoogle == false){
			lltGoogleLogin.setVisibility(View.GONE);
		}
		
		// Only access_token, loginType, pid and uid are copied; this is the state restored if
		// binding fails.
		loginResponseData = new LoginResponseData();
		loginResponseData.access_token = WayiSDKManager.loginResponseData.access_token;
		loginResponseData.loginType = WayiSDKManager.loginResponseData.loginType;
		loginResponseData.pid = WayiSDKManager.loginResponseData.pid;
		loginResponseData.uid = WayiSDKManager.loginResponseData.uid;
	}
	
	private void initDialog(){
		pgDialog = new ProgressDialog(this);
		
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false); 
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(this, "please_wait"));
	}
	
	private void wayiLogin(){
		// Empty account and password open the login blank; the final true is also passed in the
		// register flow.
		ActivityChanges.toWayiLoginActivity(this, "", "", true);
	}
	
	private void facebookLogin(){
		// With no listener set, the click does nothing and the screen stays open.
		if (WayiSDKManager.onLoginBackListener != null){
			WayiSDKManager.onLoginBackListener.clickFacebook();
			
			WayiSDKManager.isBinding = true;
			
			finish();
		}
	}
	
	private void googleLogin(){
		if (WayiSDKManager.onLoginBackListener != null){
			WayiSDKManager.onLoginBackListener.clickGoogle();
			
			WayiSDKManager.isBinding = true;
			
			finish();
		}
	}
	
	private void register(){
		ActivityChanges.toRegisterPhoneActivity(this);
	}
	
	private void bindEasyRegisterUserInfo(final LoginResponseData loginResponseData){
		pgDialog.show();
		
		WayiLibManager.bindEasyRegisterUserInfo(this, loginResponseData.uid, loginResponseData.access_token, new CallbackListener.OnCallbackListener() {
			
			@Override public void success(ResponseData responseData) {
				pgDialog.dismiss();
				
				// On success the login data passed in, carrying noregID as uid, is what gets
				// saved.
				PreferencesHandler.saveLoginDataAndFinish(BindingAccountActivity.this, loginResponseData);
			}
			
			@Override public void failure(ResponseData responseData) {
				pgDialog.dismiss();
				
				Toast.makeText(BindingAccountActivity.this, responseData.msg, Toast.LENGTH_LONG).show();
				
				// On failure the saved and shared login state are reset to the copy taken in
				// initView, before the listener hears the error code and message.
				PreferencesHandler.saveLoginData(BindingAccountActivity.this, BindingAccountActivity.this.loginResponseData);
				
				WayiSDKManager.loginResponseData = BindingAccountActivity.this.loginResponseData;
				
				if (WayiSDKManager.onLoginBackListener != null){
					WayiSDKManager.onLoginBackListener.bindingError(responseData.code, responseData.msg);
				}
				
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled login or registration leaves this screen as it
		// was.
		if (resultCode == RESULT_OK){
			switch (requestCode){
				case WayiSDKManager.RequestCode_Login:
					// The shared login data's uid is replaced by noregID, so the bind request
					// sends noregID with that data's access token.
					WayiSDKManager.loginResponseData.uid = noregID;
					bindEasyRegisterUserInfo(WayiSDKManager.loginResponseData);
					
					break;
					
				case WayiSDKManager.RequestCode_Register:
					// Registration hands back the new credentials, which feed straight into a
					// prefilled Wayi login.
					String account = data.getExtras().getString("account");
					String password = data.getExtras().getString("password");
					
					ActivityChanges.toWayiLoginActivity(this, account, password, true);
					
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Dismissed here so the dialog is not left attached to a destroyed window.
		pgDialog.dismiss();
	}
}
