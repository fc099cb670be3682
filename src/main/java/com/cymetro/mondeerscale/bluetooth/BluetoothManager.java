package com.cymetro.mondeerscale.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.bluetooth.ota.BluetoothSendQueue;
import com.cymetro.mondeerscale.bluetooth.ota.SendQueue;
import com.cymetro.mondeerscale.util.BleUuids;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One Bluetooth LE link: the wristband (device type 1) or the scale (device type 3). BleManager owns
 * one of each; getInstance(type) finds them. The GATT work is BleManager2's. This class picks the
 * service and characteristic of BleUuids, keeps the link state, reconnects a bound device that drops,
 * and reports every event to its listeners on the main thread.
 */
public class BluetoothManager {

	/**
	 * Callbacks of one link. Every method is a no-op, so a listener overrides only what it needs.
	 * Some events go by several names; each name is called.
	 */
	public static class BleDeviceListener {
		/** Right after the listener is added. */
		public void onAttached(BluetoothManager manager) {}
		/** The adapter was switched on or off. */
		public void onStateChanged(BluetoothManager manager, boolean enabled) {}
		public void onScanStart(BluetoothManager manager) {}
		public void onScanStarted(BluetoothManager manager) {}
		public void onScanStopped(BluetoothManager manager) {}
		public void onScanStateChanged(BluetoothManager manager, boolean scanning) {}
		public void onDeviceFound(BluetoothManager manager, BluetoothDevice device) {}
		public void onConnecting(BluetoothManager manager) {}
		public void onDeviceConnecting(BluetoothManager manager) {}
		public void onServicesDiscovered(BluetoothManager manager) {}
		/** The service was found and notifications are on: the link carries data. */
		public void onConnected(BluetoothManager manager) {}
		public void onDeviceConnectOk(BluetoothManager manager) {}
		public void onConnectionChanged(BluetoothManager manager, boolean connected) {}
		public void onDisconnected(BluetoothManager manager) {}
		public void onDeviceDisconnected(BluetoothManager manager) {}
		/** An attempt ended before the link was up. */
		public void onConnectFailed(BluetoothManager manager) {}
		public void onConnectionFailed(BluetoothManager manager) {}
		/** An attempt took longer than CONNECT_TIMEOUT_MS; the failure follows. */
		public void onTimeout(BluetoothManager manager) {}
		/** One 20-byte notification. */
		public void onDataReceived(BluetoothManager manager, byte[] data) {}
		/** Ends every write, ack and frame alike. */
		public void onWriteResult(BluetoothManager manager, boolean success) {}
		public void onWriteTimeout(BluetoothManager manager) {}
	}

	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int RECONNECT_DELAY_MS = 5000;
	private static final int WRITE_TIMEOUT_MS = 3000;

	private static final int EVENT_STATE = 1, EVENT_SCAN = 2, EVENT_FOUND = 3, EVENT_CONNECTING = 4,
			EVENT_SERVICES = 5, EVENT_CONNECTED = 6, EVENT_DISCONNECTED = 7, EVENT_FAILED = 8,
			EVENT_TIMEOUT = 9, EVENT_DATA = 10, EVENT_WRITE = 11, EVENT_WRITE_TIMEOUT = 12;

	/** Links by the device type given to setDeviceType. */
	private static final HashMap<Integer, BluetoothManager> managers = new HashMap<Integer, BluetoothManager>();

	/**
	 * 1 while an OTA transfer owns the link: write completions then wake ota.SendQueue and
	 * notifications go to ota.BluetoothSendQueue instead of the listeners.
	 */
	public int sendMode = 0;

	private int deviceType;
	private Context context;
	private BleManager2 ble;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArraySet<BleDeviceListener> listeners = new CopyOnWriteArraySet<BleDeviceListener>();
	/** The transport's slot, next to the listeners. */
	private BleDeviceListener deviceListener;
	private volatile BluetoothGattCharacteristic characteristic;
	/** Address of the last connect. */
	private String deviceMac = "";
	private volatile boolean connected = false;
	private volatile boolean connecting = false;
	private volatile boolean updatingOta = false;
	private boolean searchEnabled = true;
	private int reconnectCount = 0;
	private volatile long lastSendTime = -1;

	private Runnable connectTimeoutTask = new Runnable() {
		public void run() {
			fire(EVENT_TIMEOUT, null);
			onLinkLost();
		}
	};

	private Runnable reconnectTask = new Runnable() {
		public void run() {
			connect(deviceMac);
		}
	};

	private Runnable writeTimeoutTask = new Runnable() {
		public void run() {
			if (sendMode == 1) {
				SendQueue.getInstance().wakeNext();
			} else {
				fire(EVENT_WRITE_TIMEOUT, null);
			}
		}
	};

	private Runnable wakeOtaTask = new Runnable() {
		public void run() {
			SendQueue.getInstance().wakeNext();
		}
	};

	private BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
			if (state == BluetoothAdapter.STATE_ON) {
				fire(EVENT_STATE, true);
				String bound = SettingsStore.getInstance().getBluetoothAddress(deviceType);
				if (!TextUtils.isEmpty(bound)) {
					connect(bound);
				}
			} else if (state == BluetoothAdapter.STATE_OFF) {
				fire(EVENT_STATE, false);
				disconnect();
			}
		}
	};

	private BleCallback gattEvents = new BleCallback.BleCallbackAdapter() {
		@Override
		public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
			fire(EVENT_FOUND, device);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
			// A null gatt means the link was closed while discovery ran.
			if (gatt == null) {
				return;
			}
			BluetoothGattService service = gatt.getService(BleUuids.getServiceUuid());
			BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(BleUuids.getCharacteristicUuid());
			if (c == null) {
				onLinkLost();
			} else {
				ble.setNotification(c, true);
				onLinkUp(c);
			}
		}

		@Override
		public void onDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
			onLinkLost();
		}

		// BleManager2 reports a notification here and again in onCharacteristicChanged; only this one
		// is taken.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
				BluetoothGattCharacteristic characteristic, String title, int position, byte[] data, String data_date) {
			final byte[] value = data.clone();
			if (sendMode == 1) {
				handler.post(new Runnable() {
					public void run() {
						BluetoothSendQueue.getInstance().onFrameAck(value);
					}
				});
			} else {
				fire(EVENT_DATA, value);
			}
		}

		@Override
		public void onCharacteristicWritten(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
				BluetoothGattCharacteristic characteristic, String title) {
			onWritten(true);
		}

		@Override
		public void onCharacteristicWriteFailed(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
				BluetoothGattCharacteristic characteristic, String what) {
			onWritten(false);
		}
	};

	public BluetoothManager(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * The link of a device type (1 wristband, 3 scale), setting BleManager up first if it has not
	 * run yet. Other types give null.
	 */
	public static BluetoothManager getInstance(int type) {
		synchronized (managers) {
			if (!managers.containsKey(type)) {
				BleManager.getInstance().init(App.getInstance());
			}
			return managers.get(type);
		}
	}

	public static BluetoothManager getManager(int type) {
		return getInstance(type);
	}

	public static BluetoothManager getDevice(int type) {
		return getInstance(type);
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		ble = new BleManager2(this.context, gattEvents);
		ble.initialize();
		this.context.registerReceiver(adapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	public void setDeviceType(int type) {
		deviceType = type;
		synchronized (managers) {
			managers.put(type, this);
		}
	}

	/**
	 * The address of the bound device. The link to it is opened at once when the adapter is on.
	 */
	public void setDeviceMac(String mac) {
		deviceMac = mac;
		if (isEnabled()) {
			connect(mac);
		}
	}

	public void addListener(final BleDeviceListener l) {
		if (listeners.add(l)) {
			handler.post(new Runnable() {
				public void run() {
					l.onAttached(BluetoothManager.this);
				}
			});
		}
	}

	public void removeListener(BleDeviceListener l) {
		listeners.remove(l);
	}

	public void setDeviceListener(BleDeviceListener l) {
		deviceListener = l;
	}

	public void setSearchEnabled(boolean enabled) {
		searchEnabled = enabled;
	}

	/** Does nothing while search is disabled. */
	public void startScan() {
		if (searchEnabled) {
			ble.startScan();
			fire(EVENT_SCAN, true);
		}
	}

	public void stopScan() {
		ble.stopScan();
		fire(EVENT_SCAN, false);
	}

	/**
	 * Opens the link to mac. false when the adapter is off or mac is empty. Listeners hear
	 * onConnecting now, then onConnected, or onConnectFailed after a failure or CONNECT_TIMEOUT_MS.
	 */
	public synchronized boolean connect(String mac) {
		handler.removeCallbacks(reconnectTask);
		if (!isEnabled() || TextUtils.isEmpty(mac)) {
			connecting = false;
			return false;
		}
		deviceMac = mac;
		connecting = true;
		fire(EVENT_CONNECTING, null);
		handler.removeCallbacks(connectTimeoutTask);
		handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT_MS);
		return ble.connect(mac);
	}

	/** Drops the link for good; listeners hear onDisconnected if it was up or being opened. */
	public synchronized void disconnect() {
		handler.removeCallbacks(reconnectTask);
		boolean active = connected || connecting;
		closeLink();
		if (active) {
			fire(EVENT_DISCONNECTED, null);
		}
	}

	/**
	 * Drops a link that failed to answer, tells the screens so, and with reconnect opens it again
	 * after RECONNECT_DELAY_MS.
	 */
	public synchronized void disconnect(boolean reconnect) {
		disconnect();
		broadcastFailure();
		if (reconnect) {
			scheduleReconnect(deviceMac);
		}
	}

	/** Back to idle: no link, no pending reconnect, and the attempt count starts again. */
	public synchronized void reset() {
		disconnect();
		reconnectCount = 0;
	}

	public void resetConnection() {
		reset();
	}

	public void stop() {
		reset();
	}

	public void write(byte[] frame) {
		send(frame);
	}

	/** ACK frames travel like any other frame. */
	public void writeAck(byte[] frame) {
		send(frame);
	}

	/** immediate marks the chunk that opens an OTA frame; it is written like the others. */
	public void writeOtaPacket(byte[] chunk, boolean immediate) {
		send(chunk);
	}

	public void writeBytes(byte[] chunk) {
		send(chunk);
	}

	/**
	 * Every write ends in onWriteResult or, with no answer from the stack within WRITE_TIMEOUT_MS,
	 * in onWriteTimeout; in OTA mode it wakes ota.SendQueue instead.
	 */
	private void send(byte[] data) {
		lastSendTime = System.currentTimeMillis();
		handler.removeCallbacks(writeTimeoutTask);
		handler.postDelayed(writeTimeoutTask, WRITE_TIMEOUT_MS);
		ble.writeValue(characteristic, data);
	}

	private void onWritten(boolean ok) {
		handler.removeCallbacks(writeTimeoutTask);
		// Posted: the stack may answer on the thread that wrote, and ota.SendQueue waits only after
		// the write returns.
		if (sendMode == 1) {
			handler.post(wakeOtaTask);
		} else {
			fire(EVENT_WRITE, ok);
		}
	}

	private synchronized void onLinkUp(BluetoothGattCharacteristic c) {
		handler.removeCallbacks(connectTimeoutTask);
		characteristic = c;
		connected = true;
		connecting = false;
		reconnectCount = 0;
		fire(EVENT_SERVICES, null);
		fire(EVENT_CONNECTED, null);
	}

	/**
	 * The stack dropped the link, or an attempt failed. A bound device is connected again after
	 * RECONNECT_DELAY_MS.
	 */
	private synchronized void onLinkLost() {
		if (!connected && !connecting) {
			return;
		}
		boolean wasConnected = connected;
		closeLink();
		fire(wasConnected ? EVENT_DISCONNECTED : EVENT_FAILED, null);
		broadcastFailure();
		String bound = SettingsStore.getInstance().getBluetoothAddress(deviceType);
		if (!TextUtils.isEmpty(bound)) {
			scheduleReconnect(bound);
		}
	}

	/** Counts as connecting until the next attempt has run. */
	private void scheduleReconnect(String mac) {
		deviceMac = mac;
		connecting = true;
		reconnectCount++;
		handler.removeCallbacks(reconnectTask);
		handler.postDelayed(reconnectTask, RECONNECT_DELAY_MS);
	}

	/** An OTA transfer ends with the link. A pending write still ends in its timeout. */
	private void closeLink() {
		handler.removeCallbacks(connectTimeoutTask);
		ble.disconnect();
		ble.close();
		characteristic = null;
		connected = false;
		connecting = false;
		setUpdatingOta(false);
	}

	private void broadcastFailure() {
		context.sendBroadcast(new Intent(deviceType == 3 ? "ACTION_INTENT_CHENG_BLUECONNFAILES" : "ACTION_INTENT_BLUECONNFAILES"));
	}

	/** Delivers an event to the listeners and the transport's slot on the main thread. */
	private void fire(final int event, final Object arg) {
		handler.post(new Runnable() {
			public void run() {
				for (BleDeviceListener l : listeners) {
					dispatch(l, event, arg);
				}
				if (deviceListener != null) {
					dispatch(deviceListener, event, arg);
				}
			}
		});
	}

	private void dispatch(BleDeviceListener l, int event, Object arg) {
		switch (event) {
			case EVENT_STATE:
				l.onStateChanged(this, (Boolean) arg);
				break;
			case EVENT_SCAN:
				if ((Boolean) arg) {
					l.onScanStart(this);
					l.onScanStarted(this);
				} else {
					l.onScanStopped(this);
				}
				l.onScanStateChanged(this, (Boolean) arg);
				break;
			case EVENT_FOUND:
				l.onDeviceFound(this, (BluetoothDevice) arg);
				break;
			case EVENT_CONNECTING:
				l.onConnecting(this);
				l.onDeviceConnecting(this);
				break;
			case EVENT_SERVICES:
				l.onServicesDiscovered(this);
				break;
			case EVENT_CONNECTED:
				l.onConnected(this);
				l.onDeviceConnectOk(this);
				l.onConnectionChanged(this, true);
				break;
			case EVENT_DISCONNECTED:
				l.onDisconnected(this);
				l.onDeviceDisconnected(this);
				l.onConnectionChanged(this, false);
				break;
			case EVENT_FAILED:
				l.onConnectFailed(this);
				l.onConnectionFailed(this);
				break;
			case EVENT_TIMEOUT:
				l.onTimeout(this);
				break;
			case EVENT_DATA:
				l.onDataReceived(this, (byte[]) arg);
				break;
			case EVENT_WRITE:
				l.onWriteResult(this, (Boolean) arg);
				break;
			case EVENT_WRITE_TIMEOUT:
				l.onWriteTimeout(this);
				break;
		}
	}

	/** The adapter is on. */
	public boolean isEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean isBleEnabled() {
		return isEnabled();
	}

	public boolean isAvailable() {
		return isEnabled();
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnectOk() {
		return connected;
	}

	public boolean isActive() {
		return connected;
	}

	/** Also true between the attempts of a reconnect. */
	public boolean isConnecting() {
		return connecting;
	}

	/** One of BluetoothProfile.STATE_CONNECTED, STATE_CONNECTING, STATE_DISCONNECTED. */
	public int getConnectionState() {
		return connected ? BluetoothProfile.STATE_CONNECTED
				: connecting ? BluetoothProfile.STATE_CONNECTING : BluetoothProfile.STATE_DISCONNECTED;
	}

	/** Reconnect attempts since the link was last up or reset. */
	public int getReconnectCount() {
		return reconnectCount;
	}

	public int getRetryCount() {
		return reconnectCount;
	}

	/** Time of the last write in ms, -1 before the first. */
	public long getLastSendTime() {
		return lastSendTime;
	}

	/** The remote device of the last connect. */
	public BluetoothDevice getDevice() {
		return ble.getDevice();
	}

	public BluetoothDevice getConnectedDevice() {
		return getDevice();
	}

	/** True while a firmware upgrade owns the link; the transport then sends nothing. */
	public boolean isBusy() {
		return updatingOta;
	}

	public boolean isUpdatingOta() {
		return updatingOta;
	}

	/** Ending an upgrade hands notifications back to the listeners. */
	public void setUpdatingOta(boolean updating) {
		updatingOta = updating;
		if (!updating) {
			sendMode = 0;
		}
	}

	public void setUpgrading(boolean upgrading) {
		setUpdatingOta(upgrading);
	}
}
