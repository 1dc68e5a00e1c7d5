/*
 * Shows the customer service contact screen, rewriting the layout's mail and phone texts through
 * MethodDef.toDBC and then MethodDef.stringFilter before display, as the notice text in the
 * customer service form is.
 */
package com.velnotro.wayisdkui.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnotro.wayisdkui.model.MethodDef;

public class ContactCustomerServiceActivity extends Activity{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MethodDef.getLayout(this, "contact_customer_service"));
		
		// Widget Defines
		TextView tvMail = (TextView)findViewById(MethodDef.getId(this, "tvMail"));
		tvMail.setText(MethodDef.stringFilter(MethodDef.toDBC(tvMail.getText().toString())));
		
		TextView tvPhone = (TextView)findViewById(MethodDef.getId(this, "tvPhone"));
		tvPhone.setText(MethodDef.stringFilter(MethodDef.toDBC(tvPhone.getText().toString())));
	}
}
