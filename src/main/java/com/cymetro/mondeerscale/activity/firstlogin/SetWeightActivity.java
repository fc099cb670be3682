/*
 * Second profile screen. It reads sex from the intent to choose the avatar, lets the user pick a
 * weight from 20 to 200 on a horizontal picker, and starts SetHeightActivity with weight and sex.
 * The previous button returns result 0, and a result of 3 from the next step is echoed before this
 * screen closes.
 */
package com.cymetro.mondeerscale.activity.firstlogin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.view.PickerView;

import java.util.ArrayList;

public class SetWeightActivity extends BaseActivity implements View.OnClickListener {
	private PickerView pickerView;
	ArrayList<String> values = new ArrayList<String>();
	private Button lastButton;
	private Button nextButton;
	private TextView weightText;
	/**
	 * The default of 50 matches the picker's starting entry and is what is sent if the picker is
	 * never moved.
	 */
	private int weight = 50;
	private int sex; // 0：表示男，1：表示女
	private ImageView avatarImage;

	private void initViews() {
		pickerView = (PickerView) findViewById(R.id.pickerView);
		weightText = (TextView) findViewById(R.id.weight_tv);
		weightText.setText(weight + "");
		lastButton = (Button) findViewById(R.id.last_btn);
		nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		avatarImage = (ImageView) findViewById(R.id.imageView_tupian);
		if (sex == 0) {
			avatarImage.setBackgroundResource(R.drawable.boy);
		} else {
			avatarImage.setBackgroundResource(R.drawable.grils);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("dev", "resultCode w=" + resultCode);
		// Result 3 from SetHeightActivity means the profile was saved, so this screen passes it up
		// and closes.
		if (resultCode == 3) {
			this.setResult(3);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_btn:
			this.setResult(0);
			finish();
			break;
		case R.id.next_btn:
			Intent intent = new Intent(this, SetHeightActivity.class);
			intent.putExtra("weight", weight);
			intent.putExtra("sex", sex);
			this.startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_weight);
		// Must be read before initViews, which picks the avatar from sex; without the extra it
		// falls back to 0, the boy image.
		sex = getIntent().getIntExtra("sex", 0);
		initViews();
		for (int i = 20; i <= 200; i++)
			values.add(i + "");
		// Position 30 of this list holds "50", the same value as the weight field's default.
		pickerView.setData(values, 30);
		pickerView.setIshorizontal(true);
		pickerView.setOnChangeListener(new PickerView.OnChangeListener() {
			@Override
			public void onChange(String key) {
				weightText.setText(key);
				// Keeps the field in step with the label so the next button sends what is shown.
				weight = Integer.parseInt(key.trim());
			}
		});
	}

}
