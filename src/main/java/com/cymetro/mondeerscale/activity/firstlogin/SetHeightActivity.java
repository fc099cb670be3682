/*
 * Third of the four profile screens. It reads sex and weight from its starting intent and lets the
 * user pick a height from 40 to 250 on a vertical picker. It then passes all three values on to
 * SetYoungActivity. The previous button returns result 0, and a result of 3 from the next step is
 * echoed so each earlier screen closes in turn.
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

public class SetHeightActivity extends BaseActivity implements View.OnClickListener {
	private PickerView pickerView;
	ArrayList<String> values = new ArrayList<String>();
	private Button lastButton;
	private Button nextButton;
	private TextView heightText;
	/**
	 * Starts at 170 to match the picker's starting entry and is changed only by the picker
	 * listener.
	 */
	private int height = 170;
	private int sex; // 0：表示男，1：表示女
	private int weight;
	private ImageView avatarImage;

	private void initViews() {
		pickerView = (PickerView) findViewById(R.id.pickerView);
		heightText = (TextView) findViewById(R.id.height_tv);
		heightText.setText(height + "");
		lastButton = (Button) findViewById(R.id.last_btn);
		nextButton = (Button) findViewById(R.id.next_btn);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		avatarImage = (ImageView) findViewById(R.id.imageView_tupian);
		// sex is read from the intent in onCreate before this runs; any value other than 0 shows
		// the girl image.
		if (sex == 0) {
			avatarImage.setBackgroundResource(R.drawable.boy);
		} else {
			avatarImage.setBackgroundResource(R.drawable.grils);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("dev", "resultCode  h=" + resultCode);
		// 3 means the profile was saved further down the chain, so echoing it and finishing
		// unwinds this screen too.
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
			Intent intent = new Intent(this, SetYoungActivity.class);
			intent.putExtra("weight", weight);
			intent.putExtra("sex", sex);
			// Height is the last value picked, or 170 if the picker was never moved.
			intent.putExtra("height", height);
			this.startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_height);
		sex = getIntent().getIntExtra("sex", 0);
		weight = getIntent().getIntExtra("weight", 50);
		initViews();
		for (int i = 40; i <= 250; i++)
			values.add(i + "");
		// Position 130 of this list holds "170", the same value as the height field's default.
		pickerView.setData(values, 130);
		pickerView.setIshorizontal(false);
		pickerView.setOnChangeListener(new PickerView.OnChangeListener() {
			@Override
			public void onChange(String key) {
				heightText.setText(key);
				// Expects key to be a whole number like those in values, because parseInt throws
				// NumberFormatException otherwise.
				height = Integer.parseInt(key.trim());
			}
		});
	}

}
