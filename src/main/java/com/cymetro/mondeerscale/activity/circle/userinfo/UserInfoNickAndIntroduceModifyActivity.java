/*
 * Edits either the user's nickname (type 0) or introduction (any other type) and saves it once the
 * server replies with success. onCreate reads the type and the starting text from the intent and
 * caps the input length. The finish button sends the text through XmppManager and shows a waiting
 * dialog. The reply reaches handler through a broadcast receiver that is registered only while the
 * activity is resumed. A success reply stores the text in the app's user info, persists it and
 * closes the screen.
 */
package com.cymetro.mondeerscale.activity.circle.userinfo;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.common.RegisterXmppServiceActivity;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.view.WaitingDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 昵称修改
 */
public class UserInfoNickAndIntroduceModifyActivity extends RegisterXmppServiceActivity implements View.OnClickListener {
	private int type = 0;
	private TextView numberText;
	private EditText inputEdit;
	private String initialValue;
	MessageBroadcastReceiver receiver;
	IntentFilter intentFilter = new IntentFilter();
	private LinearLayout finishLayout;
	private WaitingDialog progressDialog;
	private int maxLength=10;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nick_introduce);
		progressDialog = new WaitingDialog(this);
		intentFilter.addAction("ACTION_INTENT_MODIFY_PERSONAL_DATA");
		receiver = new MessageBroadcastReceiver(handler);
		// The caller must pass the "string" extra, because its length is read below to show the
		// remaining count.
		type = getIntent().getIntExtra("type", 0);
		initialValue = getIntent().getStringExtra("string");
		initViews();
		if (type == 0){
		    maxLength=30;
			setTitle(getResources().getString(R.string.user_modify_nick));
		}else{
		    maxLength=30;
			setTitle(getResources().getString(R.string.user_modify_introduce));
		}
		//最大长度
        ArrayList<InputFilter> filtersList = new ArrayList<InputFilter>(Arrays.asList(inputEdit.getFilters()));
        // Appended to the filters already on the field, so those stay in effect.
        filtersList.add(new InputFilter.LengthFilter(maxLength));
        inputEdit.setFilters(filtersList.toArray(new InputFilter[filtersList.size()]));
        // initViews puts the starting text in before this filter is added, so that text can be
        // longer than maxLength; the count is then shown as 0, for example for 35 characters
        // against 30.
        if (maxLength-initialValue.length()<0){
            numberText.setText(" 0 ");
        }else{
            numberText.setText(" " + (maxLength-initialValue.length()) + " ");
        }
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// The dialog is dismissed for every message, but only messages whose what equals the
			// action string's hash code are handled.
			if (msg.what == "ACTION_INTENT_MODIFY_PERSONAL_DATA".hashCode()) {
				String nick = msg.obj.toString();
				// "500" shows a server error; any other reply counts as success and saves.
				if (nick.equals("500")) {
					Toast.makeText(UserInfoNickAndIntroduceModifyActivity.this,R.string.ModifiPersonalDataActivity_serverAbnormal, Toast.LENGTH_SHORT).show();
				} else if (nick.equals("1")) {
					saveResult(null);
				} else {
					saveResult(nick);
				}
			}
		}
	};

	private void initViews() {
		finishLayout = (LinearLayout) findViewById(R.id.user_finishi_layout);
		finishLayout.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.user_input_edt);
		numberText = (TextView) findViewById(R.id.number);
		inputEdit.setText(initialValue);
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	
            }
				
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
				
			@Override
            public void afterTextChanged(Editable s) {
               // Remaining count is maxLength minus the current length: 12 characters against 30
               // shows 18.
               numberText.setText(" " +  (maxLength-s.toString().length()) + " ");
            }
        });
	}

	/**
	 * Stores initialValue, which onClick set to the submitted text, in the shared user info and
	 * writes it through UserInfoDao before closing.
	 */
	public void saveResult(String key) {
		if (type == 1) {
			App.getInstance().getUserInfo().setIntroduce(initialValue);
		} else {
			App.getInstance().getUserInfo().setNickname(initialValue);
		}
		UserInfoDao.updateUser(App.getInstance().getUserInfo());
		Toast.makeText(this, R.string.setting_succeed, Toast.LENGTH_SHORT)
				.show();
		finish();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.user_finishi_layout:
			if (type==0){
			    // A blank nickname is refused, and the break also skips the waiting dialog because
			    // nothing was sent.
			    if ((inputEdit.getText().toString().trim()).length()==0){
			        Toast.makeText(this, R.string.nick_can_not_null, Toast.LENGTH_SHORT).show();
			        break;
			    }else{
			        initialValue = inputEdit.getText().toString();
	                // The nickname goes in the first argument; the introduction branch below uses
	                // the second.
	                XmppManager.getInstance().with(this, true).modifyUserInfo(initialValue, "", "", "","","", "", "", "","", "", ""); 
                    
			    }
			}else{
			    // A blank introduction is sent as two spaces rather than an empty string.
			    String s = "  ";
			    if ((inputEdit.getText().toString().trim()).length()!=0){
			        s = inputEdit.getText().toString();
			    }
			    XmppManager.getInstance().with(this, true).modifyUserInfo( "", s, "","", "", "","", "", "", "","", "");
			    initialValue = s;
			}
		    progressDialog.show();
			break;
		}
	}
	
    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so replies are handled only while the activity
        // is in the foreground.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        App.registerPrivateReceiver(this, receiver, intentFilter);
        super.onResume();
    }


}
