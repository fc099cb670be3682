/*
 * First of the profile screens. Tapping the girl or boy picture recolours all four labels and
 * swaps both images to show the choice. The next button carries the choice to SetWeightActivity.
 * Back is disabled, so this screen closes only when a later step returns result 3, which it passes
 * on to its own caller.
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

public class SetSexActivity extends BaseActivity implements View.OnClickListener {
	private ImageView girlImage;
	private ImageView boyImage;
	private Button nextButton;
	private TextView girlText1, girlText2, boyText1, boyText2;
	/**
	 * Defaults to 1, so pressing next without tapping either picture sends girl.
	 */
	private int sex = 1; // 0：表示男，1：表示女

	private void initViews() {
		girlImage = (ImageView) findViewById(R.id.grils_imageVIew);
		boyImage = (ImageView) findViewById(R.id.boy_imageVIew);
		nextButton = (Button) findViewById(R.id.next_btn);
		girlImage.setOnClickListener(this);
		boyImage.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		girlText1 = (TextView) findViewById(R.id.grils_text1);
		girlText2 = (TextView) findViewById(R.id.grils_text2);
		boyText1 = (TextView) findViewById(R.id.boy_textView1);
		boyText2 = (TextView) findViewById(R.id.boy_textView2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("dev", "resultCode  sex=" + resultCode);
		// Result 3 arrives from SetWeightActivity once the last step has saved; repeating it lets
		// whoever started this screen see it too.
		if (resultCode == 3) {
			this.setResult(3);
			finish();
		}
	}

	/**
	 * Left empty so the back key does nothing and the user stays on this step.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grils_imageVIew:
			// Each branch repaints all four labels and both images, so the screen shows exactly
			// one side selected whatever the tap order.
			girlText1.setTextColor(getResources().getColor(R.color.new_blue));
			girlText2.setTextColor(getResources().getColor(R.color.new_blue));
			boyText1.setTextColor(getResources().getColor(
					R.color.text_frist1));
			boyText2.setTextColor(getResources().getColor(
					R.color.text_frist2));
			girlImage.setBackgroundResource(R.drawable.grils_select2);
			boyImage.setBackgroundResource(R.drawable.boy_unselect1);
			sex = 1;
			break;

		case R.id.boy_imageVIew:
			// 0 means boy, the same value the later screens test when choosing avatars.
			sex = 0;
			boyText1.setTextColor(getResources().getColor(R.color.new_blue));
			boyText2.setTextColor(getResources().getColor(R.color.new_blue));
			girlText1.setTextColor(getResources().getColor(
					R.color.text_frist1));
			girlText2.setTextColor(getResources().getColor(
					R.color.text_frist2));
			girlImage.setBackgroundResource(R.drawable.grils_unselect1);
			boyImage.setBackgroundResource(R.drawable.boy_select2);

			break;

		case R.id.next_btn:
			Intent intent = new Intent(this, SetWeightActivity.class);
			intent.putExtra("sex", sex);
			// Only sex is passed here; weight, height and age are collected by the later screens.
			this.startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sex);
		initViews();
	}

}
