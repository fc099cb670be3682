/*
 * Collects a phone number or e-mail address for a new account, checks its format locally, then
 * asks the server whether it is already registered. A tap on the register row runs submitRegister,
 * which sends either httpUserUtils.checkPhone or fileUtils.checkEmail. The reply comes back
 * through handleMessage and, when the address is free, opens RegisterCodeActivity for a phone or
 * RegisterSetPassworkActivity for an e-mail with request code 1. The phone and email fields are
 * filled before each request, so handleMessage can pass them on in the Intent. A result code of 3
 * from either follow-up screen closes this one.
 */
package com.cymetro.mondeerscale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BluetoothListener;
import com.cymetro.mondeerscale.httphessian.HTTP_USERUtils;
import com.cymetro.mondeerscale.httphessian.Http_FileUtils;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,BluetoothListener {
	private EditText phoneEdit;
	private EditText emailEdit;
	private TextView agreementText;
	private TextView switchText;
	private CheckBox agreeCheckBox;
	HTTP_USERUtils httpUserUtils;
	private Http_FileUtils fileUtils;
	private LinearLayout checkPhoneOrEmailLayout, registerLayout;
	/**
	 * Tracks which input field is showing; only setInputMode changes it, and submitRegister uses
	 * it to pick the phone or e-mail check.
	 */
	private boolean phoneMode = false;
	/**
	 * Saved at submit time so the asynchronous reply handler can forward the value to the next
	 * screen.
	 */
	private String phone,email;

	/**
	 * Starts true and is pushed into the checkbox below, so the agreement box starts checked; the
	 * listener keeps the flag in step with the box after that.
	 */
	private boolean agreed=true;

	private void initView() {
		setTitle(getResources().getString(R.string.register));
		setTitleBg(R.drawable.top_bg);
		setLiftImageBtnBg(R.drawable.back);
		phoneEdit = (EditText) findViewById(R.id.user_name_edt_phone);
		emailEdit = (EditText) findViewById(R.id.user_name_edt_email);
		registerLayout = (LinearLayout) findViewById(R.id.user_register_layout);
		checkPhoneOrEmailLayout = (LinearLayout) findViewById(R.id.user_check_phone_or_email_layout);
		agreeCheckBox = (CheckBox) findViewById(R.id.agree_agerrment_chb);
		agreementText = (TextView) findViewById(R.id.agree_agreement_tv);
		switchText=(TextView)findViewById(R.id.user_check_phone_or_email_tv);

		registerLayout.setOnClickListener(this);
		checkPhoneOrEmailLayout.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					agreed = true;
				} else {
					agreed = false;
				}
			}
		});
		agreeCheckBox.setChecked(agreed);
		
    	// Both branches start in e-mail mode; custom builds also hide the toggle row, so e-mail is
    	// the only way to register there.
    	if (App.isCustomBuild()) {
    		setInputMode(false);   
        	checkPhoneOrEmailLayout.setVisibility(View.GONE);
    	}else{
    		setInputMode(false);
    	}
	}
	
	/**
	 * Passing true shows the phone field and sets phoneMode to true. Passing false shows the
	 * e-mail field.
	 */
	private void setInputMode(boolean isPhoneMode){
		if (!isPhoneMode) {
			phoneMode = false;
			switchText.setText(R.string.register_by_phone);
			phoneEdit.setVisibility(View.GONE);
			emailEdit.setVisibility(View.VISIBLE);			

		} else {
			phoneMode = true;
			switchText.setText(R.string.register_by_email);
			phoneEdit.setVisibility(View.VISIBLE);
			emailEdit.setVisibility(View.GONE);
		}
	}

	public static boolean isEmail(String input) {
		if (input != null) {
			if (input.length() > 30) {
				return false;
			}
			Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
			Matcher matcher = pattern.matcher(input);
			return matcher.matches();
		}
		return false;
	}
  /**
   * Reads whichever field is visible, trimmed and lower-cased; lower-casing leaves phone digits
   * unchanged.
   */
  private String getInput(){
	    if (emailEdit.getVisibility()==View.VISIBLE) {
	    	return emailEdit.getText().toString().trim().toLowerCase();
		}
	  
	    return phoneEdit.getText().toString().trim().toLowerCase();
  }
	private void submitRegister() {
		// The agreement check comes first, so no format check or request runs while the box is
		// unchecked.
		if (!agreed) {
			Toast.makeText(RegisterActivity.this, R.string.register_agree_agreement, Toast.LENGTH_SHORT).show();
		} else {
			if (phoneMode) {
				phone=getInput();
		    	String userPhone=phone;
		    	// Requires exactly 11 digits starting with 1: "13800000000" passes, while
		    	// "+8613800000000" or a 10-digit number shows the phone-error toast.
		    	String rex="^1\\d{10}$";	    	 
		    	if (!Pattern.matches(rex, userPhone)) {
		    		Toast.makeText(RegisterActivity.this, R.string.register_phone_ereer, Toast.LENGTH_SHORT).show();	
				}else{			
		    		httpUserUtils.checkPhone(getInput());
				}
			} else {
				if (isEmail(getInput()))
				{
					email=getInput();
					String em = getInput();
				    // Builds the request body {"email": <address>, "versionLog": "mondeer"} for
				    // the e-mail check.
				    JsonObject builder=new JsonObject();
				    builder.addProperty("email", em);
					builder.addProperty("versionLog", "mondeer");
					fileUtils.checkEmail(builder.toString());
				}else{
					Toast.makeText(RegisterActivity.this, R.string.register_check_email_type, Toast.LENGTH_SHORT).show();
				}
			}	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		fileUtils=new Http_FileUtils(this);
		httpUserUtils=new HTTP_USERUtils(RegisterActivity.this);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_register_layout:
			submitRegister();
			break;
		case R.id.user_check_phone_or_email_layout:
			setInputMode(!phoneMode);
			break;
		case R.id.agree_agreement_tv:
			startActivity(new Intent(RegisterActivity.this, UserAgreementActivity.class));
			break;
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
	      Log.d("devlog", msg.toString());
	      // msg.what selects the reply type, and msg.obj is compared as a string; a null or
	      // unexpected obj falls to the time-out toast.
	      switch (msg.what) {
		// e-mail check reply
		case  131105:
			Log.d("devlog", msg.toString()+"哈哈哈哈");
			// For the e-mail check, "false" means the address is not yet registered, so the flow
			// moves on to setting a password; "true" means it is taken.
			if ("false".equals(msg.obj)) {
				Toast.makeText(RegisterActivity.this, R.string.register_have_send_code,Toast.LENGTH_SHORT).show();				
			    Intent intent=new Intent(RegisterActivity.this,RegisterSetPassworkActivity.class);
			    intent.putExtra("userEmail", email);
			    startActivityForResult(intent, 1);
			    
			}else if ("true".equals(msg.obj)) {
				Toast.makeText(RegisterActivity.this, R.string.register_your_email_have_register,Toast.LENGTH_SHORT).show();	
			}else {
				Toast.makeText(RegisterActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();	

			}		
			break;
		  // phone check reply
		  case  131111:
			Log.d("devlog", msg.toString()+"哈哈哈哈phone");
			// For the phone check, "1" or "2" moves on to code entry, "true" means already
			// registered, and "0" reports an invalid number.
			if ("1".equals(msg.obj)||"2".equals(msg.obj)) {
			    Intent intent=new Intent(RegisterActivity.this,RegisterCodeActivity.class);
			    intent.putExtra("userPhone", phone);
			    startActivityForResult(intent, 1);
			}else if ("true".equals(msg.obj)) {
				Toast.makeText(RegisterActivity.this, R.string.register_your_phone_have_register,Toast.LENGTH_SHORT).show();									
			}else if ("0".equals(msg.obj)) {
				Toast.makeText(RegisterActivity.this, R.string.register_phone_ereer,Toast.LENGTH_SHORT).show();	
				
			}else {
				Toast.makeText(RegisterActivity.this, R.string.time_out,Toast.LENGTH_SHORT).show();	
				
			}
			break;
		default:
			break;
		}
	  
	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("devlog", "resultCode  sex="+resultCode);
		// RegisterSetPassworkActivity sets 3 after a successful registration and
		// RegisterCodeActivity relays it, so the whole sign-up chain closes back to the caller.
		if (resultCode==3) {
			 finish();
		}
	}
	
}
