/*
 * Edits a reminder setting made of an on/off flag, a duration in minutes and a daily start and end
 * time. It keeps the setting as JSON in user profile key 5 and sends it to the scale over
 * Bluetooth as an IdleAlert. loadSettings fills the text views from the profile, or writes
 * defaults when nothing is stored, and refreshViews copies the values into the TimeRangeHelper.
 * Pressing the sava_space_layout view while connected runs sendSettings, which stores the new
 * JSON, remembers the previous one and sends the packet; onSyncFinished(false), also called on
 * timeout, puts the previous JSON back.
 */
package com.cymetro.mondeerscale.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.common.task.StringUtils2;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothListener;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.model.IdleAlert;
import com.cymetro.mondeerscale.httphessian.Http_FileUtils;
import com.cymetro.mondeerscale.util.DataCallback;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.TimeRangeHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpaceRemindFragment extends Fragment implements View.OnClickListener,BluetoothListener,DataCallback {

	private LoadingDialog2 loadingDialog;
	private View spaceLayout;
	TextView unsportTimeText;
	TextView startTimeText;
	TextView overTimeText;
	TimeRangeHelper unsportPicker;
	Button remindButton;
	/**
	 * Reminder on/off state; the button flips it and it is stored as 0/1 under "56".
	 */
	boolean enabled = true;

	/**
	 * Values parsed from the text views; totalMinutes is the duration mapped back through the
	 * picker's labels.
	 */
	int startHour = 0, startMinute = 0, overHour = 0, overMinute = 0,totalMinutes = 0;
	private Http_FileUtils httpUtils;
	private String statusText = "";
	/**
	 * Profile JSON as it was before the last saveSettings, used by onSyncFinished to roll back a
	 * failed send.
	 */
	private String savedJson;
	
	/**
	 * Maps a minute count to the duration label at index minutes / 15 - 1; for example, "30" gives
	 * index 1 and "20" gives index 0 by integer division. Out-of-range or unparsable input, such
	 * as "0" or "", falls back to index 1, so the option list must hold at least two entries.
	 */
	private String toUnsportLabel(String minutesText) {
		ArrayList<String> times = TimeRangeHelper.getTimeOptions();
		String timeLabel;
		try{
			int minutes = Integer.parseInt(minutesText);
			int optionIndex = minutes / 15 - 1;
			if (optionIndex >= 0 && optionIndex <= times.size() - 1) {
				timeLabel = times.get(optionIndex);
			} else {
				timeLabel = times.get(1);
			}
		}catch (Exception ex){
			timeLabel = times.get(1);
		}
		return timeLabel;
	}

	private void initViews(View view) {

		remindButton = (Button) view.findViewById(R.id.btn_start_remind);
		unsportTimeText = (TextView) view.findViewById(R.id.tv_unsport_time);
		startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
		overTimeText = (TextView) view.findViewById(R.id.tv_over_time);
		view.findViewById(R.id.rl_unsport_time).setOnClickListener(this);
		view.findViewById(R.id.rl_start_time).setOnClickListener(this);
		view.findViewById(R.id.rl_over_time).setOnClickListener(this);
		view.findViewById(R.id.btn_start_remind).setOnClickListener(this);

		spaceLayout = ViewUtils.findView(view, R.id.sava_space_layout);
	    spaceLayout.setOnClickListener(this);

	}
	
	private boolean intToBoolean(int i) {
		return i != 0;
	}

	private int boolToInt(boolean b) {
		return b ? 1 : 0;
	}
	
	/**
	 * Pushes the loaded values into the picker helper, which buildPacket and the time pickers read
	 * later; it must run after loadSettings.
	 */
	private void refreshViews() {
		if (enabled) {
			remindButton.setBackgroundResource(R.drawable.open_icon);
		} else {
			remindButton.setBackgroundResource(R.drawable.close_icon);
		}

		unsportPicker.setSelectedDuration(totalMinutes);
		unsportPicker.setStartHour(startHour);
		unsportPicker.setStartMinute(startMinute);
		unsportPicker.setEndHour(overHour);
		unsportPicker.setEndMinute(overMinute);

	}

	/**
	 * Start and end times come from the picker, not from the fields, so times chosen in the picker
	 * dialogs are used directly. Each value is narrowed to a byte, keeping its low eight bits.
	 */
	private IdleAlert buildPacket(){
		// 转换保存的要求
		int positive = enabled ? 1 : 0;
		int duration = totalMinutes;
		int startH = unsportPicker.getStartHour();
		int startM = unsportPicker.getStartMinute();
		int endH = unsportPicker.getEndHour();
		int endM = unsportPicker.getEndMinute();
		return new IdleAlert((byte) positive, (byte) duration, (byte) startH, (byte) startM, (byte) endH,(byte) endM);
	}
	
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

	/**
	 * Any data result triggers a full save and send.
	 */
	@Override
	public void onDataResult(int notifyCode, Object... params) {
		sendSettings();
	}

	@Override
	public void handleMessage(Message msg) {
	}

	public void setSpaceLayoutVisible(boolean visible) {
		spaceLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Order matters: saveSettings writes the profile and keeps the old JSON before the packet goes
	 * out, so a later failure can restore it.
	 */
	public void sendSettings() {
		loadingDialog.showWithTimeout(30);
		saveSettings();
		IdleAlert packet = buildPacket();
		BleManager.getInstance().getCommandSender().sendIdleAlert(packet);
	}

	/**
	 * The toast appears only for a success while the dialog is still showing. On failure the
	 * previous JSON is written back to key 5 and the sava_space_layout view is shown again; if
	 * there was no previous JSON, the new value remains.
	 */
	public void onSyncFinished(boolean success) {
		if (loadingDialog.isShowing() && success) {
			Toast.makeText(getActivity(), getString(R.string.wanka_161),
					Toast.LENGTH_SHORT).show();
		}
		loadingDialog.dismiss();
		if (success) {
			setSpaceLayoutVisible(false);
		} else {
			if (!TextUtils.isEmpty(savedJson)) {
				setSpaceLayoutVisible(true);
				App.getInstance().getUserProfile().putValue(5, savedJson);
			}
		}
	}

	public void saveSettings() {
		System.out.println(getString(R.string.wanka_163) + enabled);
		// The duration label is converted back to minutes through the picker.
		String selectedTime = unsportTimeText.getText().toString();

		totalMinutes = unsportPicker.getMinutesFor(selectedTime);
		String startTime = startTimeText.getText().toString();
		{
			// The time text must have the form "H:M"; without a colon, values[1] throws.
			String[] values = startTime.split(":");
			for (int i = 0; i < values.length; i++) {
				startHour = Integer.parseInt(values[0]);
				startMinute = Integer.parseInt(values[1]);
			}
		}
		String overTime = overTimeText.getText().toString();
		{
			String[] values = overTime.split(":");
			for (int i = 0; i < values.length; i++) {
				overHour = Integer.parseInt(values[0]);
				overMinute = Integer.parseInt(values[1]);
			}
		}
		System.out.println("sh" + startHour + "sm" + startMinute + "et"
				+ overHour + "em" + overMinute + "totalMin" + totalMinutes
				+ getString(R.string.wanka_164) + enabled);
		JSONObject sportRemindJson = new JSONObject();
		try {
			sportRemindJson.put("54", overHour);
			sportRemindJson.put("55", overMinute);
			sportRemindJson.put("52", startHour);
			sportRemindJson.put("53", startMinute);
			sportRemindJson.put("56", boolToInt(enabled));
			sportRemindJson.put("51", totalMinutes);

		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Reads the old value before overwriting it so onSyncFinished can roll back.
        savedJson = App.getInstance().getUserProfile().getValue(5);
        App.getInstance().getUserProfile().putValue(5, sportRemindJson.toString());
	}
	
    public boolean isSpaceLayoutShown() {
        return spaceLayout.getVisibility() == View.VISIBLE;
    }

	/**
	 * Missing, blank or "{}" data yields enabled, 30 minutes, 08:00 to 18:00, and those defaults
	 * are written to key 5 at once. A JSONException in stored data keeps the earlier field and
	 * text values and leaves durationText empty, which toUnsportLabel turns into option index 1.
	 */
	public void loadSettings() {
		String sportRemindString = App.getInstance().getUserProfile().getValue(5);

		String durationText = "";
		if (sportRemindString == null || sportRemindString.trim().equals("")|| sportRemindString.equals("{}")) {
			enabled = true;
			durationText = "30";
			startTimeText.setText("08:00");
			overTimeText.setText("18:00");

			JSONObject defaultJson = new JSONObject();
			try {
				defaultJson.put("54", 18);
				defaultJson.put("55", 0);
				defaultJson.put("52", 8);
				defaultJson.put("53", 0);
				defaultJson.put("56", boolToInt(true));
				defaultJson.put("51", 30);
			} catch (JSONException e) {
				e.printStackTrace();
			}

            App.getInstance().getUserProfile().putValue(5, defaultJson.toString());
		} else {
			try {
				JSONObject sportRemindJson = new JSONObject(sportRemindString);

				enabled = intToBoolean(sportRemindJson.getInt("56"));
				durationText = "" + sportRemindJson.getInt("51");
				startTimeText.setText(StringUtils2.toTwoDigits(sportRemindJson.getInt("52"))+ ":"+ StringUtils2.toTwoDigits(sportRemindJson.getInt("53")));
				overTimeText.setText(StringUtils2.toTwoDigits(sportRemindJson.getInt("54"))+ ":"+ StringUtils2.toTwoDigits(sportRemindJson.getInt("55")));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Fields are then reparsed from the labels, so a stored duration snaps to the option it
		// maps to.
		unsportTimeText.setText(toUnsportLabel(durationText));

		String selectedTime = unsportTimeText.getText().toString();

		totalMinutes = unsportPicker.getMinutesFor(selectedTime);
		String startTime = startTimeText.getText().toString();
		{
			String[] values = startTime.split(":");
			for (int i = 0; i < values.length; i++) {
				startHour = Integer.parseInt(values[0]);
				startMinute = Integer.parseInt(values[1]);
			}
		}
		String overTime = overTimeText.getText().toString();
		{
			String[] values = overTime.split(":");
			for (int i = 0; i < values.length; i++) {
				overHour = Integer.parseInt(values[0]);
				overMinute = Integer.parseInt(values[1]);
			}
		}
		System.out.println("sh" + startHour + "sm" + startMinute + "et"
				+ overHour + "em" + overMinute + "totalMin" + totalMinutes
				+ getString(R.string.wanka_164) + enabled);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_remind:
			setSpaceLayoutVisible(true);
			if (enabled) {
				remindButton.setBackgroundResource(R.drawable.close_icon);
			} else {
				remindButton.setBackgroundResource(R.drawable.open_icon);
			}
			// Only the local flag and icon change here; nothing is saved until the
			// sava_space_layout view, shown above, is pressed.
			enabled = !enabled; // flip
			break;
		case R.id.rl_unsport_time:
			{
				unsportPicker.showDurationPicker(getActivity(), unsportTimeText, overTimeText);
				break;
			}
		case R.id.rl_start_time:
			{
				// Passes the current end time as minutes since midnight, for example 18:30 gives
				// 1110, together with the duration in minutes.
				int endMinutes = unsportPicker.getEndHour() * 60 + unsportPicker.getEndMinute();
				String selectedStartTime = startTimeText.getText().toString().trim();
				String duration = unsportTimeText.getText().toString();
				unsportPicker.showStartTimePicker(getActivity(), startTimeText, endMinutes,
						selectedStartTime, unsportPicker.getMinutesFor(duration));
			}
			break;
		case R.id.rl_over_time:
			{
				// The end picker gets the start time the same way; for example, 08:15 gives 495.
				int startMinutes = unsportPicker.getStartHour() * 60 + unsportPicker.getStartMinute();
				String selectedOverTime = overTimeText.getText().toString().trim();
				String duration = unsportTimeText.getText().toString();
				unsportPicker.showEndTimePicker(getActivity(), overTimeText, startMinutes,
						selectedOverTime, unsportPicker.getMinutesFor(duration));
			}
			break;
		case R.id.sava_space_layout:
			// Sending needs a live Bluetooth link; otherwise only a toast is shown.
			boolean isConnected = BluetoothManager.getInstance(1).isConnected();
			if (isConnected) {
				sendSettings();
			} else {
				Toast.makeText(getActivity(), getString(R.string.wanka_160), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_space_remind, container,
				false);
		Log.d("mira", "UserSpaceRemindFragment.create");

		// Created first because loadSettings and refreshViews both use it.
		unsportPicker = new TimeRangeHelper((ClockAndSpaceActivity) getActivity(), this);

		httpUtils = new Http_FileUtils(this);


		loadingDialog = new LoadingDialog2(this.getActivity(), true, getString(R.string.wanka_158), new LoadingDialog2.LoadingDialogListener() {
            @Override
            public void onTimeout() {
                if (SpaceRemindFragment.this.loadingDialog.isShowing()) {
                    Toast.makeText(SpaceRemindFragment.this.getActivity(), getString(R.string.wanka_162), Toast.LENGTH_SHORT).show();
                }
                // A timeout is treated as a failed send, so the previous settings are restored.
                SpaceRemindFragment.this.onSyncFinished(false);
            }

            @Override
            public void onCancel(LoadingDialog2 dialog) {
            }
        });

		// initViews must run before loadSettings, which writes into the text views that initViews
		// finds.
		initViews(view);

		loadSettings();
		refreshViews();
		return view;
	}

}
