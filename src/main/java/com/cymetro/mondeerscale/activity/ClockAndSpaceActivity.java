/*
 * Hosts two tabbed fragments, a clock list and a space reminder list, in one container, and lays a
 * cover over them while the Bluetooth scale is not connected. onCreate reuses the fragments found
 * under the tags "clock" and "space" or adds both, shows the clock tab, registers a receiver for
 * three action strings and applies the connection state. The handler from createHandler updates
 * the connected flag, passes sync completion to the fragment chosen by arg1, and redraws the cover
 * through updateConnectionState. clockSelected is set by the tab methods and decides whether the
 * right-side button opens the add-clock screen.
 */
package com.cymetro.mondeerscale.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BluetoothListener;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.httphessian.Http_FileUtils;
import com.cymetro.mondeerscale.model.ClockEntity;
import com.cymetro.mondeerscale.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ClockAndSpaceActivity extends BaseSupportActivity implements
		View.OnClickListener, BluetoothListener {
	private TextView clockTab;
	private TextView spaceTab;
	private LinearLayout contentLayout;
	private LinearLayout disconnectLayout;
	private LinearLayout addTopLayout;
	/**
	 * True while the clock tab is showing; onRightImageBtnClick does nothing unless it is true.
	 */
	private boolean clockSelected = true;

	private ClockListFragment clockFragment;
	private SpaceRemindFragment spaceFragment;

	private MessageBroadcastReceiver connectionReceiver;
	/**
	 * Cached connection state, refreshed in onCreate and on each connect success or failure
	 * message, and read by updateConnectionState and isConnected.
	 */
	private boolean connected = true;

	private Http_FileUtils fileUtils;
	private List<ClockEntity> clocks;

	private void registerConnectionReceiver() {
		// The receiver is given the activity's handler, and the handler's branches match the same
		// three action strings added below.
		connectionReceiver = new MessageBroadcastReceiver(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SETTING_SUCCESS");
		filter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
		filter.addAction("ACTION_INTENT_BLUECONNFAILES");
		App.registerPrivateReceiver(this, connectionReceiver, filter);
	}

	private void initViews() {
		setTitleText(getResources().getString(R.string.tixing));
		clockTab = (TextView) findViewById(R.id.textViewClock);
		spaceTab = (TextView) findViewById(R.id.textViewSpace);
		contentLayout = (LinearLayout) findViewById(R.id.real_content_layout);
		addTopLayout = (LinearLayout) findViewById(R.id.add_top_Llayout);
		clockTab.setOnClickListener(this);
		spaceTab.setOnClickListener(this);
		// onClick ignores these two ids, but registering a listener makes the cover layouts
		// clickable, so they take taps instead of the fragments underneath.
		contentLayout.setOnClickListener(this);
		addTopLayout.setOnClickListener(this);

		disconnectLayout = (LinearLayout) findViewById(R.id.disconnect);
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	protected void onRightImageBtnClick() {
		super.onRightImageBtnClick();
		if (clockSelected) {
			// Prefers the fragment the manager holds under "clock" and falls back to the field
			// when none is found.
			ClockListFragment clockListFragment = (ClockListFragment) getSupportFragmentManager()
					.findFragmentByTag("clock");
			if (clockListFragment != null)
				clockListFragment.openAddClock();
			else
				clockFragment.openAddClock();
		}

	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// Each action is matched by its string's hashCode, so the sender must build
				// msg.what the same way.
				if (msg.what == "ACTION_SETTING_SUCCESS"
						.hashCode()) {
					// arg1 picks the fragment whose sync finished: 105 goes to the clock list, 108
					// to the space reminders, and any other value is dropped.
					switch (msg.arg1) {
					case 105: {
						clockFragment.onSyncFinished(true);
						break;
					}
					case 108: {
						spaceFragment.onSyncFinished(true);
						break;
					}

					default:
						break;
					}

				} else if (msg.what == "ACTION_INTENT_BLUECONNSUCCESS"
						.hashCode()) {
					// Reads the state back from the manager rather than assuming that a success
					// message means connected.
					connected = BluetoothManager.getInstance(1).isConnected();
					Toast.makeText(ClockAndSpaceActivity.this,
							getString(R.string.wanka_125), Toast.LENGTH_SHORT)
							.show();

					updateConnectionState();
				} else if (msg.what == "ACTION_INTENT_BLUECONNFAILES"
						.hashCode()) {
					connected = BluetoothManager.getInstance(1).isConnected();

					Toast.makeText(ClockAndSpaceActivity.this,
							getString(R.string.wanka_126), Toast.LENGTH_SHORT)
							.show();

					// The fragments are null-checked before their loading indicators are closed,
					// so a pending sync spinner does not stay up after the connection fails.
					if (clockFragment != null) {
						clockFragment.dismissLoading();
					}
					if (spaceFragment != null) {
						spaceFragment.dismissLoading();
					}
					updateConnectionState();
				}

			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the clock fragment is passed activity results; the space fragment gets none from
		// here.
		clockFragment.handleActivityResult(requestCode, resultCode, data);
	

	}

	@Override
	public void onBackPressed() {
		
		
		// While connected, if either fragment shows its unsaved-edit layout, a confirm dialog
		// replaces the normal back action, and its message names which fragment has pending
		// changes.
		if (BluetoothManager.getInstance(1).isConnected()) {
			if(clockFragment.isSaveLayoutShown()||spaceFragment.isSpaceLayoutShown()){
			 String msg = "";
	            if (clockFragment.isSaveLayoutShown()&&spaceFragment.isSpaceLayoutShown()){
	            	msg = getString(R.string.wanka_127);
	            } else if(clockFragment.isSaveLayoutShown()) {
	            	msg = getString(R.string.wanka_128);
	            } else if(spaceFragment.isSpaceLayoutShown()) {
	            	msg = getString(R.string.wanka_129);
	            } else {
	            	msg =getString(R.string.wanka_130);
	            }
				DialogUtil.createDialog(
						this,
						getString(R.string.wanka_131),
						msg,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								// The positive button only closes the dialog and keeps the user
								// here; the negative button finishes the activity.
								case DialogInterface.BUTTON_POSITIVE:
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									finish();
									break;

								default:
									break;
								}
							}
						},
						new String[] { getString(R.string.wanka_70),
								getString(R.string.wanka_16) }).show();
				// Returning skips super.onBackPressed, so the activity stays open until the dialog
				// is answered.
				return;
			}
		}
	
		super.onBackPressed();
		// Runs after the back press has begun finishing and tells the clock fragment that its sync
		// ended without success.
		clockFragment.onSyncFinished(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewClock: {
			showClockTab();
			break;
		}
		case R.id.textViewSpace: {
			showSpaceTab();

			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_and_space_time);
		connected = BluetoothManager.getInstance(1).isConnected();

		fileUtils = new Http_FileUtils(this);
		clocks = new ArrayList<ClockEntity>();

		initViews();
		showRightImageButton();

		spaceFragment = (SpaceRemindFragment) getSupportFragmentManager().findFragmentByTag("space");
		clockFragment = (ClockListFragment) getSupportFragmentManager().findFragmentByTag("clock");
		// If either fragment is missing, both are created and added to the same container;
		// showClockTab then hides the space fragment.
		if (spaceFragment == null || clockFragment == null) {

			spaceFragment = new SpaceRemindFragment();
			clockFragment = new ClockListFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_real_content, spaceFragment, "space")
					.add(R.id.fl_real_content, clockFragment, "clock")
					.commit();

		}

		showClockTab();
		registerConnectionReceiver();
		// Must come after the fragments are set, because updateConnectionState calls
		// clockFragment.setTopLineVisible.
		updateConnectionState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionReceiver);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The inherited flags are cleared on every start, not only when the activity is created.
		needShowLoading =false;
		showTimeoutTip=false;
	}

	public void showClockTab() {

		clockSelected = true;
		clockTab.setBackgroundResource(R.drawable.nav_left_onclick);
		spaceTab.setBackgroundResource(R.drawable.nav_right_normal);
		// Both fragments change visibility in one transaction, so only one is ever shown.
		getSupportFragmentManager().beginTransaction().show(clockFragment).hide(spaceFragment).commit();
		clockTab.setTextColor(getResources().getColor(R.color.red));
		spaceTab.setTextColor(getResources().getColor(R.color.white));

		// 显示右边的闹钟添加按钮
		showRightImageButton();
	}

	public void showSpaceTab() {

		clockSelected = false;
		clockTab.setBackgroundResource(R.drawable.nav_lefr_normal);
		spaceTab.setBackgroundResource(R.drawable.nav_right_onclick);
		spaceTab.setTextColor(getResources().getColor(R.color.red));
		clockTab.setTextColor(getResources().getColor(R.color.white));
		getSupportFragmentManager().beginTransaction().hide(clockFragment).show(spaceFragment).commit();
		// 隐藏右边的添加闹钟按钮
		dismissRightImageButton();

	}

	public void updateConnectionState() {

		// When connected, the cover, disconnect and top-add layouts are hidden and the normal add
		// icon is used. When disconnected, they are shown and brought in front of the fragments,
		// and the icon switches to add_drck.
		if (connected) {
			contentLayout.setVisibility(View.GONE);
			disconnectLayout.setVisibility(View.GONE);
			addTopLayout.setVisibility(View.GONE);

			setRightImageBtnBg(R.drawable.add);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.bringToFront();
			addTopLayout.setVisibility(View.VISIBLE);
			addTopLayout.bringToFront();

			disconnectLayout.setVisibility(View.VISIBLE);
			setRightImageBtnBg(R.drawable.add_drck);
		}

		// The clock fragment's top line is visible only while connected.
		clockFragment.setTopLineVisible(connected);
	}

	public boolean isConnected() {
		return connected;
	}

}
