/*
 * Downloads a code image and a picture image over HTTP and sends both to a connected Bluetooth
 * device as one upgrade, showing progress in dialogs. onCreate reads the two UpdateEntity extras
 * and the DeviceInfo, picks the Bluetooth channel from the device model and calls startUpgrade.
 * That checks the link and the network before beginDownload starts a worker thread. downloadFile
 * fetches both images in turn and posts message 3, on which the handler passes them to
 * BluetoothSendQueue. upgradeState, upgradeAborted and userQuit are shared by that thread, the
 * handler, the failure broadcasts and the exit dialog.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.UpdateEntity;
import com.cymetro.mondeerscale.model.DeviceInfo;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.bluetooth.ota.BluetoothSendQueue;
import com.cymetro.mondeerscale.bluetooth.ota.BluetoothUpgradePacket;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.util.ResUtil;
import com.cymetro.mondeerscale.util.ToastUtils;
import com.cymetro.mondeerscale.view.WaitingDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.IllegalFormatConversionException;

/**
 * 设备升级
 */
public class AboutDeviceUpgrade extends BaseActivity {

    // 以下两个是下载
    ProgressDialog progressDialog;
    /**
     * Describes the code image; its URL is downloaded first and its publish date is the one shown
     * on screen.
     */
    UpdateEntity codeEntity;

    /**
     * Describes the picture image, which is downloaded second, once the code image is held in
     * memory.
     */
    UpdateEntity picEntity;

    String newVersion;
    String updateInfo;

    DeviceInfo deviceInfo;
    /**
     * Frame offset of packets the device has already completed. Case 2 of the handler adds it to
     * the current frame so progress keeps rising across packets.
     */
    int oldFrame;
    WaitingDialog loadingDialog;

    /**
     * Both arrays are filled by downloadFile on the worker thread and read by startOtaUpgrade on
     * the main thread. The send starts only when both are non-empty.
     */
    byte[] codeBytes;
    byte[] picBytes;
    PowerManager.WakeLock wakeLock;
    private MessageBroadcastReceiver receiver;
    /**
     * Never changed in this class, so beginDownload always enters downloadFile at the code-image
     * stage.
     */
    int downloadStage = 1;

    private void registerUpdateReceiver() {
        // The handler matches these actions by comparing msg.what with the hash code of each
        // action name, so the strings here and in the handler must stay identical.
        IntentFilter filter = new IntentFilter(
                "ACTION_INTENT_UPDATE_APP");
        filter.addAction("ACTION_INTENT_BLUECONNFAILES");
        filter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
        filter.addAction("ACTION_INTENT_CHENG_BLUECONNFAILES");
        receiver = new MessageBroadcastReceiver(messageHandler);
        App.registerPrivateReceiver(this, receiver, filter);

    }

    /**
     * A new screen-bright wake lock is taken on every resume and released on pause, keeping the
     * screen on while this screen is in front during a long transfer.
     */
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyTag");
        wakeLock.acquire();
    }

    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    /**
     * Returns true only when an active network exists, reports itself connected and is in state
     * CONNECTED. Any exception is logged and counts as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        return false;
    }

    private void showDeviceInfo() {
        setTitle(getResources().getString(R.string.shebeishengji));
        TextView deviceNewVersion = (TextView) findViewById(R.id.tv_device_new_version);
        // The new version is appended to whatever label text the layout already holds, trimmed
        // first.
        deviceNewVersion.setText(deviceNewVersion.getText().toString().trim()
                + newVersion);
        TextView updateInfoView = (TextView) findViewById(R.id.about_device_updata_info);
        updateInfoView.setText(updateInfo);

        TextView publishTimeView = (TextView) findViewById(R.id.tv_device_publish_time);
        publishTimeView.setText(getResources().getString(R.string.fabushijiandevice) + codeEntity.getPublishDate());
    }

    /**
     * Resets the per-attempt flags before any download: two packet completions are awaited, one
     * failure toast is allowed, and both stop flags are cleared so the download loop can run.
     * Without a Bluetooth link for deviceType, or without a network, the screen closes at once.
     */
    private void startUpgrade() {
        if (BluetoothManager.getInstance(deviceType).isConnected()) {
            pendingPackets = 2;
            showFailureToast = true;
            upgradeAborted = false;
            userQuit = false;
            if (isNetworkConnected(this))
                beginDownload();
            else {
                Toast.makeText(this, R.string.AboutDeviceUpgrade_netbreak,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this,
                    ResUtil.getString(this, R.string.AboutDeviceUpgrade_lanyaweilianjie),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /***
     * 开始下载升级包
     */
    private void beginDownload() {
        try{
            // Only an idle or finished state starts a new download. During a download or a send,
            // this call just reopens the existing dialog with a toast, so a repeated tap does not
            // start a second worker thread.
            if (upgradeState == State.NONE || upgradeState == State.FINISH) {
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(ResUtil.getString(this,R.string.AboutAppUpgrade_zhengZaiXiaZai));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgress(0);
                upgradeState = State.DOWNLOADING;
                // Messages 4098 and 4099 show and hide the waiting dialog around the whole
                // two-file download. An exception sets the state to FINISH, posts 10000, drops the
                // Bluetooth link and closes the screen.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            messageHandler.sendEmptyMessage(4098);
                            downloadFile(codeEntity.getUrl(), progressDialog,
                                    downloadStage);
                            messageHandler
                                    .sendEmptyMessage(4099);
                        } catch (Exception e) {
                            upgradeState = AboutDeviceUpgrade.State.FINISH;
                            e.printStackTrace();
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e1) {
                            }
                            messageHandler
                                    .sendEmptyMessage(10000);
                            if (BluetoothManager.getInstance(deviceType) != null) {
                                BluetoothManager.getInstance(deviceType).disconnect();
                            }
                            finish();
                        }
                    }
                }.start();

            } else if (upgradeState == State.DOWNLOADING) {
                if (!progressDialog.isShowing()) {
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
                Toast.makeText(this,
                        R.string.AboutDeviceUpgrade_shebei_xiazaiing,
                        Toast.LENGTH_SHORT).show();

            } else if (upgradeState == State.UPDATTING) {
                if (!progressDialog.isShowing()) {
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
                Toast.makeText(this,
                        R.string.AboutDeviceUpgrade_shebei_updataing,
                        Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            if (BluetoothManager.getInstance(deviceType) != null) {
                BluetoothManager.getInstance(deviceType).disconnect();
            }
            finish();
            e.printStackTrace();
        }
    }

    private void startOtaUpgrade() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("rd71", "开始ota升级");
                // A new dialog replaces the download one, so progress now counts device frames
                // against a max of 100 instead of bytes.
                progressDialog = new ProgressDialog(AboutDeviceUpgrade.this);
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                progressDialog.setProgress(0);
                progressDialog
                        .setMessage(ResUtil.getString(AboutDeviceUpgrade.this,R.string.AboutAppUpgrade_shebeishengjizhong));
                // dialogHidden is true while the exit confirmation is open, so the progress dialog
                // is not shown over it.
                if (!dialogHidden) {
                    progressDialog.show();
                }
                // If either image is missing or empty, the upgrade fails at once: the link is
                // disconnected and the screen closes.
                if (codeBytes == null || codeBytes.length <= 0
                        || picBytes == null || picBytes.length <= 0) {
                    Toast.makeText(AboutDeviceUpgrade.this,
                            R.string.AboutDeviceUpgrade_shebei_updata_failue,
                            Toast.LENGTH_SHORT).show();
                    if (BluetoothManager.getInstance(deviceType) != null) {
                        BluetoothManager.getInstance(deviceType).disconnect();
                    }
                    finish();
                } else {
                    // Both images travel in one packet; the device's progress reports for it come
                    // back as case 2 messages.
                    BluetoothSendQueue.getInstance()
                            .submit(new BluetoothUpgradePacket(
                                    null, codeBytes, picBytes));
                }

            }
        });
    }

    /**
     * Selects the BluetoothManager instance. onCreate sets it from the device model before
     * startUpgrade uses it, and models other than K1, K1MINI and SCALE keep the value 1.
     */
    int deviceType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_device_promotion);
        progressDialog = new ProgressDialog(this);
        codeEntity = (UpdateEntity) getIntent().getSerializableExtra("code.bin");
        picEntity = (UpdateEntity) getIntent().getSerializableExtra("pic.bin");
        if (codeEntity == null || picEntity == null) {
            Toast.makeText(this, getString(R.string.wanka_292), Toast.LENGTH_SHORT).show();
            if (deviceInfo != null) {
                deviceInfo.setUpgradeFlag(false);
            }
            finish();
        } else {
            deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("devinfo");
            newVersion = deviceInfo.getNewVersion();
            updateInfo = deviceInfo.getUpdateInfo();
            loadingDialog = new WaitingDialog(this);
            showDeviceInfo();
            registerUpdateReceiver();
            // The queue is switched on here, and switched off in onDestroy or when the user quits
            // during the send.
            BluetoothSendQueue.getInstance().setRunning(true);
            if ("K1".equals(deviceInfo.getDeviceModel())
                    || "K1MINI".equals(deviceInfo.getDeviceModel())) {
                deviceType = 1;
                BluetoothSendQueue.getInstance().setChannel(1);
            } else if ("SCALE".equals(deviceInfo.getDeviceModel())) {
                deviceType = 3;
                BluetoothSendQueue.getInstance().setChannel(3);
            }
            startUpgrade();
        }
    }

    /**
     * Counts the transfers the device still has to finish. It must reach zero in case 2 before
     * success is declared, and a Bluetooth failure while it is non-zero closes the screen with a
     * failure toast.
     */
    private int pendingPackets = 2;
    /**
     * Volatile because the download thread polls these flags while the main thread sets them.
     */
    private volatile boolean userQuit = false;
    private volatile boolean upgradeAborted = false;
    /**
     * Limits the failure toast to one per attempt, since several failure broadcasts can arrive.
     */
    private boolean showFailureToast = true;

	private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            // A reconnection clears the abort flag, so a later message 3 can still start the send.
            if (msg.what == "ACTION_INTENT_BLUECONNSUCCESS".hashCode()) {
                upgradeAborted = false;
            } else if (msg.what == "ACTION_INTENT_BLUECONNFAILES"
                    .hashCode() || msg.what == "ACTION_INTENT_CHENG_BLUECONNFAILES"
                    .hashCode()) {
                Log.d("rd71", "cur_upgrade_statu=" + pendingPackets);
                upgradeAborted = true;
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                upgradeState = State.FINISH;
                // A failure arriving after pendingPackets has reached zero skips this block,
                // leaving the scheduled success message to close the screen.
                if (pendingPackets != 0 && showFailureToast) {
                    Toast.makeText(AboutDeviceUpgrade.this,
                            R.string.AboutDeviceUpgrade_shebei_updata_failue,
                            Toast.LENGTH_SHORT).show();
                    showFailureToast = false;
                    finish();
                }
            } else {
                switch (msg.what) {
                    // 升级成功
                    case 0:
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        ToastUtils.showToast(AboutDeviceUpgrade.this,
                                ResUtil.getString(AboutDeviceUpgrade.this,R.string.AboutDeviceUpgrade_shengjiChengGong), Toast.LENGTH_SHORT);
                        // For a three-byte version string such as "2.5", the bytes '2' and '5'
                        // become the main and sub version as character codes. Other lengths leave
                        // deviceInfo unchanged.
                        byte[] versionBytes = newVersion.getBytes();
                        if (versionBytes.length == 3) {

                            deviceInfo.setMainVersion(versionBytes[0]);
                            deviceInfo.setSubVersion(versionBytes[2]);
                        }
                        // Result code 4097 tells the calling screen the upgrade succeeded.
                        AboutDeviceUpgrade.this.setResult(4097);
                        AboutDeviceUpgrade.this.finish();
                        break;
                    // 下载进度
                    case 1: {
                        // msg.obj carries a progress value as text, so it must parse as an int.
                        int value = Integer.parseInt(msg.obj.toString());
                        progressDialog.setProgress(value);
                        break;
                    }
                    // 设备回报的发送进度，格式为 "帧数-当前帧-总帧数"
                    case 2: {
                        // The report must contain three dash-separated integers, or parsing throws
                        // on the main thread.
                        String frameInfo = (String) msg.obj;
                        int frameCount = Integer.parseInt(frameInfo.split("-")[0]);
                        int currentFrame = Integer.parseInt(frameInfo.split("-")[1]);
                        int totalFrames = Integer.parseInt(frameInfo.split("-")[2]);
                        Log.d("rd65", "rd65 = count =" + frameInfo + " oldframep=" + oldFrame);
                        // Worked example: "10-4-20" with oldFrame 0 gives frameCount 10,
                        // currentFrame 4 and totalFrames 20, so the ratio is 0.2 and progress is
                        // 20 of 100. A report whose current frame has reached frameCount ends that
                        // packet instead.
                        if (currentFrame < frameCount) {
                            double ratio = (double) (oldFrame + currentFrame) / totalFrames;
                            progressDialog.setProgress((int) (ratio * progressDialog.getMax()));
                            break;
                        }
                        // After "10-10-20", oldFrame becomes 10, so a next report of "10-3-20"
                        // gives (10+3)/20 = 0.65, shown as 65.
                        if (oldFrame != currentFrame) {
                            oldFrame = currentFrame;
                        }
                        pendingPackets--;
                        if (pendingPackets == 0) {
                            upgradeState = State.NONE;
                            // After the last packet, setting the abort flag keeps a late message 3
                            // from starting another send. Success then follows as message 0 after
                            // 2000 ms.
                            upgradeAborted = true;
                            dialogHidden = true;
                            messageHandler.sendEmptyMessageDelayed(0, 2000);
                        }
                        break;
                    }
                    // 升级包下载完成，开始向设备发送
                    case 3:
                        // The send starts only if nothing has set the abort flag and the state is
                        // still active. Quitting during the download moves the state to FINISH,
                        // which blocks this.
                        if (!upgradeAborted && upgradeState != State.FINISH
                                && upgradeState != State.NONE) {
                            Log.d("rd71", "upDataingType=" + upgradeState + "update();");
                            upgradeState = State.UPDATTING;
                            startOtaUpgrade();
                        }
                        break;
                    case 4098:
                        loadingDialog.show();
                        break;
                    case 4099:
                        loadingDialog.dismiss();
                        break;
                    // 下载失败
                    case 10000:
                        // Posted by beginDownload's worker thread when either download throws. It
                        // resets the progress, shows the network-failure toast and closes the
                        // screen.
                        try {
                            progressDialog.setProgress(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(AboutDeviceUpgrade.this,
                                R.string.AboutDeviceUpgrade_netbreak, Toast.LENGTH_SHORT)
                                .show();
                        upgradeState = State.FINISH;
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Holds one of the State codes; the worker thread writes FINISH on failure while the main
     * thread reads and writes it elsewhere.
     */
    private int upgradeState = State.NONE;

    /**
     * Reads the whole response into memory in 1024-byte chunks, setting pd's max to the content
     * length in bytes and its progress to the bytes read so far. Stage 1 stores the result as the
     * code image and recurses for the picture image at stage 2. Stage 2 stores the picture image
     * and posts message 3. An IOException from either stage propagates to beginDownload's thread.
     */
    public void downloadFile(String url, ProgressDialog pd, int downloadStage)
            throws IOException {
        Log.d("rd62", url);
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        // Only the connect timeout is set here; no read timeout is configured.
        conn.setConnectTimeout(5000);
        InputStream is = null;
        BufferedInputStream bis = null;
        byte[] picData;
        try {
            int length = conn.getContentLength();
            // Without a positive content length, the buffer starts at 1024 bytes and grows as data
            // arrives.
            ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 1024);
            pd.setMax(length);
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            int len = 0;
            int curLenght = 0;
            byte[] b = new byte[1024];

            // Reading ends at the end of the stream, or as soon as a Bluetooth failure or the
            // user's quit sets one of the flags.
            while ((len = bis.read(b)) != -1 && !upgradeAborted && !userQuit) {
                out.write(b, 0, len);
                curLenght += len;
                pd.setProgress(curLenght);
                // With 524288 of 1048576 bytes read, the label reads "0.50M/1.00M".
                float fileSize = length * 1.0F / 1024F / 1024F;
                float downloadedSize = curLenght * 1.0F / 1024F / 1024F;
                try {
                    pd.setProgressNumberFormat(String.format("%.2fM/%.2fM",
                            downloadedSize, fileSize));
                } catch (IllegalFormatConversionException e) {

                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            picData = out.toByteArray();
        } finally {
            // Reached even when a read throws, so the streams and the connection are closed in
            // every case.
            if (bis != null) {
                bis.close();
            }
            if (is != null) {
                is.close();
            }
            conn.disconnect();
        }
        if (downloadStage == 2) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            Message msg = new Message();
            msg.what = 3;
            Log.d("rd71", "开始发送升级信息");
            picBytes = picData;
            messageHandler.sendMessage(msg);
        } else {
            // The same dialog is reset to zero so the second file's progress starts fresh.
            codeBytes = picData;
            progressDialog.setProgress(0);
            downloadFile(picEntity
                    .getUrl(), progressDialog, 2);
            Log.d("liu","picEntity.getUrl()="+picEntity
                    .getUrl());
        }

    }

    /**
     * Confirming during a download sets the state to FINISH, and confirming during a send switches
     * the send queue off. In both cases userQuit halts the download loop and the screen closes.
     * Cancelling reopens the progress dialog if work is still under way.
     */
    private void showExitConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResUtil.getString(this,R.string.MainActivity_tishi));
        builder.setMessage(ResUtil.getString(this,
                R.string.AboutDeviceUpgrade_shebei_shiFouTuiChuChengXu));
        builder.setPositiveButton(ResUtil.getString(this,R.string.MainActivity_queDing),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (upgradeState == State.DOWNLOADING) {
                            upgradeState = State.FINISH;
                        } else if (upgradeState == State.UPDATTING) {
                            BluetoothSendQueue.getInstance().setRunning(false);
                            Log.d("rd71", "掉用了BlueToothSendQueue.getInstance().clearQueue();");
                        }
                        Log.d("rd71", "upDataingType11=" + upgradeState);
                        if (upgradeState != State.NONE) {
                            Log.d("rd71", "upDataingType22=" + upgradeState);

                        }
                        userQuit = true;
                        finish();
                    }
                });
        builder.setNegativeButton(ResUtil.getString(this,R.string.MainActivity_quXiao),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (upgradeState == State.DOWNLOADING
                                || upgradeState == State.UPDATTING) {
                            progressDialog.show();
                        }
                        dialogHidden = false;
                    }
                });
        builder.show();
        // Set after the confirmation opens, so startOtaUpgrade does not show its dialog over it;
        // the cancel button clears it again.
        dialogHidden = true;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_download_new_device:
                startUpgrade();
                break;

        }

    }

    private boolean dialogHidden = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without key repeat opens the exit confirmation and consumes the event, so the
        // default back handling does not run for it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showExitConfirm();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e1) {
            }
        }
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

        }
        progressDialog = null;
        loadingDialog = null;
        // Switches the send queue off, matching setRunning(true) in onCreate.
        BluetoothSendQueue.getInstance().setRunning(false);
    }

    /**
     * Plain int codes for upgradeState: NONE before start and after success, DOWNLOADING while the
     * files are fetched, UPDATTING while the device receives them, and FINISH after a failure or a
     * quit.
     */
    class State {
        public static final int NONE = 0;
        public static final int DOWNLOADING = 1;
        public static final int UPDATTING = 2;
        public static final int FINISH = 3;
    }
}
