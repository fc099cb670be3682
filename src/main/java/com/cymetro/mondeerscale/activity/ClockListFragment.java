/*
 * Shows the user's alarm clocks in a list, lets the user add or edit them through
 * UserAddNewClockActivity, and sends the enabled ones to the scale over Bluetooth. The clocks live
 * in one list that the adapter also holds. loadClocks fills that list from user profile key 4, and
 * every edit goes through persistClocks, which writes JSON only to SettingsStore and shows the
 * sava_clock_layout view. Pressing that view while connected calls syncToDevice, and
 * onSyncFinished(true) copies the SettingsStore JSON into profile key 4 and reloads, so the
 * profile changes only after a successful sync. The host activity must be a ClockAndSpaceActivity,
 * since several methods cast to it.
 */
package com.cymetro.mondeerscale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.adapter.ClockAdapter;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothListener;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.model.ClockEntity;
import com.cymetro.mondeerscale.model.ControlFlags;
import com.cymetro.mondeerscale.httphessian.Http_FileUtils;
import com.cymetro.mondeerscale.util.ByteUtil;
import com.cymetro.mondeerscale.util.DataCallback;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockListFragment extends Fragment implements View.OnClickListener,BluetoothListener,DataCallback {

	private RelativeLayout addClockLayout;
	private LinearLayout saveClockLayout;
	private ListView clockListView;
	private LoadingDialog2 loadingDialog;
	/**
	 * Single list instance shared with ClockAdapter; loadClocks clears and refills it rather than
	 * replacing it, so the adapter keeps seeing the same data. It is created in onCreateView.
	 */
	private List<ClockEntity> clocks;
	private View topLine;
	private ClockAdapter clockAdapter;
	/**
	 * Clock being edited, set in onClockSelected and read back when request code 2 returns.
	 */
	private ClockEntity selectedClock;
	/**
	 * Timestamp the selected clock had before onClockSelected overwrote it with the current time;
	 * it is restored if the edit is not accepted.
	 */
	private long selectedClockTimestamp;
	private Http_FileUtils httpUtils;
	private String statusText = "";
	/**
	 * Reused buffer: buildAlarms clears and refills it on each call and returns this same
	 * instance.
	 */
	private List<ControlFlags> alarms = new ArrayList<ControlFlags>();

	private void initViews(View view) {
		topLine = (View) view.findViewById(R.id.top_line_view);
		clockListView = (ListView) view.findViewById(R.id.lv_my_clock);
		this.saveClockLayout = (LinearLayout) view
				.findViewById(R.id.sava_clock_layout);
		this.saveClockLayout.setOnClickListener(this);

		// Hides the divider when the host reports no connection; loadClocks may show it again when
		// stored clocks exist.
		if (!((ClockAndSpaceActivity) getActivity()).isConnected()) {
			topLine.setVisibility(View.GONE);
		}
	}

	private void sendAlarms(List<ControlFlags> alarmList) {
		Log.d("mira", "alarmList=" + alarmList.size());
		BleManager.getInstance().getCommandSender().sendAlarms(alarmList);
	}

	private int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * Turns each clock whose switch state is 1 into a ControlFlags of day byte, hour and minute,
	 * and skips disabled clocks. A clock with no day selected gets the fixed day byte 0x7F;
	 * otherwise the seven day flags plus a trailing true are packed by ByteUtil.packBits. Hour and
	 * minute are narrowed to bytes.
	 */
	private List<ControlFlags> buildAlarms() {
		alarms.clear();
		for (int i = 0; i < clocks.size(); i++) {
			if (clocks.get(i).getSwitchState() == 1) {
				boolean[] weekdays = clocks.get(i).getWeekdays();
				byte week;
				if (!weekdays[0] && !weekdays[1] && !weekdays[2]&& !weekdays[3] && !weekdays[4] && !weekdays[5] && !weekdays[6]) {
					week = 0x7F;
				} else {
					week = ByteUtil.packBits(new boolean[] {weekdays[0], weekdays[1],weekdays[2], weekdays[3], weekdays[4],weekdays[5], weekdays[6], true });
				}
				ControlFlags control = new ControlFlags(week,(byte) clocks.get(i).getHour(), (byte) clocks.get(i).getMinute());
				alarms.add(control);
			}
		}
		// With no enabled clocks a single all-zero entry is sent, so the device always receives at
		// least one alarm; for example, two clocks that are both switched off yield one entry (0,
		// 0, 0).
		if (alarms.size() == 0) {
			ControlFlags control = new ControlFlags((byte) 0,(byte) 0, (byte) 0);
			alarms.add(control);
		}
		return alarms;
	}
	
	/**
	 * The loading dialog gets a timeout of 30 before sending and is closed by onSyncFinished or by
	 * its onTimeout listener. loadingDialog is created in onCreateView, so this must not run
	 * earlier.
	 */
	public void syncToDevice() {
		loadingDialog.showWithTimeout(30);

		sendAlarms(buildAlarms());
		if (SettingsStore.getInstance().getLoginUserId().equals(App.DEFAULT_USER_ID)) {
		}
	}
	
	/**
	 * Applies the result of UserAddNewClockActivity. Request code 1 with result 1 appends a new
	 * clock. Request code 2 with result 1 overwrites the selected clock's days, time and
	 * timestamp. Request code 2 with any other result puts back the timestamp saved in
	 * onClockSelected.
	 */
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 接收UserAddNewClockActivity返回的闹钟数据
		// 添加
		if (requestCode == 1 && resultCode == 1) {
			int hour = data.getIntExtra("hour", 0);
			int minute = data.getIntExtra("minute", 0);
			boolean[] weeks = data.getBooleanArrayExtra("weeksChoosed");
			Log.d("tomas", "创建闹钟：星期 " + weeks[0] + weeks[1] + weeks[2] + weeks[3]
					+ weeks[4] + weeks[5] + weeks[6]);
			long createTime = data.getLongExtra("createTime", 0);
			// New clocks start with switch state 1, so they are included in the next sync.
			ClockEntity newClock = new ClockEntity(hour, minute, weeks, 1, createTime);

			clocks.add(newClock);
			persistClocks();
			this.clockAdapter.notifyDataSetChanged();

		// 修改
		} else if (requestCode == 2 && resultCode == 1) {
			int hour = data.getIntExtra("hour", 0);
			int minute = data.getIntExtra("minute", 0);
			boolean[] weeks = data.getBooleanArrayExtra("weeksChoosed");
			long createTime = data.getLongExtra("createTime", 0);
			if (selectedClock != null) {

				selectedClock.setWeekdays(weeks);
				selectedClock.setHour(hour);
				selectedClock.setMinute(minute);
				selectedClock.setTimestamp(createTime);

				clockAdapter.notifyDataSetChanged();
			}
			// Runs even when selectedClock is null, so an accepted edit always marks the list as
			// changed.
			persistClocks();
		} else if (requestCode == 2 && selectedClock != null) {
			// Edit not accepted: undo the timestamp change made in onClockSelected so the clock
			// keeps its earlier timestamp.
			selectedClock.setTimestamp(selectedClockTimestamp);
		}
	}
	@Override
	public void onDataResult(int notifyCode, Object... params) {
		
	}

	@Override
	public void handleMessage(Message msg) {
		msg.toString();
	}

	 /**
	  * Called with the result of the alarm sync. The toast appears only while the dialog is still
	  * showing, that is, when onTimeout has not already dismissed it. On success the pending JSON
	  * in SettingsStore becomes the stored profile value and the list is rebuilt from it; on
	  * failure the pending JSON and the sava_clock_layout view are left as they are.
	  */
	 public void onSyncFinished(boolean success) {
		 if (loadingDialog.isShowing()) {
			 Toast.makeText(getActivity(),getString(R.string.wanka_161), Toast.LENGTH_SHORT).show();
		 }
		 loadingDialog.dismiss();

		 if (success) {
			App.getInstance().getUserProfile().putValue(4,SettingsStore.getInstance().getOldClock());
			loadClocks();
			clockAdapter.notifyDataSetChanged();
			setSaveLayoutVisible(false);
		 }
	 }

	 /**
	  * Same limit and launch as the add branch of onClick: with five or more clocks it refuses,
	  * while with four a fifth may still be added. Request code 1 routes the result to the add
	  * branch of handleActivityResult.
	  */
	 void openAddClock() {
		 if (clocks.size() > 4) {
			Toast.makeText((ClockAndSpaceActivity) getActivity(),R.string.max_clock_size, Toast.LENGTH_SHORT).show();
		 } else {
			Intent clockIntent = new Intent();
			clockIntent.setClass((ClockAndSpaceActivity) getActivity(),UserAddNewClockActivity.class);
			clockIntent.putExtra("clocks", (Serializable) clocks);
			((ClockAndSpaceActivity) getActivity()).startActivityForResult(clockIntent, 1);
		 }

	 }

	 public void setSaveLayoutVisible(boolean visible) {
		 this.saveClockLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	 }

	 /**
	  * Records an edit locally. It shows the sava_clock_layout view, sets the divider by list
	  * size, and serializes every clock into a JSON array stored in SettingsStore as the pending
	  * value. Profile key 4 is not written here; that happens in onSyncFinished.
	  */
	 public void persistClocks() {
		 setSaveLayoutVisible(true);

		 Log.d("mira", "clocks=" + clocks.size());

		 if (clocks.size() == 0) {
			setTopLineVisible(false);
		 } else {
			setTopLineVisible(true);
		 }
			
		JSONArray clockArray = new JSONArray();
		JSONObject clockJson = null;

		for (ClockEntity clock : clocks) {
			try {
				clockJson = new JSONObject();
				// Keys: "41" hour, "42" minute, "43" seven 0/1 day flags, "44" switch state, "45"
				// timestamp.
				clockJson.put("42", clock.getMinute());
				clockJson.put("44", clock.getSwitchState());
				clockJson.put("41", clock.getHour());

				JSONArray weekDay = new JSONArray();
				weekDay.put(boolToInt(clock.getWeekdays()[0]));
				weekDay.put(boolToInt(clock.getWeekdays()[1]));
				weekDay.put(boolToInt(clock.getWeekdays()[2]));
				weekDay.put(boolToInt(clock.getWeekdays()[3]));
				weekDay.put(boolToInt(clock.getWeekdays()[4]));
				weekDay.put(boolToInt(clock.getWeekdays()[5]));
				weekDay.put(boolToInt(clock.getWeekdays()[6]));
				
				clockJson.put("43", weekDay);
				clockJson.put("45", clock.getTimestamp());
				 // 单次闹钟：状态按创建时间重新计算
				 if (clock.getSwitchState() == 1 && ClockEntity.isNoRepeat(clock.getWeekdays())) {
					 // For an enabled clock with no repeat days, "44" is replaced by
					 // ClockEntity.computeAlarmState from its timestamp, hour and minute, so the
					 // stored state may differ from getSwitchState.
					 clockJson.put("44", ClockEntity.computeAlarmState(clock.getTimestamp(), clock.getHour(),clock.getMinute()));
					 Log.d("tomas", "单次闹钟：getSwitchState()"+ClockEntity.computeAlarmState(clock.getTimestamp(), clock.getHour(),clock.getMinute()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The object is appended even if a put threw, so the array keeps one entry per clock.
			clockArray.put(clockJson);
			Log.d("tomas", "UserMyClockFragment === "+clock.getSwitchState());
		}
		App.getInstance().getUserProfile().getValue(4);
		Log.d("mira", "闹钟：：：：" + clockArray.toString());
		SettingsStore.getInstance().setOldClock(clockArray.toString());
	 }

	 public void setTopLineVisible(boolean visible) {
		 if (topLine != null) {
			topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
		 }
	 }

	 /**
	  * Rebuilds clocks from profile key 4 and copies the same string into SettingsStore, so the
	  * pending and stored JSON start equal. Null, empty or "{}" leave the list empty and the
	  * divider unchanged.
	  */
	 public void loadClocks() {
		 String result = App.getInstance().getUserProfile().getValue(4);
		 System.out.println("getString------------" + result);
		 SettingsStore.getInstance().setOldClock(result);
		 Log.i("mira", "result=" + result);
		 clocks.clear();
		 if (result != null && !result.equals("") && !result.equals("{}")) {
			try {
				JSONArray storedClocks = new JSONArray(result);

				JSONObject clockJson = null;
				for (int i = 0; i < storedClocks.length(); i++) {
				    // fromJson may return null, and such entries are skipped; a JSONException ends
				    // parsing and keeps the clocks read so far.
				    ClockEntity clock = ClockEntity.fromJson((JSONObject)storedClocks.get(i));
					clockJson = storedClocks.getJSONObject(i);
					if(clock!=null){
					   clocks.add(clock);
					}
					Log.d("mira", "闹钟=======：" + clockJson.toString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (clocks.size() == 0) {
				setTopLineVisible(false);
			} else {
				setTopLineVisible(true);
			}
		 }
	}
	
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
	
	/**
	 * The view is shown by persistClocks and hidden by a successful sync, so this reports edits
	 * not yet sent to the device.
	 */
	public boolean isSaveLayoutShown() {
		return saveClockLayout.getVisibility() == View.VISIBLE;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_clock:
			if (clocks.size() > 4) {
				Toast.makeText((ClockAndSpaceActivity) getActivity(),
						R.string.max_clock_size, Toast.LENGTH_SHORT).show();
			} else {
				Intent clockIntent = new Intent();
				clockIntent.setClass((ClockAndSpaceActivity) getActivity(),
						UserAddNewClockActivity.class);
				clockIntent.putExtra("clocks", (Serializable) clocks);
				((ClockAndSpaceActivity) getActivity()).startActivityForResult(
						clockIntent, 1);
			}
			break;
		case R.id.sava_clock_layout:
			// Syncing needs a live Bluetooth link; otherwise only a toast is shown and the pending
			// edits stay in SettingsStore.
			boolean isConnected = BluetoothManager.getInstance(1).isConnected();
			if (isConnected) {
				syncToDevice();
			} else {
				Toast.makeText(getActivity(), getString(R.string.wanka_160),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_add_new_clock, container,
				false);

		addClockLayout = (RelativeLayout) view.findViewById(R.id.rl_add_clock);
		addClockLayout.setOnClickListener(this);

		Log.d("mira", "UserMyClockFragment.create");

		httpUtils = new Http_FileUtils(this);

		// The list must exist before loadClocks fills it and before the adapter is built around
		// it.
		clocks = new ArrayList<ClockEntity>();

		// initViews runs before loadClocks so the divider view is found before loadClocks toggles
		// it.
		initViews(view);

		loadClocks();
		clockAdapter = new ClockAdapter(inflater, clocks, getActivity(), this,
				((ClockAndSpaceActivity) getActivity()).isConnected());
		clockListView.setAdapter(clockAdapter);
		clockAdapter.setListener(new ClockAdapter.ClockAdapterListener() {
			@Override
			public void onClockSelected(ClockEntity clockEntity) {
				selectedClock = clockEntity;

				Intent clockIntent = new Intent();
				clockIntent.setClass((ClockAndSpaceActivity) getActivity(),UserAddNewClockActivity.class);
				clockIntent.putExtra("clocks", (Serializable) clocks);
				clockIntent.putExtra("curClocks", clockEntity);
				// Keeps the old timestamp and then stamps the clock with the current time during
				// editing; handleActivityResult either replaces it with the editor's createTime or
				// restores this saved value.
				selectedClockTimestamp = selectedClock.getTimestamp();
				selectedClock.setTimestamp(DateTimeUtils.nowMillis());
				((ClockAndSpaceActivity) getActivity()).startActivityForResult(clockIntent, 2);
			}
		});
		
        // Created last, so syncToDevice must not run before onCreateView finishes. On timeout it
        // shows a toast if the dialog is still visible, then dismisses it, and leaves the pending
        // clocks untouched.
        loadingDialog = new LoadingDialog2(this.getActivity(), true,getString(R.string.wanka_158), new LoadingDialog2.LoadingDialogListener() {
            @Override
            public void onTimeout() {
                if (ClockListFragment.this.loadingDialog.isShowing()) {
                    Toast.makeText(ClockListFragment.this.getActivity(), getString(R.string.wanka_159), Toast.LENGTH_SHORT).show();
                }
                ClockListFragment.this.loadingDialog.dismiss();
            }

            @Override
            public void onCancel(LoadingDialog2 dialog) {
            }
        });

		return view;
	}



	@Override
	public void onResume() {
		super.onResume();
	}
}
