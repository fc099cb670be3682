/*
 * Last profile screen. The user picks one of three age bands, and the next button turns the band
 * into a birthday. It then sends sex, weight, height, birthday and username to the server through
 * HessianThreadHelper. A reply of "1" is posted as a handler message to saveAndNavigate, which
 * writes the values into the app's current UserInfo, updates the database, and opens
 * ElectronicScaleActivity or CircleofFriendsActivity depending on LoginAcitivty.loginMode. The
 * same handler is given to a MessageBroadcastReceiver that is registered for the matching action
 * string only between onResume and onPause.
 */
package com.cymetro.mondeerscale.activity.firstlogin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.activity.LoginAcitivty;
import com.cymetro.mondeerscale.activity.circle.CircleofFriendsActivity;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.wankahessian.HessianThreadHelper;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SetYoungActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ageLayout1;
	private LinearLayout ageLayout2;
	private LinearLayout ageLayout3;
	private TextView ageText1, ageText2, ageText3;
	private ImageView ageImage1, ageImage2, ageImage3;
	private Button lastButton;
	private Button nextButton;
	/**
	 * Copied from the intent in onCreate; the defaults 50 and 170 apply only when an extra is
	 * missing.
	 */
	private int weight, sex, height;
	/**
	 * The three bands map to 20, 40 and 60; 20 matches the first band, which initViews shows as
	 * selected.
	 */
	private int age = 20; // 记录所选的年龄
	/**
	 * Set only when next is pressed, then read back by saveAndNavigate after the server accepts
	 * the update.
	 */
	private String birthday = "";

	private void initViews() {
		ageLayout1 = (LinearLayout) findViewById(R.id.linear_layout1);
		ageLayout2 = (LinearLayout) findViewById(R.id.linear_layout2);
		ageLayout3 = (LinearLayout) findViewById(R.id.linear_layout3);
		lastButton = (Button) findViewById(R.id.last_btn);
		nextButton = (Button) findViewById(R.id.next_btn);
		ageText1 = (TextView) findViewById(R.id.textView1);
		ageText2 = (TextView) findViewById(R.id.textView2);
		ageText3 = (TextView) findViewById(R.id.textView3);
		ageImage1 = (ImageView) findViewById(R.id.imageView1);
		ageImage2 = (ImageView) findViewById(R.id.imageView2);
		ageImage3 = (ImageView) findViewById(R.id.imageView3);
		ageLayout1.setOnClickListener(this);
		ageLayout2.setOnClickListener(this);
		ageLayout3.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Pre-selects the first band's image to match the starting age of 20, so sex must already
		// have been read from the intent.
		if (sex == 0) {
			ageImage1.setBackgroundResource(R.drawable.teenagers_select2);
			ageImage2.setBackgroundResource(R.drawable.youth_select1);
			ageImage3.setBackgroundResource(R.drawable.elderly_unselected1);
		} else {
			ageImage1.setBackgroundResource(R.drawable.women_teenagers_select2);
			ageImage2
					.setBackgroundResource(R.drawable.women_youth_unselected1);
			ageImage3
					.setBackgroundResource(R.drawable.women_elderly_unselected1);
		}
	}

	/**
	 * Builds the request map and runs the call through HessianThreadHelper; the outcome reaches
	 * the screen only through the callbacks below, not through the return value.
	 */
	private String submitUserInfo(final int gender, final int weight,
			final int height, final String birthday) {
		final Map<String, Object> userArgs = new HashMap<String, Object>();
		userArgs.put("gender", gender);
		userArgs.put("weight", weight);
		userArgs.put("height", height);
		userArgs.put("birthday", birthday);
		// 用户名
		userArgs.put("username", App.getUsername());

		// The loading indicator is cleared on failure, on a reply other than "1", or by the
		// handler after saving.
		showLoading();

		HessianThreadHelper.run(new HessianThreadHelper.Callback() {
			@Override
			public String method() {
				return HessianUtil.getUService().updateUserInfo(userArgs, null);
			}

			@Override
			public boolean onFail(final HessianThreadHelper.Callback me, String message) {
				dismisLoading();
				return false;
			}

			@Override
			public void onSuccess(HessianThreadHelper.Callback me, String result) {
				Log.e("rd95", "login result is :" + result);
				// 如果服务器修改后返回值是1,说明修改成功,否则修改失败
				if (result.trim().equals("1")) {
					Message msg = new Message();
					// The what code is the hash of the action string; handleMessage compares
					// against the same hash, so both sides must use identical text.
					msg.what = "ACTION_INTENT_MODIFY_PERSONAL_DATA".hashCode();
					msg.obj = result;
					// Going through the handler runs the save and navigation on the thread whose
					// looper the handler was built with, the one that constructed this activity.
					handler.sendMessage(msg);
				} else {
					dismisLoading();
					Toast.makeText(
							SetYoungActivity.this,
							getResources().getString(
									R.string.ModifiPersonalDataActivity_serverAbnormal), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		return null;
	}

	/**
	 * Does nothing, not even navigation, when the app holds no current UserInfo; the caller still
	 * clears the loading indicator afterwards.
	 */
	public void saveAndNavigate(String result) {
		App app = App.getInstance();
		UserInfo user = app.getUserInfo();
		if (user != null) {
			user.setHeight(height);
			user.setWeight(weight);
			user.setSex(sex);
			user.setBirthday(birthday);

			// 更新数据库
			UserInfoDao.updateUser(user);

			app.reloadUser();

			Intent intent = new Intent();
			// 电子秤登录,登录完成直接跳转到电子秤界面
			if (LoginAcitivty.loginMode == 3) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, ElectronicScaleActivity.class);
				startActivityForResult(intent, LoginAcitivty.loginMode);
				finish();
			} else {
				intent.setClass(this, CircleofFriendsActivity.class);
				// Result 3 is the code that SetHeightActivity, SetWeightActivity and
				// SetSexActivity each echo before finishing, which unwinds the whole flow.
				setResult(3);
				finish();
				startActivityForResult(intent, 2000);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		// Each band branch resets all three images and labels, chooses the image set by sex, and
		// records that band's age.
		switch (v.getId()) {
		case R.id.linear_layout1:
			if (sex == 0) {
				ageImage1.setBackgroundResource(R.drawable.teenagers_select2);
				ageImage2.setBackgroundResource(R.drawable.youth_select1);
				ageImage3
						.setBackgroundResource(R.drawable.elderly_unselected1);
			} else {
				ageImage1
						.setBackgroundResource(R.drawable.women_teenagers_select2);
				ageImage2
						.setBackgroundResource(R.drawable.women_youth_unselected1);
				ageImage3
						.setBackgroundResource(R.drawable.women_elderly_unselected1);
			}
			ageText1.setTextColor(getResources().getColor(R.color.new_blue));
			ageText2.setTextColor(getResources().getColor(R.color.text_frist2));
			ageText3.setTextColor(getResources().getColor(R.color.text_frist2));
			age = 20;
			break;

		case R.id.linear_layout2:
			if (sex == 0) {
				ageImage1
						.setBackgroundResource(R.drawable.teenagers_unselected1);
				ageImage2.setBackgroundResource(R.drawable.youth_select2);
				ageImage3
						.setBackgroundResource(R.drawable.elderly_unselected1);
			} else {
				ageImage1
						.setBackgroundResource(R.drawable.women_teenagers_unselected1);
				ageImage2
						.setBackgroundResource(R.drawable.women_youth_select2);
				ageImage3
						.setBackgroundResource(R.drawable.women_elderly_unselected1);
			}
			age = 40;
			ageText1.setTextColor(getResources().getColor(R.color.text_frist2));
			ageText2.setTextColor(getResources().getColor(R.color.new_blue));
			ageText3.setTextColor(getResources().getColor(R.color.text_frist2));
			break;

		case R.id.linear_layout3:
			if (sex == 0) {
				ageImage1
						.setBackgroundResource(R.drawable.teenagers_unselected1);
				ageImage2.setBackgroundResource(R.drawable.youth_select1);
				ageImage3.setBackgroundResource(R.drawable.elderly_select2);
			} else {
				ageImage1
						.setBackgroundResource(R.drawable.women_teenagers_unselected1);
				ageImage2
						.setBackgroundResource(R.drawable.women_youth_unselected1);
				ageImage3
						.setBackgroundResource(R.drawable.women_elderly_select2);
			}
			ageText1.setTextColor(getResources().getColor(R.color.text_frist2));
			ageText2.setTextColor(getResources().getColor(R.color.text_frist2));
			ageText3.setTextColor(getResources().getColor(R.color.new_blue));
			age = 60;
			break;
		case R.id.last_btn:
			this.setResult(0);
			finish();
			break;
		case R.id.next_btn:
			// The birthday comes from the band, not from a real date: with age 40 and current year
			// Y, birthYear is Y - 40 and birthday reads "(Y-40)-01-01".
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int birthYear = year - age;
			birthday = birthYear + "-01-01";
			Log.d("dev", "weight=" + weight + "age=" + age + "height=" + height
					+ "yearString=" + birthday);

			/** 提交用户信息到服务器 **/
			submitUserInfo(sex, weight, height, birthday);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_age);
		sex = getIntent().getIntExtra("sex", 0);
		weight = getIntent().getIntExtra("weight", 50);
		height = getIntent().getIntExtra("height", 170);
		// The filter must hold this action before onResume registers the receiver with it.
		filter.addAction("ACTION_INTENT_MODIFY_PERSONAL_DATA");
		initViews();
		// Created here so it exists before the first onResume registers it.
		receiver = new MessageBroadcastReceiver(handler);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only this code is acted on; any other message is ignored.
			if (msg.what == "ACTION_INTENT_MODIFY_PERSONAL_DATA".hashCode()) {
				saveAndNavigate(null);
				// Dismissed after saveAndNavigate, which may already have finished the activity.
				dismisLoading();
			}
		}
	};

	MessageBroadcastReceiver receiver;
	IntentFilter filter = new IntentFilter();

	@Override
	protected void onPause() {
		// Unregistering on each pause balances the registration made on each resume.
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registered with the filter built in onCreate, so the receiver listens only while this
		// screen is resumed.
		App.registerPrivateReceiver(this, receiver, filter);
		super.onResume();
	}
}
