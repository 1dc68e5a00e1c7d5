/*
 * Collects a new password twice, checks it, and registers an account through WayiLibManager. The
 * phone number, country code and SMS code it sends are read from the "LoginInfo_" preferences for
 * the current client_id. Tapping the button hides the keyboard and runs processNext, which
 * validates the input, locks the UI, shows the progress dialog and calls register. The callback
 * unlocks the UI. On success it stores the phone number as "pid" and returns account and password
 * to the caller as the activity result.
 */
package com.velnotro.wayisdkui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkui.model.MethodDef;

public class RegisterPasswordActivity extends Activity{
	
	private EditText etPassword;
	private EditText etPasswordRe;
	
	private Button btnNext;
	
	/**
	 * Set in processNext just before register runs; register and the success dialog's button both
	 * read it later, so it must hold the validated value by then.
	 */
	private String strPassword;
	private String strPasswordRe;

	/**
	 * Built once in initView, shown by processNext, hidden by either callback and dismissed in
	 * onDestroy.
	 */
	private ProgressDialog pgDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();	
	}
	
	
	private void initView() {
		// Layout and view ids are resolved by resource name through MethodDef, so the names must
		// match the resource files.
		setContentView(MethodDef.getLayout(this, "register_password_view"));
		MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(this);
		
		etPassword = (EditText)findViewById(MethodDef.getId(this, "etPassword"));
		etPasswordRe = (EditText)findViewById(MethodDef.getId(this, "etPasswordRe"));
		btnNext = (Button)findViewById(MethodDef.getId(this, "btnNext"));
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditTextHide();
				processNext();
			}
		});
		
		// Each view gets a 333 by 65 design size, scaled by the device's displayScale.
		MethodDef.setDisplayScale(333f, 65f, etPassword, displayScale);
		MethodDef.setDisplayScale(333f, 65f, etPasswordRe, displayScale);
		MethodDef.setDisplayScale(333f, 65f, btnNext, displayScale);
		
		pgDialog = new ProgressDialog(this);
		pgDialog.setIndeterminate(true);
		// Not cancelable by back or outside touch, so only the register callback can hide it while
		// the request runs.
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(this, "verification"));
	}

	
	// 註冊下一步，先驗證所有資料內容
	private void processNext() {
		
		// Checks run in order: password empty, confirmation empty, format, then match. The first
		// failure clears the offending field or fields, shows an alert and returns without sending
		// anything.
		strPassword = etPassword.getText().toString();
		if(MethodDef.isEmptyString(strPassword)){
			etPassword.setText("");
			MethodDef.displayAlert(RegisterPasswordActivity.this, 
					MethodDef.getString(this, "password_error"), 
					MethodDef.getString(this, "please_input_password"), 
					MethodDef.getString(this, "back"), 
					null);
			return;
		}
		
		strPasswordRe = etPasswordRe.getText().toString();
		if(MethodDef.isEmptyString(strPasswordRe)){
			etPasswordRe.setText("");
			MethodDef.displayAlert(RegisterPasswordActivity.this, 
					MethodDef.getString(this, "password_error"), 
					MethodDef.getString(this, "please_input_check_password"), 
					MethodDef.getString(this, "back"), 
					null);
			return;
		}
		
		// Only the first field is format-checked; the confirmation must equal it in the next step
		// anyway.
		if(!checkWordAndNumber(strPassword)) {
			etPassword.setText("");
			etPasswordRe.setText("");
			MethodDef.displayAlert(RegisterPasswordActivity.this, 
					MethodDef.getString(this, "password_error"),  
					MethodDef.getString(this, "password_format_error"),
					MethodDef.getString(this, "back"), 
					null);
			return;
		}
		
		if(!strPassword.equals(strPasswordRe)) {
			etPassword.setText("");
			etPasswordRe.setText("");
			MethodDef.displayAlert(RegisterPasswordActivity.this, 
					MethodDef.getString(this, "password_error"),
					MethodDef.getString(this, "password_not_same"), 
					MethodDef.getString(this, "back"), 
					null);
			return;
		}
		
		// Locking the fields and button before the request stops a second tap from starting
		// another registration; both callbacks unlock them again.
		setAllUIEnable(false);						// 禁止所有UI按鈕 
		pgDialog.show();							// 顯示等待的圖示
		register();
	}
		
	
	
	private void register() {
		// Values come from earlier registration screens; a missing key yields "" and is sent as
		// is. The "vaildate" key is used exactly as spelled.
		SharedPreferences loginInfo = getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE);
		String account = loginInfo.getString("phoneNumber", "");
		String country_code = loginInfo.getString("countryCode", "");
		String smsauth = loginInfo.getString("vaildate", "");
		WayiLibManager.registerWayiAccount(this, account, 
				country_code, smsauth, strPassword, new CallbackListener.OnCallbackListener() {
			@Override
			public void success(ResponseData responseData) {
				setAllUIEnable(true);
				pgDialog.hide();
				SharedPreferences loginInfo = getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE);
				final String phoneNumber = loginInfo.getString("phoneNumber", "");
				// commit writes synchronously before the dialog appears.
				loginInfo.edit().
				putString("pid", phoneNumber).
				commit();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterPasswordActivity.this);
				builder.setTitle(MethodDef.getString(RegisterPasswordActivity.this, "register_success"));
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton(MethodDef.getString(RegisterPasswordActivity.this, "determine"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("account", phoneNumber);
						// The caller receives the account and the entered password in the result
						// extras.
						bundle.putString("password", strPassword);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			
			@Override
			public void failure(ResponseData responseData) {
				setAllUIEnable(true);
				pgDialog.hide();
				// The alert shows the message text from the failed response.
				MethodDef.displayAlert(RegisterPasswordActivity.this, 
						MethodDef.getString(RegisterPasswordActivity.this, "password_error"), 
						responseData.msg, 
						MethodDef.getString(RegisterPasswordActivity.this, "determine"), 
						null);
			}
		});
	}
	
	
	
	// 隱藏鍵盤
	private void setEditTextHide() {
		MethodDef.hideKeyboard(this, etPassword);
		MethodDef.hideKeyboard(this, etPasswordRe);
	}
	
	
	private void setAllUIEnable(boolean bValue){
		btnNext.setEnabled(bValue);
		etPassword.setEnabled(bValue);
		etPasswordRe.setEnabled(bValue);
	}


	/**
	 * Returns true only when the length is 8 to 12 and there is at least one ASCII letter and at
	 * least one digit; other characters are allowed and ignored. For example "abc12345" passes,
	 * "abcdefgh" fails with no digit, and "ab1" fails on length. Character.isDigit also counts
	 * non-ASCII digits.
	 */
	public static boolean checkWordAndNumber(String str) {
		boolean isStandard = false;
		int nLength = str.length();
		if (nLength < 8 || nLength > 12) {
			return isStandard;
		}
		char[] nCharacter = str.toCharArray();
		boolean isWord = false;
		boolean isNumber = false;
		for (int i = 0; i < nCharacter.length; i++) {
			if ((nCharacter[i] >= 'A' && nCharacter[i] <= 'Z')
					|| (nCharacter[i] >= 'a' && nCharacter[i] <= 'z')) {
				isWord = true;
			} else if (Character.isDigit(nCharacter[i])) {
				isNumber = true;
			}
		}
		if (isWord && isNumber)
			isStandard = true;

		return isStandard;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog window from outliving the activity.
		pgDialog.dismiss();
	}
}
