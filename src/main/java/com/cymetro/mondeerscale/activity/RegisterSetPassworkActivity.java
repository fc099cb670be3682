/*
 * Final sign-up step: takes a password and confirmation, plus an e-mail code when the "userEmail"
 * extra is set, and sends the registration request. The extras decide the request body. A phone
 * flow sends the number and password, and an e-mail flow also sends the code and versionLog. A
 * Timer started in onCreate fires every second. While remainingSeconds is zero or more it posts a
 * tick to mHandler, otherwise a done message. The handler built in createHandler uses these to
 * count down, then re-enable the get-code button. A successful registration sets result 3 so
 * earlier screens close.
 */
package com.cymetro.mondeerscale.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BluetoothListener;
import com.cymetro.mondeerscale.httphessian.HTTP_USERUtils;
import com.cymetro.mondeerscale.httphessian.Http_FileUtils;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSetPassworkActivity extends BaseActivity implements View.OnClickListener,BluetoothListener {
	private EditText passwordEdit,confirmEdit,codeEdit;
	private Button getCodeButton;
	private HTTP_USERUtils userUtils;
	private Http_FileUtils fileUtils;
	private String phoneNumber;
	private String email;
	private LinearLayout finishLayout;
	private final int tickMessage=0X100;//刷新消息
	private final int doneMessage=0X101;//倒计时结束消息
	private final int tickPeriod=1000;//倒计时速度
	private final int countdownSeconds=20;//倒计时时间
	/**
	 * Read by the timer thread and decremented only in the UI handler on each tick. From 20 the
	 * button shows 20 down to 0 (21 ticks); after the value reaches -1, every later tick posts the
	 * done message.
	 */
	private int remainingSeconds=20;
	

	/**
	 * Runs for the activity's whole life; it is scheduled with no delay in onCreate and cancelled
	 * in onDestroy.
	 */
	Timer timer=new Timer();
	TimerTask timerTask=new TimerTask() {
		
		@Override
		public void run() {
			try {
				if (remainingSeconds >=0)
					mHandler.sendEmptyMessage(tickMessage);
				else
					mHandler.sendEmptyMessage(doneMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		timerTask.cancel();
		timer.cancel();
		super.onDestroy();
	}
	
	private void initView(){
		setTitle(getResources().getString(R.string.register_set_password));		
		passwordEdit=(EditText)findViewById(R.id.password1_edt);
		confirmEdit=(EditText)findViewById(R.id.password2_edt);
		codeEdit=(EditText)findViewById(R.id.code_edt);
		finishLayout=(LinearLayout)findViewById(R.id.finish_layout);
		getCodeButton=(Button)findViewById(R.id.get_code_setPwd);
		
		getCodeButton.setOnClickListener(this);
		finishLayout.setOnClickListener(this);
		
		passwordEdit.setHint(DensityUtils.formatHint(getString(R.string.resetPwd_input_pwd_hint)));
		confirmEdit.setHint(DensityUtils.formatHint(getString(R.string.resetPwd_input_pwdAgain_hint)));
		
		}
	
	/**
	 * Fields depend on which extra arrived: phone gives phoneNumber and password, e-mail gives
	 * versionLog, code, email and password. With neither set, the result is "{}". Password and
	 * code are trimmed here.
	 */
	public String buildRequestJson(){
		JSONObject jsonObject=new JSONObject();
		if (phoneNumber!= null && !phoneNumber.equals("")) {
			try {
				jsonObject.accumulate("phoneNumber", phoneNumber);
				jsonObject.accumulate("password", passwordEdit.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (email!=null && !email.equals("")) {
			try {
				jsonObject.accumulate("versionLog", "mondeer");
				jsonObject.accumulate("code", codeEdit.getText().toString().trim());
				jsonObject.accumulate("email", email);
				jsonObject.accumulate("password", passwordEdit.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		
		return jsonObject.toString();
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		Log.d("devlog", "注册"+msg.toString());
	    switch (msg.what) {
	    
		// register reply
		case  131078:
			// "1" is success: it shows a toast, returns result 3 and closes. "0" or "500" is a
			// server error, "code_first" and "code_wrong" mean a bad code, and "code_fail" means
			// an expired code.
			if ("1".equals(msg.obj)) {
			    Toast.makeText(RegisterSetPassworkActivity.this,getString(R.string.wanka_148),Toast.LENGTH_SHORT).show();
			    setResult(3);
			    finish();
			}else if ("0".equals(msg.obj)||"500".equals(msg.obj)) {	
				Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_server_errer,Toast.LENGTH_SHORT).show();									
			}else if ("code_first".equals(msg.obj)) {
				Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_yanzhen_failed,Toast.LENGTH_SHORT).show();	
			}else if ("code_wrong".equals(msg.obj)) {
				Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_yanzhen_failed,Toast.LENGTH_SHORT).show();	
			}else if ("code_fail".equals(msg.obj)) {
				Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_yanzhen_out_of_date,Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(RegisterSetPassworkActivity.this, R.string.time_out,Toast.LENGTH_SHORT).show();			
			}
			break;
					
			// e-mail check reply
			case  131105:  
				Log.d("devlog", msg.toString()+"哈哈哈哈");
				if ("false".equals(msg.obj)) {
					Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_have_send_code,Toast.LENGTH_SHORT).show();
					// Because the timer never stops, resetting to 20 restarts the disabled
					// countdown on the next tick.
					remainingSeconds=20;
					
				}else if ("true".equals(msg.obj)) {
					Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_your_email_have_register,Toast.LENGTH_SHORT).show();	
				}else {
					Toast.makeText(RegisterSetPassworkActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();	
				}		
				break;
		default:
			break;
		}
	}
	
	@Override
	protected Handler createHandler() {
		return new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == tickMessage) {
				getCodeButton.setEnabled(false);
				// Shows the current value and then decrements it; for example 20 is shown with the
				// suffix string and the field becomes 19.
				getCodeButton.setText(String.format("%d"+getString(R.string.wanka_152), remainingSeconds--));
			}
			else if (msg.what == doneMessage) {
				getCodeButton.setEnabled(true);
				getCodeButton.setText(getResources().getString(R.string.resetPwd_get_smsCode));
			}
		}
	};
}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code_setPwd:
		  // The get-code button only acts in the e-mail flow; with no e-mail it does nothing.
		  if (email==null || email.equals("")) break;
		  String em=email;
		  JsonObject builder=new JsonObject();
		  builder.addProperty("email", em);
		  builder.addProperty("versionLog", "mondeer");
		  fileUtils.checkEmail(builder.toString());
			break;
		case R.id.finish_layout:
			// Checks run in order: the e-mail code is not empty, the password is not empty, its
			// length is 6 to 18, and it matches the confirmation. Only then is the request sent.
			if (email!=null && !email.equals("") && codeEdit.getText().toString().trim().equals("")) {
				Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_password_is_null,Toast.LENGTH_SHORT).show();
			}else if (passwordEdit.getText().toString().trim().equals("")) {
				Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_password_is_null,Toast.LENGTH_SHORT).show();
			}else if (passwordEdit.getText().toString().length()<6||passwordEdit.getText().toString().length()>18) {
				Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_password_mast_4_to_10,Toast.LENGTH_SHORT).show();
			}else if (!passwordEdit.getText().toString().trim().equals(confirmEdit.getText().toString().trim())) {
				Toast.makeText(RegisterSetPassworkActivity.this, R.string.register_password_is_not_common,Toast.LENGTH_SHORT).show();
			}else {
				userUtils.regist(buildRequestJson(),null);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_set_password);
		phoneNumber=getIntent().getStringExtra("userPhone");
		email=getIntent().getStringExtra("userEmail");
		initView();
		userUtils=new HTTP_USERUtils(this);
		fileUtils=new Http_FileUtils(this);
		// Scheduled last so views and utilities exist before the first tick, which fires
		// immediately and then every 1000 ms.
		timer.schedule(timerTask, 0,1000);
	}
}
