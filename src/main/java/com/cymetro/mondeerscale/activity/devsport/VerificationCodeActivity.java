/*
 * Runs the code-confirmation step of pairing a wristband. After a delay set by BleManager, a
 * random six-digit code is sent to the wristband while a waiting dialog shows; a broadcast
 * confirming delivery starts a 30-second countdown. Entering the matching code stores the
 * connected device's address, sends time, step-goal and sensor commands, and finishes with result
 * 1002. A wrong code, the countdown reaching zero, a failed connection or Back all go through
 * finishPairing, which disconnects and finishes. Firmware broadcasts are handled in handler, and
 * onDestroy tears down receivers, callbacks and the listener.
 */
package com.cymetro.mondeerscale.activity.devsport;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.DeviceInfo;
import com.cymetro.mondeerscale.model.IntBytes;
import com.cymetro.mondeerscale.model.TimeInfo;
import com.cymetro.mondeerscale.model.UpgradeInfo;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.view.WaitingDialog;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;

public class VerificationCodeActivity extends BaseActivity {
    /**
     * Starts from the intent's "pwd" extra but is replaced by the generated code in
     * sendPasswordTask; the entered text is compared against it.
     */
    int pairPassword = 0;
    Timer countdownTimer;
    TextView countdownText;

    EditText codeEdit;

    LinearLayout confirmButton;
    TextView tipText;
    WaitingDialog waitingDialog;
    Random random = new Random();

    @Override
    public void onBackPressed() {
        // super finishes the screen; the listener is then removed and the connection dropped
        // through finishPairing.
        super.onBackPressed();
        bluetoothManager.removeListener(deviceListener);
        finishPairing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything is sent, so connection, pairing and upgrade broadcasts that
        // arrive early still reach handler; both receivers stay registered until onDestroy.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
        myIntentFilter.addAction("ACTION_INTENT_BLUECONNFAILES");
        myIntentFilter.addAction("ACTION_BLUEPAIRCONNECTSUCCESS");
        myIntentFilter.addAction("ACTION_BLUE_NEEDPAIRCONNECTSUCCESS");
        myIntentFilter.addAction("ACTION_NEED_FORCE_UPGRADE");
        myIntentFilter.addAction("ACTION_DEVICE_VERSION_OLD");
        messageReceiver = new MessageBroadcastReceiver(handler);
        App.registerPrivateReceiver(this, messageReceiver, myIntentFilter);

        IntentFilter pairReceiveFilter = new IntentFilter();
        pairReceiveFilter.addAction("ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS");
        App.registerPrivateReceiver(this, pairSuccessReceiver, pairReceiveFilter);
        Intent intent = getIntent();
        pairPassword = intent.getIntExtra("pwd", 0);

        setContentView(R.layout.verificationcode_layout);
        setTitle(this.getString(R.string.wanka_274));

        bindViews();

        bluetoothManager = BleManager.getInstance().getWristbandDevice();
        waitingDialog = new WaitingDialog(this);
        waitingDialog.show();

        // The code is sent only after BleManager's send delay, and the countdown waits for the
        // delivery broadcast instead of starting here.
        handler.postDelayed(sendPasswordTask, BleManager.getSendBleDataDelay());
    }

    @Override
    public void onDestroy() {
        // Pending send and countdown tasks are removed before handler is cleared;
        // pairSuccessReceiver and countdownTask check handler for null, so nothing is posted after
        // this point.
        handler.removeCallbacks(sendPasswordTask);
        handler.removeCallbacks(countdownTask);
        handler = null;
        unregisterReceiver(pairSuccessReceiver);
        unregisterReceiver(messageReceiver);
        bluetoothManager.removeListener(deviceListener);
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device listener is added on every resume and removed on Back, in finishPairing, in
        // onDestroy and when the firmware is reported old.
        bluetoothManager.addListener(deviceListener);
    }

    /**
     * Common exit for failed or abandoned pairing: stops listening, disconnects the wristband and
     * finishes without setting a result.
     */
    private void finishPairing() {
        bluetoothManager.removeListener(deviceListener);
        bluetoothManager.disconnect();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        finish();
    }

    private void bindViews() {
        countdownText = (TextView) findViewById(R.id.verif_chrom);
        codeEdit = (EditText) findViewById(R.id.verif_edittext);
        confirmButton = (LinearLayout) findViewById(R.id.verif_btn);
        tipText = (TextView) findViewById(R.id.verif_text);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered text must equal the code's decimal string exactly, so surrounding
                // spaces or extra digits count as wrong and end pairing at once; there is no
                // retry.
                if (("" + pairPassword).equals(codeEdit.getText().toString())) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    Intent intent = new Intent(VerificationCodeActivity.this, BluetoothSearchActivity.class);
                // Result 1002 is set on success; the address of manager 1's connected device, when
                // there is one, is stored in settings and the user profile, and the profile is
                // saved.
                VerificationCodeActivity.this.setResult(1002, intent);
                    BluetoothDevice connectedDevice = BluetoothManager.getManager(1).getConnectedDevice();
                    if (connectedDevice != null) {
                        String address = connectedDevice.getAddress();
                        SettingsStore.getInstance().setBluetoothAddress(1,
                                address);
                        App.getInstance().getUserProfile()
                                .setBlueAddress(address);
                        UserInfoDao
                                .updateUser(App.getInstance().getUserProfile());
                    }
                    // The wristband is then sent the current time, the sport goal from settings, a
                    // request for body data and a command enabling the G-sensor, in that order.
                    BleManager.getInstance().getCommandSender().sendTimeSync(new TimeInfo());
                    BleManager.getInstance().getCommandSender()
                            .sendStepGoal(new IntBytes(SettingsStore.getInstance().getSportGoal()));
                    BleManager.getInstance().getCommandSender().requestBodyData();
                    BleManager.getInstance().getCommandSender()
                            .sendEnableGsensor(true);
                VerificationCodeActivity.this.finish();
                } else {
                    finishPairing();
                }

            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Old firmware: the upgrade list is reset to H1 and L1 entries, a toast is shown and
            // the screen finishes with result 1002. A forced-upgrade notice resets the same
            // entries but keeps the screen open.
            if ("ACTION_DEVICE_VERSION_OLD".hashCode() == msg.what) {
                UpgradeInfo info = App.getInstance().getUpgradeInfo();
                info.getDevEntities().clear();

                DeviceInfo hInfo = new DeviceInfo(true, "H1");
                DeviceInfo lInfo = new DeviceInfo(true, "L1");
                info.addDevEntity(hInfo);
                info.addDevEntity(lInfo);

                Intent intent = new Intent(VerificationCodeActivity.this, BluetoothSearchActivity.class);
                VerificationCodeActivity.this.setResult(1002, intent);
                bluetoothManager.removeListener(deviceListener);
                Toast.makeText(VerificationCodeActivity.this, getString(R.string.wanka_275), Toast.LENGTH_SHORT).show();
                VerificationCodeActivity.this.finish();
            } else if ("ACTION_INTENT_BLUECONNFAILES".hashCode() == msg.what) {

            } else if ("ACTION_NEED_FORCE_UPGRADE".hashCode() == msg.what) {
                UpgradeInfo info = App.getInstance().getUpgradeInfo();
                info.getDevEntities().clear();
                DeviceInfo hInfo = new DeviceInfo(true, "H1");
                DeviceInfo lInfo = new DeviceInfo(true, "L1");
                App.getInstance().getUpgradeInfo().addDevEntity(hInfo);
                App.getInstance().getUpgradeInfo().addDevEntity(lInfo);
            }
            if (msg.what == "ACTION_BLUEPAIRCONNECTSUCCESS".hashCode()) {

            }

        }
    };

    MessageBroadcastReceiver messageReceiver;

    private BroadcastReceiver pairSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Code delivery closes the waiting dialog and starts the countdown. Removing the task
            // first keeps a repeated broadcast from running two tick chains; the counter is not
            // reset, so a repeat continues from the current value.
            if (intent.getAction().equals("ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS")) {
                waitingDialog.dismiss();
                if (handler != null) {
                    handler.removeCallbacks(countdownTask);
                    handler.post(countdownTask);
                }
            }
        }
    };
    private Runnable sendPasswordTask = new Runnable() {
        @Override
        public void run() {

            Random r = new SecureRandom();
            // nextInt(1000000) gives 0 to 999999; values below 100000 are drawn again, so the code
            // always has six digits, e.g. 42 is rejected and 523817 kept.
            pairPassword = r.nextInt(1000000);
            while (pairPassword < 100000) {
                pairPassword = r.nextInt(1000000);
            }
            BleManager.getInstance().getCommandSender().sendPairCodeToWristband(pairPassword);
        }
    };

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Ticks once per second: shows the remaining seconds, decrements and reposts itself.
            // Starting at 30 it shows 30 down to 1, and the tick that finds 0 ends pairing.
            if (countdown <= 0) {
                finishPairing();
            } else {
                // Russian and English international builds put the number between two localized
                // strings; other builds append one suffix string.
                if((App.isInternational() && App.getLanguage().equals("ru")) || App.isInternational() && App.getLanguage().equals("en")){
                    countdownText.setText(getResources().getString(R.string.tcl1)+" "+countdown+" "+getResources().getString(R.string.tcl2));
                }else{
                countdownText.setText(countdown + getResources().getString(R.string.houyanzhengmawuxiao));
                }
                countdown--;
                // Removing before posting keeps a single pending tick, and the null check stops
                // the chain once onDestroy has cleared handler.
                if (handler != null && countdownTask != null) {
                    handler.removeCallbacks(countdownTask);
                    handler.postDelayed(countdownTask, 1000);
                }

            }

        }
    };
    /**
     * Seconds left; set only here, so the countdown runs once per screen instance.
     */
    int countdown = 30;

    BluetoothManager bluetoothManager = null;

    /**
     * Only a failed connection acts; it ends pairing the same way as a wrong code or an expired
     * countdown.
     */
    private BluetoothManager.BleDeviceListener deviceListener = new BluetoothManager.BleDeviceListener() {

        @Override
        public void onDeviceFound(BluetoothManager manager, BluetoothDevice device) {

        }

        @Override
        public void onConnecting(BluetoothManager manager) {

        }

        @Override
        public void onConnected(BluetoothManager manager) {

        }

        @Override
        public void onConnectFailed(BluetoothManager manager) {
            finishPairing();
        }

        @Override
        public void onTimeout(BluetoothManager manager) {

        }

        @Override
        public void onConnectionChanged(BluetoothManager manager, boolean connected) {

        }

        @Override
        public void onDataReceived(BluetoothManager manager, byte[] value) {

        }
    };

}
