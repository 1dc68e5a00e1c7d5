/*
 * Step of phone registration that takes an SMS verification code. init shows the phone number and
 * country code stored in the per-client "LoginInfo_" preferences in "+code" form. A non-empty code
 * is saved under "vaildate" in the same preferences before the password step opens. A successful
 * Register result from later steps is passed back to the caller, so the chain of registration
 * screens closes in turn.
 */
package com.velnotro.wayisdkui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkui.model.ActivityChanges;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.WayiSDKManager;

public class RegisterCheckActivity extends Activity{
	
	// Widget Defines
	private TextView tvPhone;
	private EditText etCheck;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override public void onClick(View v) {
			String tag = (String)v.getTag();
			
			if (tag.equals("btnNext")){
				next();
			} else if (tag.equals("tvCustomerService")){
				loginProblem();
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView(){
		setContentView(MethodDef.getLayout(this, "register_check_view"));
		
		MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(this);
		
		// Widget Defines
		tvPhone = (TextView)findViewById(MethodDef.getId(this, "tvPhone"));
		etCheck = (EditText)findViewById(MethodDef.getId(this, "etCheck"));
		
		Button btnNext = (Button)findViewById(MethodDef.getId(this, "btnNext"));
		btnNext.setTag("btnNext");
		btnNext.setOnClickListener(onClickListener);
		TextView tvCustomerService = (TextView)findViewById(MethodDef.getId(this, "tvCustomerService"));
		tvCustomerService.setTag("tvCustomerService");
		tvCustomerService.setOnClickListener(onClickListener);		
		
		MethodDef.setDisplayScale(333, 65, etCheck, displayScale);
		MethodDef.setDisplayScale(333, 65, btnNext, displayScale);
		
		init();
	}
	
	private void init(){
		SharedPreferences loginInfo = getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE);
		String phoneNumber = loginInfo.getString("phoneNumber", "");
		String countryCode = loginInfo.getString("countryCode", "");		
		
		// For code 886 a leading zero is dropped, so "0123" shows as "+886123"; other codes keep
		// the number as stored, and missing values give just "+".
		if(countryCode.equals("886")){
			if(phoneNumber.startsWith("0")){
				tvPhone.setText("+" + countryCode + phoneNumber.substring(1));
			}else{
				tvPhone.setText("+" + countryCode + phoneNumber);
			}
		}else{
			tvPhone.setText("+" + countryCode + phoneNumber);
		}
	}
	
	private void next(){
		// The keyboard is hidden before validating so the alert is not covered.
		MethodDef.hideKeyboard(this, etCheck);
		processNext();
	}
	
	private void loginProblem(){
		ActivityChanges.toContactCustomerServiceActivity(this);
	}
	
	private void processNext(){
		String strCheck = etCheck.getText().toString();

		if (MethodDef.isEmptyString(strCheck)){
			// The field is cleared so whatever failed the check is not left in it.
			etCheck.setText("");
			
			MethodDef.displayAlert(this, MethodDef.getString(this, "sms_error"), MethodDef.getString(this, "fill_verification_code"), MethodDef.getString(this, "back"), null);
		} else{
			SharedPreferences loginInfo = getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE);
			// commit writes synchronously, so the password step sees the code when it reads these
			// preferences.
			loginInfo.edit().putString("vaildate", strCheck).commit();
		
			ActivityChanges.toRegisterPasswordActivity(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == WayiSDKManager.RequestCode_Register){
			// The registration result data is forwarded unchanged to the caller before this step
			// closes.
			setResult(RESULT_OK, data);
			
			finish();
		}
	}
	
	@Override
	protected void onDestroy(){ 
	    super.onDestroy();
	}
}
