/*
 * Shows a health advice dialog for one body-fat record. Weight, BMI and body fat are each mapped
 * to a color and a level label, and the dialog shows the healthy icon only when all three fall on
 * the normal color. show reuses a dialog already added under its tag and refreshes its content;
 * otherwise it adds a new one. The record travels in the arguments and in the saved state under
 * "BodyFat".
 */
package com.cymetro.mondeerscale.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.util.DbArrayUtils;
import com.cymetro.mondeerscale.util.RangeMapper;
import com.cymetro.mondeerscale.util.SpanTextUtils;
import com.cymetro.mondeerscale.view.ScaleView;
import com.cymetro.mondeerscale.activity.analysis.bluetooth.AnalysisTables;

public class HealthSuggestDialog extends DialogFragment implements View.OnClickListener {
	private BodyFatRecord bodyFat;

	private ImageView typeIcon;
	private TextView contentText;

	/**
	 * Colors and labels come from RangeMapper lookups. Weight and body fat use thresholds from
	 * AnalysisTables with three colors and three labels, while BMI uses the six
	 * ScaleView.levelRanges slots, mapped low, low, normal, high, high, high. It writes to
	 * typeIcon and contentText, so it needs onCreateView to have found them.
	 */
	private void updateSuggestion(BodyFatRecord model) {
		this.bodyFat = model;

		Double[] weightRanges = ScaleView.levelRanges;
		Double[] weightThresholds = DbArrayUtils.toDoubleArray(AnalysisTables.weightRange());
		Double[] bfThresholds = DbArrayUtils.toDoubleArray(AnalysisTables.fatRange());

		// Drops the alpha byte and formats the rest as six hex digits for the HTML string; for
		// example, 0xFF4CAF50 becomes "#4CAF50".
		String lightGreen = String.format("#%1$06X", getResources().getColor(R.color.weight_low) & 0x00FFFFFF);
		String green = String.format("#%1$06X", getResources().getColor(R.color.weight_normal) & 0x00FFFFFF);
		String orange = String.format("#%1$06X", getResources().getColor(R.color.weight_height) & 0x00FFFFFF);

		String[] colors = new String[] { lightGreen, green, orange };
		Integer[] colorTypes = new Integer[]{R.string.low, R.string.normal, R.string.height};

		RangeMapper<Integer> mapperWeightText = new RangeMapper<Integer>(weightRanges, new Integer[]{
				R.string.weight_low, R.string.weight_low, R.string.weight_normal_2,
				R.string.weight_height_1, R.string.weight_height_2, R.string.weight_height_3
		});

		RangeMapper<String> mapperWeightColor = new RangeMapper<String>(weightRanges, new String[] {
				colors[0], colors[0], colors[1], colors[2], colors[2], colors[2]
		});

		// weight
		RangeMapper<String> mapperWeight = new RangeMapper<String>(weightThresholds, colors);
		RangeMapper<Integer> mapperWeightColorTypeText = new RangeMapper<Integer>(weightThresholds, colorTypes);
		String weightColor = mapperWeight.map(Double.valueOf(bodyFat.getWeight()));

		// BMI
		String bmiColor = mapperWeightColor.map(Double.valueOf(bodyFat.getBmi()));

		// BF
		RangeMapper<String> mapperBF = new RangeMapper<String>(bfThresholds, colors);
		RangeMapper<Integer> mapperBfColorText = new RangeMapper<Integer>(bfThresholds, colorTypes);
		String bfColor = mapperBF.map(Double.valueOf(bodyFat.getBodyFat()));

		boolean isNormal = false;

		// Normal means all three metrics map to the normal color string; any low or high one
		// switches to the unhealthy icon and the closing text for that case.
		if (weightColor.equals(green) && bmiColor.equals(green) && bfColor.equals(green)) {
			isNormal = true;
		} else {
			isNormal = false;
		}
		typeIcon.setImageResource(isNormal ? R.drawable.report_health : R.drawable.report_unhealth);

		CharSequence adviceText = SpanTextUtils.fromHtmlFormat(R.string.health_suggest_all,
				weightColor, getString(mapperWeightColorTypeText.map(Double.valueOf(bodyFat.getWeight()))),
				bmiColor, getString(mapperWeightText.map(Double.valueOf(bodyFat.getBmi()))),
				bfColor, getString(mapperBfColorText.map(Double.valueOf(bodyFat.getBodyFat()))),
				getString(isNormal ? R.string.health_suggest_end_good : R.string.health_suggest_end_bad)
		);

		contentText.setText(adviceText);
	}

	public static HealthSuggestDialog newInstance(BodyFatRecord bodyFat) {
		HealthSuggestDialog dialog = new HealthSuggestDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("BodyFat", bodyFat);
		dialog.setArguments(bundle);
		return dialog;
	}

	public static void show(FragmentManager manager, BodyFatRecord model) {
		// A dialog already added under this tag is refreshed in place instead of adding a second
		// one; commitAllowingStateLoss lets the add go through even after the host has saved its
		// state.
		HealthSuggestDialog fragment = (HealthSuggestDialog) manager.findFragmentByTag("HealthSuggestDialogFragment");

		if (fragment != null && fragment.isAdded()) {
			fragment.updateSuggestion(model);
		} else {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(newInstance(model), "HealthSuggestDialogFragment");
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit:
			dismissAllowingStateLoss();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			bodyFat = (BodyFatRecord) getArguments().getSerializable("BodyFat");
		}
		// Saved state wins over the arguments, because updateSuggestion may have replaced the
		// record after creation and onSaveInstanceState stores the latest one.
		if (savedInstanceState != null) {
			bodyFat = (BodyFatRecord) savedInstanceState.getSerializable("BodyFat");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.DialogThemeBright);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.dialog_adviceonhealth, container, false);
		typeIcon = (ImageView) layout.findViewById(R.id.iv_type_icon);
		contentText = (TextView) layout.findViewById(R.id.tv_content);

		layout.findViewById(R.id.iv_exit).setOnClickListener(this);

		// Runs after the views are found, since updateSuggestion writes to them.
		updateSuggestion(bodyFat);

		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("BodyFat", bodyFat);
	}
}
