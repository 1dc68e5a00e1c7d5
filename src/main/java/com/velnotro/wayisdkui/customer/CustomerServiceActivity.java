/*
 * Collects a support request (name, phone, mail, role ID, question) and sends it with
 * WayiLibManager.customerServiceCenter. onCreate needs the shared login data to exist and be
 * logged in, with a non-empty pid and a gameNo extra; otherwise it toasts and finishes without
 * building the view. The request also carries the login uid plus the gameNo and serverName extras.
 * A non-cancellable progress dialog covers the request, and both callbacks dismiss it.
 */
package com.velnotro.wayisdkui.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.CustomerServiceResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.WayiSDKManager;

public class CustomerServiceActivity extends Activity{
	
	/**
	 * serverName is passed through without any check and may be null.
	 */
	private String gameNo, serverName;
	private EditText etName, etPhone, etMail, etRoleID, etQuestion;
	
	private ProgressDialog pgDialog;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override public void onClick(View v) {
			// Every field must be non-empty; otherwise nothing is sent and a toast asks the user
			// to check the input.
			if (!isEmpty(etName) && !isEmpty(etPhone) && !isEmpty(etMail) && !isEmpty(etRoleID) && !isEmpty(etQuestion)){
				customerServiceCenter();
			} else{
				Toast.makeText(getApplication(), MethodDef.getString(CustomerServiceActivity.this, "check_string"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras(); 
		
		gameNo = bundle.getString("gameNo");
		serverName = bundle.getString("serverName");
		
		// The loginResponseData null check comes first, so the loginType and pid reads after it
		// cannot hit a null object.
		if (WayiSDKManager.loginResponseData == null || WayiSDKManager.loginResponseData.loginType == WayiSDKManager.NOT_LOGIN || MethodDef.isNullOrEmpty(gameNo) || MethodDef.isNullOrEmpty(WayiSDKManager.loginResponseData.pid)){
			Toast.makeText(this, MethodDef.getString(this, "parameter_incorrect"), Toast.LENGTH_LONG).show();
			finish();
		} else{
			initView();
			initDialog();
			// Resize mode shrinks the layout when the keyboard opens, so lower fields and the
			// button stay reachable.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}		
	}
	
	private void initView(){
		setContentView(MethodDef.getLayout(this, "customer_service_view"));
		
		MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(this);
		
		// Widget Defines
		etName = (EditText)findViewById(MethodDef.getId(this, "etName"));
		etPhone = (EditText)findViewById(MethodDef.getId(this, "etPhone"));
		etMail = (EditText)findViewById(MethodDef.getId(this, "etMail"));
		etRoleID = (EditText)findViewById(MethodDef.getId(this, "etRoleID"));
		etQuestion = (EditText)findViewById(MethodDef.getId(this, "etQuestion"));
		
		Button btnConfirm = (Button)findViewById(MethodDef.getId(this, "btnConfirm"));
		btnConfirm.setOnClickListener(onClickListener);
		
		TextView tvNotice = (TextView)findViewById(MethodDef.getId(this, "tvNotice"));
		// The notice text from the layout is rewritten through toDBC and stringFilter before
		// display.
		tvNotice.setText(MethodDef.stringFilter(MethodDef.toDBC(tvNotice.getText().toString())));
		
		RelativeLayout rltBottom = (RelativeLayout)findViewById(MethodDef.getId(this, "rltBottom"));
		
		// Get screen information
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		
		int intScreenH = display.getHeight();
		int intScreenW = display.getWidth();
		
		MethodDef.setDisplayScale(333, 65, etName, displayScale);
		MethodDef.setDisplayScale(333, 65, etPhone, displayScale);
		MethodDef.setDisplayScale(333, 65, etMail, displayScale);
		MethodDef.setDisplayScale(333, 65, etRoleID, displayScale);
		
		// Width greater than height counts as landscape and gives the question box 261 instead of
		// 156; a square screen takes the portrait value.
		if (intScreenW > intScreenH){
			MethodDef.setDisplayScale(333, 261, etQuestion, displayScale);
		} else{
			MethodDef.setDisplayScale(333, 156, etQuestion, displayScale);	
		}
		
		MethodDef.setDisplayScale(333, 65, btnConfirm, displayScale);
		MethodDef.setDisplayScale(50, 300, rltBottom, displayScale);		
	}
	
	private void initDialog(){
		pgDialog = new ProgressDialog(this);
		
		pgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pgDialog.setIndeterminate(true);
		// The dialog cannot be cancelled, so the user cannot send a second request while one is
		// running.
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false); 
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(this, "sending"));
	}
	
	private boolean isEmpty(EditText editText){
		// Only an exactly empty string counts; a field holding just spaces passes the check.
		if (editText.getText().toString().equals("")){
			return true;
		} else{
			return false;
		}
	}
	
	private void customerServiceCenter(){
		pgDialog.show();
		
		WayiLibManager.customerServiceCenter(this, WayiSDKManager.loginResponseData.pid, etName.getText().toString(), etPhone.getText().toString(), etMail.getText().toString(), gameNo, serverName, etRoleID.getText().toString(), WayiSDKManager.loginResponseData.uid, etQuestion.getText().toString(), new CallbackListener.OnCustomerServiceCenterListener() {
			
			@Override public void failure(ResponseData responseData) {
				pgDialog.dismiss();
				
				Toast.makeText(CustomerServiceActivity.this, responseData.msg, Toast.LENGTH_LONG).show();
			}
			
			@Override public void success(CustomerServiceResponseData responseData) {
				pgDialog.dismiss();
				
				Toast.makeText(CustomerServiceActivity.this, responseData.msg, Toast.LENGTH_LONG).show();
				
				// Any other retval keeps the form open with its text, so the user can correct it
				// and send again; the server message is shown in both cases.
				if (responseData.retval.equals("K")){
					finish();
				}
			}
		});
	}
}
