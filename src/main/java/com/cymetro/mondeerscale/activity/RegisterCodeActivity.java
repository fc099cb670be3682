/*
 * Second step of phone sign-up: the user requests an SMS code and submits the six-digit code for
 * the number received in the "userPhone" extra. A 60-second countdown starts on open. A Timer
 * thread decrements countdown and posts the new value as a message's what to countdownHandler,
 * which updates the text on the main thread. At zero the handler restores the get-code link.
 * Server replies arrive in handleMessage; a verified code opens RegisterSetPassworkActivity, and
 * its result code 3 is passed back up.
 */
package com.cymetro.mondeerscale.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BluetoothListener;
import com.cymetro.mondeerscale.httphessian.HTTP_USERUtils;
import com.cymetro.mondeerscale.httphessian.Http_FileUtils;
import com.cymetro.mondeerscale.util.ToastHelper;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class RegisterCodeActivity extends BaseActivity implements View.OnClickListener,BluetoothListener{
	private TextView phoneText,countdownText,getCodeText;
	private EditText codeEdit;
	private HTTP_USERUtils userUtils;
	private LinearLayout verifyLayout;
	private String phoneNumber;
	private Http_FileUtils fileUtils;
	private Timer countdownTimer;
	private TimerTask countdownTask;
	/**
	 * Written by the timer thread and carried to the UI only as msg.what, so the handler never
	 * reads this field directly.
	 */
	private int countdown = 0;
	/**
	 * msg.what is the remaining seconds; at 0 the link colour is restored and the timer is
	 * cancelled, which also re-attaches the click listener.
	 */
	private Handler countdownHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			countdownText.setText(msg.what+"");
			if (msg.what==0) {
		    getCodeText.setTextColor(getResources().getColor(R.color.brack));
			stopCountdown();
			}
		}
	};
	
	private void initView(){
		setTitleBg(R.drawable.top_bg);
		setLiftImageBtnBg(R.drawable.back);
		setTitle(getResources().getString(R.string.register_check_phone_number_code));
		phoneText=(TextView)findViewById(R.id.user_phone_number_tv);

		countdownText=(TextView)findViewById(R.id.register_miao_tv);
		getCodeText=(TextView)findViewById(R.id.register_get_code_tv);
		codeEdit=(EditText)findViewById(R.id.code_edt);
		verifyLayout=(LinearLayout)findViewById(R.id.yanzhen_layout);
		
		getCodeText.setOnClickListener(this);
		verifyLayout.setOnClickListener(this);
		
	}
	
	/**
	 * Cancels any running timer first so two never tick at once, then detaches the get-code
	 * listener for the 60 seconds. The first tick comes after one second showing 59, and the 60th
	 * tick shows 0.
	 */
	private void startCountdown(){	
		stopCountdown();
		countdown=60;
		countdownTimer=new Timer();
		getCodeText.setOnClickListener(null);
		getCodeText.setTextColor(getResources().getColor(R.color.main_textcolor));
		countdownTask=new TimerTask() {
			public void run() {
				countdown--;	
				countdownHandler.sendEmptyMessage(countdown);
			}
		};
		countdownTimer.schedule(countdownTask, 1000, 1000);
	}
	
	/**
	 * Re-enables the get-code link; a cancelled Timer cannot be rescheduled, which is why
	 * startCountdown always creates a new one.
	 */
	private void stopCountdown(){
		getCodeText.setOnClickListener(this);
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		if (countdownTask != null) {
			countdownTask.cancel();
		}

	}
	
	private void verifyCode(){		
		// The trimmed code must be exactly six characters, so "12345" or "1234567" shows a toast
		// and sends nothing.
		if (codeEdit.getText().toString().trim().length()!=6) {
			ToastHelper.showToast(R.string.register_must_six);
		}else {
			userUtils.checkPhoneCode(phoneNumber, codeEdit.getText().toString().trim());}
	}
	
	private void sendCode(){
		fileUtils.BoundPhoneGetCode(phoneNumber);
	}
	
	@Override
	public void handleMessage(Message msg) {
     Log.d("devlog", msg.toString());
	 switch (msg.what) {
		 // get-code reply
		 case  131093:
			 // "1" or "2" means a code was sent and restarts the 60-second countdown; "0" is a
			 // failure; anything else is treated as a time-out.
			 if ("1".equals(msg.obj)||"2".equals(msg.obj)) {
			    ToastHelper.showToast(R.string.register_get_code_succeed);
			    startCountdown();
			 }else if ("0".equals(msg.obj)) {
				ToastHelper.showToast(R.string.register_get_code_failed);
				countdown=0;
			}else {
				ToastHelper.showToast(R.string.time_out);				
			}
			break;
		// code check reply
		case  131112:
			// Code check reply: "1" means verified and moves on to password entry, "2" means wrong
			// code, and "0" means the code expired.
			if ("1".equals(msg.obj)) {
			    Intent intent=new Intent(RegisterCodeActivity.this,RegisterSetPassworkActivity.class);
			    intent.putExtra("userPhone",phoneNumber);
			    startActivityForResult(intent, 1);
			}else if ("2".equals(msg.obj)) {
				ToastHelper.showToast(R.string.register_yanzhen_failed);				
			}else if ("0".equals(msg.obj)) {
				ToastHelper.showToast(R.string.register_yanzhen_out_of_date);
			}else {				
				ToastHelper.showToast(R.string.time_out);	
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
		if (resultCode==3) {
			// Passes the success code back so RegisterActivity finishes too.
			setResult(3);
			 finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.yanzhen_layout:
			verifyCode();
			break;
		case R.id.register_get_code_tv:
			sendCode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_code);
		phoneNumber=getIntent().getStringExtra("userPhone");
		fileUtils=new Http_FileUtils(this);
		userUtils=new HTTP_USERUtils(this);
		initView();
		// Runs after initView because it touches getCodeText; the get-code link stays disabled for
		// the first minute.
		startCountdown();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and drops queued tick messages so no update reaches views after the
		// activity is gone.
		stopCountdown();
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
