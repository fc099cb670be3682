/*
 * A keypad screen that BluetoothSearchChengActivity opens when the scale's user id does not match
 * the family. Digits build inputCode, which is shown with a point before its last digit. The right
 * title button sends the code in a match request and shows a waiting dialog. Result broadcasts
 * registered in onCreate reach the handler, keyed by each action string's hashCode. Success saves
 * the address and returns result 1002. Each failure spends one of three attempts. A disconnect or
 * the last failure exits through stopAndFinish.
 */
package com.cymetro.mondeerscale.activity.bluetoothcheng;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.DeviceGoal;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.view.WaitingDialog;

import java.util.Random;
import java.util.Timer;

// 体脂秤用于校验安全码的页面
public class VerificationCodeChengActivity extends BaseActivity implements
        View.OnClickListener {
    ImageView key1, key2, key3, key4, key5, key6, key7, key8, key9, key0,
            keyClear, keyDelete;
    TextView inputDisplay;
    TextView errorCountText;

    Timer countdownTimer;

    Random random = new Random();
    int countdownSeconds = 30;

    WaitingDialog loadingDialog;

    MessageBroadcastReceiver broadcastReceiver;
    BluetoothManager deviceProxy = null;
    String inputCode = "";
    /**
     * Failures still allowed. It is reset to 3 in onCreate and spent by the PWD_SEND_FAIL branch.
     */
    int attemptsLeft = 3;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is compared with the hashCode of each action name, so whatever posts these
            // messages must derive what the same way. An action with no branch passes through
            // doing nothing.
            if (msg.what == "ACTION_INTENT_CHENG_BLUECONNFAILES".hashCode()) {
                finish();
            } else if (msg.what == "ACTION_BOUND_CHENG_PWD_SEND_SUCCESS"
                    .hashCode()) {
                loadingDialog.dismiss();

                Intent intent = new Intent(VerificationCodeChengActivity.this,
                        BluetoothSearchChengActivity.class);
                // Result 1002 makes BluetoothSearchChengActivity finish too, so the whole bind
                // flow closes.
                setResult(1002, intent);

                // With no current member, or a visitor, a second match request follows. It uses
                // the same 0 and 1 pair the search screen sends for visitors, with "0" for both
                // strings.
                if (MemberStore.getCurrent() == null || MemberStore.getCurrent().isVisitor()) {
                    BleManager.getInstance().getCommandSender().sendMatchRequest(new DeviceGoal(0, 1, "0", "0"));
                }

                SettingsStore.getInstance().setFirstBind(false);
                // 绑定成功，保存当前配置
                BluetoothDevice device = BluetoothManager.getInstance(3).getDevice();
                if (device != null) {
                    /**
                     * 绑定成功，保存发送数据的地址
                     */
                    SettingsStore.getInstance().setBluetoothAddress(3,
                            device.getAddress());
                }

                finish();
            } else if (msg.what == "ACTION_BOUND_CHENG_PWD_SEND_FAIL"
                    .hashCode()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Starting from 3, the first failure leaves 2 and shows it, and the second leaves
                // 1 and shows it. The third finds 1, which is not above 1, and exits without
                // counting down.
                if (attemptsLeft > 1) {
                    attemptsLeft--;
                    errorCountText.setText(getResources().getString(R.string.check_err)
                            + attemptsLeft
                            + getResources().getString(R.string.ci_num));
                    errorCountText.setVisibility(View.VISIBLE);
                } else {
                    // 验证错误3次退出
                    stopAndFinish();
                }
            } else if (msg.what == "ACTION_CHENG_INTENT_BLUECONNSUCCESS"
                    .hashCode()) {
            }
            int i = msg.what;
        }
    };

    /**
     * The shared exit for a disconnect, the last failed attempt and back. It blanks the address
     * saved under 3, removes the listener, stops the device proxy and cancels the timer if one is
     * set.
     */
    private void stopAndFinish() {
        SettingsStore.getInstance().setBluetoothAddress(3, "");
        deviceProxy.removeListener(deviceListener);
        deviceProxy.stop();
        Log.d("liu", "stop()");
        if (countdownTimer != null)
            countdownTimer.cancel();
        finish();
    }

    private BluetoothManager.BleDeviceListener deviceListener = new BluetoothManager.BleDeviceListener() {

        @Override
        public void onDeviceFound(BluetoothManager manager, BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothManager manager) {
            // Losing the connection exits through the same path as the last failed attempt.
            stopAndFinish();
        }

        @Override
        public void onServicesDiscovered(BluetoothManager manager) {

        }

        @Override
        public void onConnectionFailed(BluetoothManager manager) {
        }

        @Override
        public void onDataReceived(BluetoothManager manager, byte[] results) {
        }

        @Override
        public void onScanStateChanged(BluetoothManager manager, boolean ok) {
        }

        @Override
        public void onConnected(BluetoothManager manager) {
        }
    };

    /**
     * Binds the twelve keypad buttons to onClick and shows the title bar's right button, which
     * sends the code.
     */
    private void initViews() {
        showRightImageButton();
        setRightImageBtnBg(R.drawable.ok_r);
        errorCountText = ((TextView) findViewById(R.id.errnum_text));
        inputDisplay = ((TextView) findViewById(R.id.textView1));
        key1 = (ImageView) findViewById(R.id.imageView1);
        key2 = (ImageView) findViewById(R.id.imageView2);
        key3 = (ImageView) findViewById(R.id.imageView3);
        key4 = (ImageView) findViewById(R.id.imageView4);
        key5 = (ImageView) findViewById(R.id.imageView5);
        key6 = (ImageView) findViewById(R.id.imageView6);
        key7 = (ImageView) findViewById(R.id.imageView7);
        key8 = (ImageView) findViewById(R.id.imageView8);
        key9 = (ImageView) findViewById(R.id.imageView9);
        key0 = (ImageView) findViewById(R.id.imageView0);
        keyClear = (ImageView) findViewById(R.id.imageViewc);
        keyDelete = (ImageView) findViewById(R.id.imageViewd);

        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        key0.setOnClickListener(this);
        keyClear.setOnClickListener(this);
        keyDelete.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        deviceProxy.removeListener(deviceListener);
        stopAndFinish();

    }

    @Override
    public void onClick(View v) {
        // Clear and delete are applied first. Digits are then appended only while the code has at
        // most three characters, so it never goes past four.
        switch (v.getId()) {
            case R.id.imageViewc:
                inputCode = "";
                break;
            case R.id.imageViewd:
                // A code of one character or none is emptied; otherwise its last character is cut.
                if (inputCode.trim().length() <= 1) {
                    inputCode = "";
                    break;
                }
                inputCode = inputCode.substring(0,
                        inputCode.trim().length() - 1);
                break;
            default:
                break;
        }
        // At four characters, a digit press only shows the toast and the display is not redrawn. A
        // delete first drops the code to three, so it passes this check and redraws.
        if (inputCode.length() > 3) {
            Toast.makeText(VerificationCodeChengActivity.this,
                    getString(R.string.zhen_que_tizhong), Toast.LENGTH_SHORT).show();
        } else {
            switch (v.getId()) {
                case R.id.imageView1:
                    inputCode += "1";
                    break;
                case R.id.imageView2:

                    inputCode += "2";
                    break;
                case R.id.imageView3:

                    inputCode += "3";
                    break;
                case R.id.imageView4:

                    inputCode += "4";
                    break;
                case R.id.imageView5:

                    inputCode += "5";
                    break;
                case R.id.imageView6:

                    inputCode += "6";
                    break;
                case R.id.imageView7:

                    inputCode += "7";
                    break;
                case R.id.imageView8:

                    inputCode += "8";
                    break;
                case R.id.imageView9:

                    inputCode += "9";
                    break;
                case R.id.imageView0:
                    // 没有输入时不允许以0开头
                    if (inputCode.trim().length() == 0) {
                        return;
                    }

                    inputCode += "0";
                    break;
                default:
                    break;
            }
            // The display puts a point before the last digit: "" shows 0.0, "5" shows 0.5, "123"
            // shows 12.3 and "1234" shows 123.4.
            if (inputCode.length() == 0) {
                inputDisplay.setText("0.0");
            } else if (inputCode.length() == 1) {
                inputDisplay.setText("0." + inputCode);
            } else {
                String s = inputCode.substring(0,
                        inputCode.length() - 1)
                        + "."
                        + inputCode.substring(inputCode.length() - 1,
                        inputCode.length());
                inputDisplay.setText(s);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attemptsLeft = 3;
        // 注册广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("ACTION_INTENT_CHENG_BLUECONNFAILES");
        iFilter.addAction("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS");
        iFilter.addAction("ACTION_BOUND_CHENG_PWD_SEND_FAIL");
        iFilter.addAction("ACTION_CHENG_INTENT_BLUECONNSUCCESS");
        broadcastReceiver = new MessageBroadcastReceiver(handler);
        // Registered in onCreate and unregistered in onDestroy, so results are still handled while
        // the screen is paused.
        App.registerPrivateReceiver(this, broadcastReceiver, iFilter);
        setContentView(R.layout.verificationcode_layout_cheng);
        // 设置标题
        setTitle(getString(R.string.wanka_274));

        initViews();

        // Reuses the scale device that the search screen set up; the listener is added in
        // onResume.
        deviceProxy = BleManager.getInstance().getScaleDevice();

        loadingDialog = new WaitingDialog(this);
    }

    @Override
    public void onDestroy() {
        // 释放handler
        handler = null;
        unregisterReceiver(broadcastReceiver);
        deviceProxy.removeListener(deviceListener);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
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
        // Added on each resume. It is removed in onDestroy, in stopAndFinish and on back.
        deviceProxy.addListener(deviceListener);
    }

    @Override
    protected void onRightImageBtnClick() {
        if (inputCode.trim().equals("")) {
            Toast.makeText(VerificationCodeChengActivity.this, R.string.please_code_cheng,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The waiting dialog stays up until the success or fail branch closes it. The request
            // carries 1, 0, the current family id and the typed code.
            loadingDialog.show();
            BleManager.getInstance().getCommandSender().sendMatchRequest(new DeviceGoal(1, 0, String.valueOf(FamilyStore.getCurrentFamily().getFamilyId()), inputCode));
        }
    }
}
