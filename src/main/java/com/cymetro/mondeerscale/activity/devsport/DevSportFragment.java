/*
 * Shows today's step and sleep totals, the wristband connection state and battery level, and
 * drives a pull-down header that either triggers a sync or reconnects the wristband held by
 * BluetoothManager instance 1. onCreateView wires views and listeners through initViews, registers
 * broadcast receivers and attaches bluetoothListener; onResume reloads sportData and sleepData
 * through loadSportData, renders them with refreshData, updates the battery icon and submits
 * today's upload. Broadcasts reach messageHandler and connectionReceiver, and manager callbacks
 * reach bluetoothListener; all of them end in refreshData, updateRefreshView or the show*State
 * methods. refreshData and the public getters dereference sportData and sleepData, so
 * loadSportData must have run first. A device counts as bonded whenever a non-empty address is
 * stored in SettingsStore.
 */
package com.cymetro.mondeerscale.activity.devsport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.task.DateFormats;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.analysis.UnitFormatter;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.common.upload.UploadService;
import com.cymetro.mondeerscale.model.DayData;
import com.cymetro.mondeerscale.model.SleepRecord;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.util.ByteUtil;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.NetworkUtils;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.SpanTextUtils;
import com.cymetro.mondeerscale.util.StepDistanceCalculator;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.Home_Circle_View;

import java.util.HashSet;

/**
 * All Bluetooth checks and commands here go to BluetoothManager.getInstance(1), and the stored
 * address read or cleared is always slot 1 of SettingsStore.
 */
public class DevSportFragment extends Fragment {

	private TextView sportSumText;
	private RelativeLayout bondWristbandButton;
	private RelativeLayout goalSettingButton;
	private Handler uiHandler;
	private TextView sleepSumText;
	private RelativeLayout reconnectButton;
	private TextView sportTargetText;
	private TextView sportDistanceText;
	private TextView sportCaloriesText;
	private TextView sleepTargetText;
	private TextView sleepTimeText;
	private PtrLayout refreshLayout;
	private TextView dateText;
	private TextView sportTimeText;
	private TextView otherSleepText;
	private TextView deepSleepText;
	private ImageView batteryImage;
	private TextView reconnectText;
	private BluetoothManager bluetoothManager = null;
	private TextView bondWristText;
	private Home_Circle_View sportCircleView;
	private Home_Circle_View sleepCircleView;
	/**
	 * Time of the last enable-gsensor command, used by onLoadStart to send it at most once per
	 * minute.
	 */
	private long lastRefreshTime;
	private String todayDate;
	/**
	 * Totals shown last time; showSportSum and refreshData animate the text only when a new total
	 * differs. Both start at 0, so a first total of 0 is set without animation.
	 */
	private int lastSportSum;
	private int lastSleepSum;
	private DayData sportData;
	private SleepRecord sleepData;
	private MessageBroadcastReceiver bluetoothReceiver;
	private Runnable loadingLoop;
	private Runnable topLoop;

	/**
	 * Receives the broadcasts forwarded by the MessageBroadcastReceiver built in
	 * registerReceivers; each branch compares msg.what with the hash code of one of the action
	 * names registered there.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == "ACTION_ANIMATION_FOR_REMAIN_BLOCK".hashCode()) {

				// msg.obj must be an Integer operation code and arg1 selects the circle: 0 for
				// sport, 1 for sleep.
				int operationCode = (Integer) msg.obj;
				int dataType = msg.arg1;
				if (operationCode > 1) {
					if (dataType == 0) {
						sportCircleView.startRemainAnimation();
					} else if (dataType == 1) {
						sleepCircleView.startRemainAnimation();
					}
				} else {
					if (dataType == 0) {
						sportCircleView.stopRemainAnimation();
					} else if (dataType == 1) {
						// For the sleep circle only codes of -1 or less stop the animation, so obj
						// 0 or 1 with arg1 1 leaves it running, while obj 2 with arg1 1 starts it.
						if (operationCode <= -1) {
							sleepCircleView.stopRemainAnimation();
						}

					}
				}

			} else if (msg.what == "ACTION_SPORT_DATA_CHANGED".hashCode()) {
				// Data must be reloaded from the DAOs before refreshData renders it.
				loadSportData();
				refreshData();
			} else if (msg.what == "ACTION_INTENT_GET_BATTERY_INFO".hashCode()) {

				updateBatteryIcon();

			} else if (msg.what == "ACTION_INTENT_BLUECONNSUCCESS".hashCode()) {
				Logger.life("连接成功广播");

				refreshLayout.showComplete(R.string.ptr_connect_success, false);
				showConnectedState();
			} else if (msg.what == "ACTION_INTENT_BLUECONNFAILES".hashCode()) {
				// On connection failure both circle animations stop, the button returns to the
				// reconnect state, and the battery icon switches to the disconnected image through
				// updateBatteryIcon.
				sleepCircleView.stopRemainAnimation();
				sportCircleView.stopRemainAnimation();

				showReconnectState();

				updateBatteryIcon();
				refreshData();
			} else if (msg.what == "ACTION_SPORT_SUM_GET".hashCode()) {
				Bundle bundle = msg.getData();
				// The received record is only logged; nothing on screen changes.
				SportRecord sport = (SportRecord) (bundle
						.getSerializable("sport_Sum"));

				Logger.printAlways("刷新到数据", sport);

			}

		}
	};

	/**
	 * Reacts only to the adapter turning on, by updating the pull header; the other registered
	 * actions fail the equals check and are ignored. A missing EXTRA_STATE reads as STATE_OFF and
	 * does nothing.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
				case BluetoothAdapter.STATE_TURNING_OFF:
				case BluetoothAdapter.STATE_TURNING_ON:
					break;
				case BluetoothAdapter.STATE_ON:
					updateRefreshView();
					break;
				}

			}
		}
	};

	/**
	 * 蓝牙管理器的监听器
	 */
	private BluetoothManager.BleDeviceListener bluetoothListener = new BluetoothManager.BleDeviceListener() {
		@Override
		public void onStateChanged(BluetoothManager bluetoothMgr, boolean enabled) {
		}

		@Override
		public void onScanStarted(BluetoothManager bluetoothMgr) {

		}

		@Override
		public void onDisconnected(BluetoothManager bluetoothMgr) {
			// On disconnect the header, the reconnect button and the battery icon are all brought
			// back to the disconnected look.
			updateRefreshView();
			showReconnectState();
			updateBatteryIcon();

		}

		@Override
		public void onConnecting(BluetoothManager bluetoothMgr) {
			// 蓝牙正在链接
			updateRefreshView();
			// showConnectingState falls back to the reconnect look once the reconnect count passes
			// 5.
			showConnectingState();

		}

		@Override
		public void onScanStopped(BluetoothManager bluetoothMgr) {

		}

		@Override
		public void onDeviceFound(BluetoothManager bluetoothMgr, BluetoothDevice device) {
		}

		@Override
		public void onDataReceived(BluetoothManager bluetoothMgr, byte[] data) {
		};
	};

	/**
	 * Cleared while a pull-triggered sync shows its loading text and set again one second later;
	 * updateRefreshView skips showZero while it is false, so the loading text is not replaced
	 * early.
	 */
	private boolean canRefresh = true;

	/**
	 * Finds the views, attaches every click and pull listener, and creates uiHandler, which the
	 * animation and test methods later post to. Listeners that use the bluetoothManager field only
	 * run on clicks, after onCreateView has assigned it.
	 */
	private void initViews(View rootView) {
		bondWristbandButton = (RelativeLayout) rootView
				.findViewById(R.id.btn_bond_wristband);
		uiHandler = new Handler();
		refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
		// All three pull callbacks first give up when the API level is unsupported, Bluetooth is
		// off or no device is bonded; after that the connection state picks between syncing and
		// reconnecting.
		refreshLayout.setPtrCallback(new PtrLayout.PtrCallback() {
			@Override
			public void onLoadStart(final PtrLayout layout) {
				if (!NetworkUtils.isApiSupported()) {
					return;
				}

				if (!BluetoothManager.getInstance(1).isEnabled()
						|| !isBonded()) {
					return;
				}
				// When connected a pull syncs; when connecting or disconnected both branches run
				// the same disconnect, resetConnection and connect sequence using the stored
				// address.
				if (BluetoothManager.getInstance(1).isConnected()) {
					// Throttle: pulls at t and t + 30 s send the command once; a pull at t + 60 s
					// sends it again.
					if (System.currentTimeMillis() - lastRefreshTime >= DateUtils.MINUTE_IN_MILLIS) {
						BleManager.getInstance().getCommandSender().sendEnableGsensor(true);

						Logger.printAlways("发送一个打开标志~~");

						lastRefreshTime = System.currentTimeMillis();
					}

					// The completion message is posted one second later whether or not the device
					// answered.
					refreshLayout.showLoading(R.string.ptr_refresh_ing, true, 0);
					canRefresh = false;

					uiHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// 同步完成
							refreshLayout.showComplete(
									R.string.ptr_refresh_complete, false);
							canRefresh = true;

						}
					}, 1000L);

				} else if (BluetoothManager.getInstance(1).isConnecting()) {
					// 正在重连
					BluetoothManager.getInstance(1).disconnect();
					BluetoothManager.getInstance(1).resetConnection();
					BluetoothManager.getInstance(1).connect(
							SettingsStore.getInstance().getBluetoothAddress(1));
				} else {
					// 重连
					BluetoothManager.getInstance(1).disconnect();
					BluetoothManager.getInstance(1).resetConnection();
					BluetoothManager.getInstance(1).connect(
							SettingsStore.getInstance().getBluetoothAddress(1));

				}

			}

			@Override
			public boolean onReleaseToLoad(final PtrLayout layout) {
				// Returns true with a release hint in every case past the guards; only the hint
				// text differs between the connected and the other states.
				if (!NetworkUtils.isApiSupported()) {
					return false;
				}

				if (!BluetoothManager.getInstance(1).isEnabled()
						|| !isBonded()) {
					return false;
				}
				if (BluetoothManager.getInstance(1).isConnected()) {
					// 同步数据
					layout.showMessage(R.string.ptr_release_to_refresh, false,
							false, 0);

					return true;
				} else if (BluetoothManager.getInstance(1).isConnecting()) {
					// 正在重连
					layout.showMessage(R.string.ptr_release_to_reconnect, false,
							false, 0);
					return true;
				} else {
					// 重连
					layout.showMessage(R.string.ptr_release_to_reconnect, false,
							false, 0);
					return true;
				}

			}

			@Override
			public boolean onPullDown(PtrLayout layout) {
				if (!NetworkUtils.isApiSupported()) {
					return false;
				}

				if (!BluetoothManager.getInstance(1).isEnabled()
						|| !isBonded()) {
					return false;
				}
				if (BluetoothManager.getInstance(1).isConnected()) {
					// 同步数据
					layout.showMessage(R.string.ptr_pull_to_refresh, false,
							false, 0);
					return true;
				} else if (BluetoothManager.getInstance(1).isConnecting()) {
					// 正在重连
					layout.showMessage(R.string.ptr_pull_to_reconnect, false,
							false, 0);
					return true;
				} else {
					// 重连
					layout.showMessage(R.string.ptr_pull_to_reconnect, false,
							false, 0);
					return true;

				}
			}

			@Override
			public void onClick(View view) {

				// Tapping the message area only acts when not connected, repeating the reconnect
				// sequence; tapping the state area resolves whichever precondition is missing
				// first.
				switch (view.getId()) {
				case R.id.ptr_msg_layout:
					if (!NetworkUtils.isApiSupported()) {
						return;
					}

					if (!BluetoothManager.getInstance(1).isEnabled()
							|| !isBonded()) {
						return;
					}
					if (BluetoothManager.getInstance(1).isConnected()) {
						// 已连接，无需重连
					} else if (BluetoothManager.getInstance(1).isConnecting()) {
						// 正在重连
						BluetoothManager.getInstance(1).disconnect();
						BluetoothManager.getInstance(1).resetConnection();
						BluetoothManager.getInstance(1).connect(
								SettingsStore.getInstance().getBluetoothAddress(1));
					} else {
						// 重连
						BluetoothManager.getInstance(1).disconnect();
						BluetoothManager.getInstance(1).resetConnection();
						BluetoothManager.getInstance(1).connect(
								SettingsStore.getInstance().getBluetoothAddress(1));

					}

					break;

				case R.id.ptr_state_layout:
					if (!NetworkUtils.isApiSupported()) {
						return;
					}

					if (!BluetoothManager.getInstance(1).isEnabled()) {
						// 打开蓝牙
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// Request code 10001 goes with the system enable-Bluetooth request.
						startActivityForResult(enableBtIntent, 10001);
					} else if (!isBonded()) {
						// 绑定设备
						BluetoothManager.getInstance(1)
								.disconnect();
						// Adds the listener before opening the device search screen so connection
						// events after bonding still reach this fragment.
						bluetoothManager.addListener(bluetoothListener);
						Intent intent = new Intent(getActivity(),
								BluetoothSearchActivity.class);
						getActivity().startActivity(intent);

					} else if (!BluetoothManager.getInstance(1).isConnected()) {
						if (BluetoothManager.getInstance(1).isConnecting()) {
							// 正在重连，不做处理
						}
					}

					break;
				}

			}
		});

		// Debug buttons for the pull header. The loop buttons re-post themselves every 10 s until
		// the fragment is destroyed, and each extra tap restarts that button's loop.
		bindTestButtons(rootView);

		bondWristbandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unbonded with Bluetooth on opens the search screen; bonded clears the stored
				// address in both the profile and SettingsStore, so isBonded returns false from
				// then on.
				if (!isBonded()) {
					if (!BluetoothManager.getInstance(1).isEnabled()) {
						Toast.makeText(getActivity(),
								getString(R.string.wanka_266),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						BluetoothManager.getInstance(1).disconnect();
						// Here the listener is removed instead; onResume adds it back when the
						// fragment returns.
						bluetoothManager.removeListener(bluetoothListener);
						Intent intent = new Intent(getActivity(),
								BluetoothSearchActivity.class);
						getActivity().startActivity(intent);
					}

				} else {
					// 解除绑定

					App.getInstance().getUserProfile().setBlueAddress("");

					SettingsStore.getInstance().setBluetoothAddress(1, "");

					BluetoothManager.getInstance(1).disconnect();
					bondWristText.setText(getResources().getString(
							R.string.bangdingshouhuan));
					showReconnectState();
				}
				// Persists the profile after both the bond and unbind paths; only the
				// Bluetooth-off toast returns before this.
				UserInfoDao.updateUser(App.getInstance().getUserProfile());
			}
		});
		goalSettingButton = (RelativeLayout) rootView
				.findViewById(R.id.btn_goal_setting);
		goalSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DevGoalSettingActivity.class);
				getActivity().startActivity(intent);

			}
		});
		reconnectButton = (RelativeLayout) rootView
				.findViewById(R.id.btn_reconect);

		reconnectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button reacts only while selected, which showReconnectState sets and the
				// connecting and connected states clear, so taps during connecting or when
				// connected do nothing.
				if (reconnectButton.isSelected()) {
					String address = SettingsStore.getInstance().getBluetoothAddress(1);
					if (!TextUtils.isEmpty(address)) {
						if (!BluetoothManager.getInstance(1).isConnected()) {

							if (BluetoothManager.getInstance(1).isEnabled()) {
								BluetoothManager.getInstance(1)
										.disconnect();
								BluetoothManager.getInstance(1).resetConnection();
								BluetoothManager.getInstance(1).connect(address);
							} else {
								// 打开蓝牙
								Toast.makeText(getActivity(),
										getString(R.string.wanka_266),
										Toast.LENGTH_SHORT).show();
							}

						} else {
							// Reached when already connected; the button is redrawn from the
							// current state.
							if (BluetoothManager.getInstance(1).isConnected()) {
								showConnectedState();
							} else if (BluetoothManager.getInstance(1).isConnecting()) {
								showConnectingState();
							} else {
								showReconnectState();
							}
						}
					} else {
						// With no stored address the button leads to bonding: a toast when
						// Bluetooth is off, otherwise the search screen.
						if (!BluetoothManager.getInstance(1).isEnabled()) {
							// 打开蓝牙
							Toast.makeText(getActivity(),
									getString(R.string.wanka_266),
									Toast.LENGTH_SHORT).show();
						} else {
							BluetoothManager.getInstance(1)
									.disconnect();
							bluetoothManager.addListener(bluetoothListener);
							Intent intent = new Intent(getActivity(),
									BluetoothSearchActivity.class);
							getActivity().startActivity(intent);
						}
					}

				}
			}
		});

		sportSumText = (TextView) rootView.findViewById(R.id.tv_nowday_sport_sum);
		dateText = (TextView) rootView.findViewById(R.id.tv_date);
		sleepSumText = (TextView) rootView.findViewById(R.id.tv_nowday_sleep_sum);
		sportTargetText = (TextView) rootView.findViewById(R.id.tv_sport_target);
		sportDistanceText = (TextView) rootView.findViewById(R.id.tv_sport_distance);
		sportCaloriesText = (TextView) rootView.findViewById(R.id.tv_sport_calories);
		sportTimeText = (TextView) rootView.findViewById(R.id.tv_sport_time);
		sleepTargetText = (TextView) rootView.findViewById(R.id.tv_sleep_target);
		sleepTimeText = (TextView) rootView.findViewById(R.id.tv_sleep_time);
		otherSleepText = (TextView) rootView.findViewById(R.id.tv_sleep_other_sleep);
		deepSleepText = (TextView) rootView.findViewById(R.id.tv_sleep_deep_sleep);
		batteryImage = (ImageView) rootView.findViewById(R.id.iv_battary_status);
		reconnectText = (TextView) rootView.findViewById(R.id.tv_reconect);
		bondWristText = (TextView) rootView.findViewById(R.id.tv_dev_sport_bond_wrist);

		sportCircleView = (Home_Circle_View) rootView.findViewById(R.id.home_yundongmapan_Home_SportCircle_View);
		sleepCircleView = (Home_Circle_View) rootView.findViewById(R.id.home_yundongmapan_Home_SleepCircle_View);
		// Colors come from string resources rather than color resources.
		sportCircleView.setColor(getResources().getString(
				R.string.circle_sport_color));
		sleepCircleView.setColor(getResources().getString(
				R.string.circle_sleep_color));
		sportCircleView
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								TodaySportActivity.class);
						// The detail screens receive today's date as yyyy-MM-dd plus the record
						// currently held, which may be null if no load has happened.
						intent.putExtra("date", DateTimeUtils.formatMillis(
								System.currentTimeMillis(), "yyyy-MM-dd"));
						intent.putExtra("SportData", sportData);
						getActivity().startActivity(intent);
					}
				});
		sleepCircleView
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								TodaySleepActivity.class);
						intent.putExtra("date", DateTimeUtils.formatMillis(
								System.currentTimeMillis(), "yyyy-MM-dd"));
						intent.putExtra("SleepData", sleepData);
						getActivity().startActivity(intent);
					}
				});
	}

	/**
	 * Hours are the whole-hour part and minutes the remainder: 3725 gives 62 minutes, then 1 hour
	 * and 2 minutes; 1800 gives 30 minutes; anything under 60 gives 0 minutes.
	 */
	private String formatDuration(int seconds) {
		if (seconds >= 3600) {
			return ((seconds / 60) / 60) + getString(R.string.wanka_268)
					+ ((seconds / 60) % 60) + getString(R.string.wanka_39);
		} else {

			return (seconds / 60) + getString(R.string.wanka_39);
		}
	}

	/**
	 * Builds the number at size 20 in black followed by the unit text at size 10 in gray; only a
	 * changed total goes through the animation and updates lastSportSum.
	 */
	private void showSportSum(int sportSum) {
		final SpannableStringBuilder text = new SpanTextUtils.SpannableBuilder(
				getActivity()).appendColored("" + sportSum, 20, 0xFF000000)
				.appendColored(getString(R.string.wanka_80), 10, getResources().getColor(R.color.gray_66))
				.build();
		if (lastSportSum == sportSum) {
			sportSumText.setText(text);
		} else {
			animateSportSum(text);
			lastSportSum = sportSum;
		}
	}

	/**
	 * The text is swapped when the first animation ends, and the second animation starts 20 ms
	 * later, so the old value leaves and the new one enters.
	 */
	private void animateSportSum(final SpannableStringBuilder text) {

		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.number_change_anim1);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sportSumText.setText(text);
				uiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Animation anim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.number_change_anim2);
						sportSumText.startAnimation(anim);

					}

				}, 20);
			}
		});
		sportSumText.startAnimation(anim);

	}

	/**
	 * Same two-step swap as animateSportSum, applied to the sleep total.
	 */
	private void animateSleepSum(final Spanned text) {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.number_change_anim1);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sleepSumText.setText(text);
				uiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Animation anim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.number_change_anim2);
						sleepSumText.startAnimation(anim);

					}

				}, 20);
			}
		});
		sleepSumText.startAnimation(anim);

	}

	/**
	 * Test buttons that drive the pull header directly without any Bluetooth state.
	 */
	private void bindTestButtons(View rootView) {
		rootView.findViewById(R.id.test_show_loading).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshLayout.showLoading(R.string.ptr_connecting, true, 0);
					}
				});
		rootView.findViewById(R.id.test_show_zero).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshLayout.showZero();
					}
				});
		rootView.findViewById(R.id.test_show_top).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshLayout.showError(R.string.ptr_dev_unbind, false);
					}
				});

		rootView.findViewById(R.id.test_show_loading_loop).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removing the previous runnable first keeps repeated taps from stacking
						// several loops.
						uiHandler.removeCallbacks(loadingLoop);
						loadingLoop = new Runnable() {

							@Override
							public void run() {
								refreshLayout.showLoading(R.string.ptr_connecting, true, 0);
								// Re-posts itself, so the loading text is shown again every 10 s
								// until the fragment is destroyed.
								uiHandler.postDelayed(this, 10000);

							}
						};
						uiHandler.post(loadingLoop);

					}
				});

		rootView.findViewById(R.id.test_show_top_loop).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						uiHandler.removeCallbacks(topLoop);
						topLoop = new Runnable() {

							@Override
							public void run() {
								refreshLayout.showError(R.string.ptr_dev_unbind, false);
								uiHandler.postDelayed(this, 10000);

							}
						};
						// The first run waits 5 s, then repeats every 10 s until onDestroy clears
						// uiHandler.
						uiHandler.postDelayed(topLoop, 5000);

					}
				});
		rootView.findViewById(R.id.test_show_complete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refreshLayout.showComplete(R.string.ptr_sync_success, false);
					}
				});
	}

	/**
	 * Submits a set holding only the start-of-day time of today for records, settings and ids, so
	 * each resume re-sends today's data.
	 */
	private void uploadData() {
		HashSet<Long> sportSet = new HashSet<Long>();
		long currentTime = System.currentTimeMillis();
		sportSet.add(DateTimeUtils.startOfDayMillis(currentTime));

		UploadService.submitData(UploadService.RECORD, sportSet);
		UploadService.submitData(UploadService.SETTING, sportSet);
		UploadService.submitIds(sportSet);
	}

	/**
	 * 注册接收器
	 */
	private void registerReceivers() {
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
		ifilter.addAction("ACTION_INTENT_BLUECONNFAILES");
		// 原始数据改变,重新设置数据
		ifilter.addAction("ACTION_SPORT_DATA_CHANGED");
		ifilter.addAction("ACTION_INTENT_GET_BATTERY_INFO");
		ifilter.addAction("ACTION_INTENT_BLUECONNTIMEOUT");
		ifilter.addAction("ACTION_ANIMATION_FOR_REMAIN_BLOCK");
		ifilter.addAction("ACTION_SPORT_SUM_GET");
		// The handler receives these actions; ACTION_INTENT_BLUECONNTIMEOUT has no branch in
		// messageHandler.
		bluetoothReceiver = new MessageBroadcastReceiver(messageHandler);
		App.registerPrivateReceiver(getActivity(), bluetoothReceiver, ifilter);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mFilter.addAction("ACTION_INTENT_BLUECONN_START");
		mFilter.addAction("ACTION_INTENT_BLUECONNSTATE_CHANGE");
		// A second receiver for adapter state; only ACTION_STATE_CHANGED is acted on.
		App.registerPrivateReceiver(getActivity(), connectionReceiver, mFilter);
	}

	private void loadSportData() {

		// The first three bytes of today's date are passed unchanged to both DAOs.
		byte[] date = ByteUtil.getTodayDate();

		sportData = SportInfoDao.loadDay(date[0], date[1],
				date[2]);
		sleepData = SleepInfoTable.getSleepDaySummary(date[0], date[1],
				date[2]);

	}

	/**
	 * Disconnected shows its own image; when connected with no session the icon is left as it was.
	 */
	private void updateBatteryIcon() {
		if (!BluetoothManager.getInstance(1).isConnected()) {
			batteryImage.setImageResource(R.drawable.dev_sport_power_disconnected);
		} else if (App.session != null) {
			byte electrity = App.session.getBatteryLevel();

			// Two threshold tables are selected by appFlavor. A level of 60 gives power2 in this
			// table and power3 in the other.
			if (App.appFlavor.equals("english")) {
				// Ranges for this table: 25 or less, 26-50, 51-70, 71-85, above 85; a level of 50
				// gives power1 here and power2 in the other table.
				if (electrity <= 25) {
					batteryImage.setImageResource(R.drawable.dev_sport_power0);
				} else if (electrity > 25 && electrity <= 50) {
					batteryImage.setImageResource(R.drawable.dev_sport_power1);
				} else if (electrity > 50 && electrity <= 70) {
					batteryImage.setImageResource(R.drawable.dev_sport_power2);
				} else if (electrity > 70 && electrity <= 85) {
					batteryImage.setImageResource(R.drawable.dev_sport_power3);
				} else {
					batteryImage.setImageResource(R.drawable.dev_sport_power4);
				}
			} else {
				// Ranges for the other table from the top: above 68, 56-68, 48-55, 26-47, 25 or
				// less.
				if (electrity > 68) {
					batteryImage.setImageResource(R.drawable.dev_sport_power4);

				} else if (electrity > 55 && electrity <= 68) {
					batteryImage.setImageResource(R.drawable.dev_sport_power3);

				} else if (electrity > 47 && electrity <= 55) {
					batteryImage.setImageResource(R.drawable.dev_sport_power2);
				} else if (electrity > 25 && electrity <= 47) {
					batteryImage.setImageResource(R.drawable.dev_sport_power1);
				} else {
					batteryImage.setImageResource(R.drawable.dev_sport_power0);
				}
			}

		}
	}

	/**
	 * 刷新UI
	 */
	private void refreshData() {
		// Today's date is formatted, parsed back as yyyy-MM-dd and formatted again with the
		// date_format resource.
		todayDate = DateFormats.formatDate(DateFormats.now());

		dateText.setText(DateTimeUtils.formatDate(DateTimeUtils.parseDate(todayDate, "yyyy-MM-dd"), getString(R.string.date_format)));

		// 运动总量

		showSportSum(sportData.getSportSum());

		// 睡眠总量
		if (lastSleepSum == sleepData.computeTotal()) {
			// Unchanged sleep total is set directly; a changed one is animated and remembered,
			// mirroring showSportSum.
			sleepSumText.setText(SpanTextUtils.formatDuration(sleepData.computeTotal(), 20, 0xFF000000, 10,
					getResources().getColor(R.color.gray_66)));
		} else {
			animateSleepSum(SpanTextUtils.formatDuration(sleepData.computeTotal(), 20, 0xFF000000, 10,
					getResources().getColor(R.color.gray_66)));
			lastSleepSum = sleepData.computeTotal();
		}

		UserInfo uinfo = App.getInstance().getUserProfile();

		/**
		 * 运动目标计算
		 */
		String goal = uinfo.getSportTarget() + "";
		// When enabled, the goal is shown as a distance instead of a step count: the step target
		// is converted, divided by 1000 and printed with two decimals, so 8000 becomes 8.00 before
		// the unit string.
		if (SettingsStore.getInstance().isSportGoalShow()) {
			StepDistanceCalculator stepCal = new StepDistanceCalculator(uinfo);
			int goalDistance = stepCal.convertStepsToDistance('0', uinfo.getSportTarget());
			if (App.isMileUnit()) {
				// 英里
				goal = String.format(
						"%.2f" + getString(R.string.mile),
						UnitFormatter.toMiles(goalDistance / 1000.0));
			} else {
				// 公里
				goal = String.format(
						"%.2f" + getString(R.string.wanka_95),
						goalDistance / 1000.0);
			}
		}
		sportTargetText.setText(SpanTextUtils.fromHtmlFormat(R.string.dev_sport_target_code,
				goal));
		// 运动距离
		if (App.isMileUnit()) {

			Spanned spannString = SpanTextUtils.fromHtmlFormat(R.string.dev_sport_distance_code,
							UnitFormatter.getInstance().formatDistance(sportData.getDistance(), true)
									+ getString(R.string.mile));
			// For Russian with locale formatting on, every dot becomes a comma, 3.25 to 3,25;
			// String.valueOf turns the Spanned into a plain String, so the HTML styling is lost in
			// this case.
			if(App.isLocaleFormatEnabled() && App.getLanguage().equals("ru")){
				String result = String.valueOf(spannString).replace(".",
						",");
				sportDistanceText.setText(result);
			}else{
				sportDistanceText.setText(spannString);

			}
		} else {
			Spanned spannString = SpanTextUtils.fromHtmlFormat(R.string.dev_sport_distance_code,
							UnitFormatter.formatKm(sportData.getDistance())
									+ getString(R.string.wanka_95));
			if(App.isLocaleFormatEnabled() && App.getLanguage().equals("ru")){
				String result = String.valueOf(spannString).replace(".",
						",");
				sportDistanceText.setText(result);
			}else{
				sportDistanceText.setText(spannString);

			}
		}
		// 卡路里
		Spanned spannString = SpanTextUtils.fromHtmlFormat(R.string.dev_sport_calories_code,
						UnitFormatter.formatKmShort(sportData
								.getCalories()) + getString(R.string.wanka_92));
		// Calories get the same Russian comma replacement as the distance text.
		if(App.isLocaleFormatEnabled() && App.getLanguage().equals("ru")){
			String result = String.valueOf(spannString).replace(".",
					",");
			sportCaloriesText.setText(result);
		}else{
			sportCaloriesText.setText(spannString);

		}
		// 运动时间
		sportTimeText.setText(SpanTextUtils.fromHtmlFormat(R.string.dev_sport_time_code, formatDuration(sportData.getSportTime())));

		// 睡眠目标
		sleepTargetText.setText(SpanTextUtils.fromHtmlFormat(R.string.dev_sleep_target_code, SleepRecord.formatDuration(App.getInstance().getUserProfile().getSleepTarget())));

		// 睡眠时间
		sleepTimeText.setText(SpanTextUtils.fromHtmlFormat(R.string.dev_sleep_time_code,
				String.format("%02d", sleepData.getStartHour()) + ":"
						+ String.format("%02d", sleepData.getStartMinute())));

		// 其他睡眠时间
		otherSleepText.setText(SpanTextUtils.fromHtmlFormat(R.string.dev_sleep_other_sleep_code,
				SleepRecord.formatDuration(sleepData.getLightSleep() + sleepData.computeAwakeTime())));

		// 深度睡眠时间
		deepSleepText.setText(SpanTextUtils.fromHtmlFormat(R.string.dev_sleep_deep_sleep_code,
				sleepData.getDeepTimeText()));

		// Both circles show progress as the current total against the profile target.
		sportCircleView.setProgress(sportData.getSportSum(), App.getInstance()
				.getUserProfile().getSportTarget());

		sleepCircleView.setProgress(sleepData.computeTotal(), App.getInstance().getUserProfile().getSleepTarget());

		if (!isBonded()) {
			bondWristText.setText(getResources().getString(
					R.string.bangdingshouhuan));
		} else {
			bondWristText.setText(getResources().getString(
					R.string.jiechubangding));
		}
		// The reconnect button follows the manager state, and updateRefreshView runs last so the
		// header matches the same state.
		if (BluetoothManager.getInstance(1).isConnected()) {
			showConnectedState();
		} else if (BluetoothManager.getInstance(1).isConnecting()) {
			// 正在重连
			showConnectingState();
		} else {
			// 非连接状态
			showReconnectState();
		}
		updateRefreshView();
	}

	/**
	 * 刷新同步控件的状态
	 */
	private void updateRefreshView() {
		// Checks run in priority order: API level, Bluetooth enabled, bonded, connected,
		// connecting; only the first failing one sets the header.
		if (!NetworkUtils.isApiSupported()) {
			refreshLayout.showError(R.string.ptr_api_less, false);
		} else if (!BluetoothManager.getInstance(1).isEnabled()) {
			refreshLayout.showLoading(R.string.ptr_ble_close, false, R.drawable.ptr_dev_warn_ico);
		} else if (!isBonded()) {
			refreshLayout.showLoading(R.string.ptr_dev_unbind, false, R.drawable.ptr_dev_warn_ico);
		} else if (BluetoothManager.getInstance(1).isConnected()) {
			Logger.printAlways("连接是OK");
			if (canRefresh) {
				refreshLayout.showZero();
			}

		} else if (BluetoothManager.getInstance(1).isConnecting()) {
			// 正在重连
			if (BluetoothManager.getInstance(1).getReconnectCount() <= 5) {
				// Up to 5 reconnect attempts show a loading header; from 6 on it shows the
				// failure, the same threshold as showConnectingState.
				refreshLayout.showLoading(R.string.ptr_connecting, true, 0);
			} else {
				refreshLayout.showError(R.string.ptr_connect_fail, true);
			}

		} else {
			// 非连接状态
			refreshLayout.showError(R.string.ptr_connect_fail, true);
		}
	}

	/**
	 * Selecting the button is what enables its click handler.
	 */
	private void showReconnectState() {
		reconnectText.setSelected(true);

		reconnectButton.setSelected(true);
		reconnectText.setText(getResources().getString(R.string.chongxinlianjie));
		reconnectButton
				.setBackgroundResource(R.drawable.dev_sport_connect_btn_bg);
	}

	private void showConnectingState() {
		boolean stillConnecting;
		// A count of 6 or more shows the reconnect state, so the user can restart the connection
		// by tapping.
		if (BluetoothManager.getInstance(1).getReconnectCount() > 5) {
			stillConnecting = false;
		} else {
			stillConnecting = true;
		}
		if (stillConnecting) {
			reconnectText.setSelected(false);
			reconnectButton.setSelected(false);

			reconnectText.setText(getResources().getString(R.string.lianjiezhong));
			reconnectButton
					.setBackgroundResource(R.drawable.dev_sport_connect_btn_conning);
		} else {
			showReconnectState();
		}

	}

	private void showConnectedState() {
		reconnectText.setSelected(false);
		reconnectButton.setSelected(false);
		reconnectText.setText(getResources().getString(R.string.lanyalianlianjiechenggong));
		reconnectButton.setBackgroundResource(R.drawable.dev_sport_connect_btn_conned);
	}

	/**
	 * Bonded means a non-empty address is stored in slot 1.
	 */
	private boolean isBonded() {
		return !TextUtils.isEmpty(SettingsStore.getInstance().getBluetoothAddress(1));
	}

	/**
	 * Stacks the chart view above the data view in one RGB_565 bitmap: views of 720x400 and
	 * 720x300 give 720x700, with the width taken from the chart view.
	 */
	public void buildShareBitmap() {
		View viewA = ViewUtils.findView(getView(), R.id.ll_chart);
		View viewB = ViewUtils.findView(getView(), R.id.clip_data_info);
		viewA.setDrawingCacheEnabled(true);
		viewB.setDrawingCacheEnabled(true);

		Bitmap biA = viewA.getDrawingCache();
		Bitmap biB = viewB.getDrawingCache();

		Bitmap bitmap = Bitmap.createBitmap(biA.getWidth(),
				(biA.getHeight() + biB.getHeight()), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint mPaint = new Paint();
		// The white fill covers any area the data view does not reach when it is narrower than the
		// chart.
		canvas.drawRGB(255, 255, 255);
		canvas.drawBitmap(biA, 0, 0, mPaint);
		canvas.drawBitmap(biB, 0, biA.getHeight(), mPaint);

		// The canvas already holds copies of the pixels, so the drawing caches can be turned off.
		viewA.setDrawingCacheEnabled(false);
		viewB.setDrawingCacheEnabled(false);

		System.gc();

	}

	/**
	 * Divides the sleep total by 3600 without rounding, so 27000 gives "7.5" and 10000 gives
	 * "2.7777777777777777".
	 */
	public String getSleepHours() {
		return sleepData.computeTotal() / 60.0 / 60 + "";
	}

	public String getLightSleepHours() {
		// One decimal: 5400 gives "1.5", using the default locale's decimal mark.
		return String.format("%.1f", sleepData.getLightSleep() / 60.0 / 60);
	}

	public int getGoalReached() {

		// Returns 1 when the steps reach or exceed the target, for example 8000 against 8000,
		// otherwise 0.
		return sportData.getSportSum() >= App.getInstance()
				.getUserProfile().getSportTarget() ? 1 : 0;
	}

	public String getSleepSumText() {
		// Uses black for both number and unit and returns only the plain text.
		return SpanTextUtils.formatDuration(sleepData.computeTotal(),
				20, 0xFF000000, 10,
				0xFF000000).toString();
	}

	public String getSportDistance() {
		// Uses the kilometre formatter regardless of isMileUnit.
		return UnitFormatter.formatKm(sportData.getDistance());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dev_sport, container,
				false);
		Logger.life();
		initViews(rootView);

		registerReceivers();

		// The wristband is initialized before the manager is fetched, so bluetoothManager is null
		// until this method has run.
		BleManager.getInstance().initWristband(getActivity(), bluetoothListener);

		bluetoothManager = BleManager.getInstance().getWristbandDevice();

		bluetoothManager.addListener(bluetoothListener);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the test loops and any pending refresh-complete runnable so none run after
		// destruction.
		uiHandler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(bluetoothReceiver);
		getActivity().unregisterReceiver(connectionReceiver);
		bluetoothManager.removeListener(bluetoothListener);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("rd62", "dev onResume");

		// Re-adds the listener because the bond button removes it before opening the search
		// screen.
		bluetoothManager.addListener(bluetoothListener);

		loadSportData();
		refreshData();
		updateBatteryIcon();
		// Uploads today's data on every resume, after the screen has been refreshed.
		uploadData();
	}
}
