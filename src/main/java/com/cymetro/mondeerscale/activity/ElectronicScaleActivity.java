/*
 * Runs the main body-fat scale screen. It builds the views in initViews, tracks the Bluetooth link
 * in bleState through updateConnectionState, and turns scale readings that arrive as broadcasts
 * into chart updates, member-choice dialogs or result dialogs. Every chart redraw goes through
 * scheduleChartRefresh, which debounces on uiHandler before refreshChartsNow reads the current
 * member's records from WeightDao. Member data and app version info travel through
 * HessianThreadHelper callbacks and through the Handler built in createHandler. onCreate must run
 * initViews before anything touches views, uiHandler or bluetoothManager, and onDestroy releases
 * the receiver and listener that the setup code registers.
 */
package com.cymetro.mondeerscale.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppConnectionService;
import com.cymetro.mondeerscale.activity.analysis.bluetooth.RecordAnalysisActivity;
import com.cymetro.mondeerscale.activity.bluetoothcheng.BluetoothSearchChengActivity;
import com.cymetro.mondeerscale.activity.bluetoothcheng.VerificationCodeChengActivity;
import com.cymetro.mondeerscale.activity.scale.claim.ClaimDataActivity;
import com.cymetro.mondeerscale.activity.scale.claim.MemberChooseDialogFragment;
import com.cymetro.mondeerscale.activity.scale.family.MemberListActivity;
import com.cymetro.mondeerscale.activity.scale.family.ModifyMemberInfoActivity;
import com.cymetro.mondeerscale.activity.scale.family.NotShoesDialog;
import com.cymetro.mondeerscale.activity.setting.SetsAboutActivity;
import com.cymetro.mondeerscale.activity.share.ShareDialog;
import com.cymetro.mondeerscale.activity.share.ShareImageSaver;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.common.upload.UploadService;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.model.DeviceInfo;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.model.UpdateEntity;
import com.cymetro.mondeerscale.model.UpgradeInfo;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.MessageHandler;
import com.cymetro.mondeerscale.util.NetworkUtils;
import com.cymetro.mondeerscale.util.NoOpLogger;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.SpanTextUtils;
import com.cymetro.mondeerscale.util.VersionUtils;
import com.cymetro.mondeerscale.util.WeightDisplay;
import com.cymetro.mondeerscale.view.BrokenLineChartView;
import com.cymetro.mondeerscale.view.CircleImageView;
import com.cymetro.mondeerscale.view.RoundView;
import com.cymetro.mondeerscale.view.ScaleView;
import com.cymetro.mondeerscale.view.SwipeRefreshLayout;
import com.cymetro.mondeerscale.wankahessian.HessianThreadHelper;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own refresh and touch-refresh listener, so
 * initViews passes this to the buttons and to the swipe layout.
 */
public class ElectronicScaleActivity extends BaseActivity implements View.OnClickListener
        , MemberChooseDialogFragment.OnMemberSelectListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnTouchRefreshListener {

    /**
     * Created in onCreate. The share-upload branch of the Handler from createHandler only acts
     * while this dialog is showing.
     */
    private LoadingDialog2 loadingDialog;
    CircleImageView avatarView;
    TextView userNameView;
    TextView bleStatusView;
    TextView stateTextView;
    TextView connectOkView;
    TextView undistributedView;
    ImageView bleIconView;
    RoundView ringView;
    BrokenLineChartView lineChartView;
    Button weightHintButton;
    SwipeRefreshLayout refreshLayout;
    ScaleView scaleView;
    String shareImageUrl;
    ShareDialog shareDialog;
    /**
     * Created in initViews and used only for the debounced chart refresh. Any scheduleChartRefresh
     * call before initViews would hit a null handler.
     */
    private Handler uiHandler;
    boolean refreshEnabled = true;
    BluetoothManager bluetoothManager = null;
    /**
     * Queues member-choice requests so the user sees one reading at a time. pause and resume are
     * called from onPause and onResume.
     */
    private MessageHandler messageHandler = new MessageHandler() {

        @Override
        protected boolean filterMessage(Message msg) {
            switch (msg.what) {
                // Every queued message with the same code is removed. The index steps back after
                // each removal so the element that shifts into slot i is still checked. For
                // example, a queue of [A, A, B] becomes [B].
                case 10086100:
                    // 一次只显示一个测试结果
                    for (int i = 0; i < messageQueue.size(); i++) {
                        final Message item = messageQueue.get(i);
                        if (item.what == msg.what) {
                            messageQueue.remove(i);
                            i--;
                        }
                    }
                    break;
            }
            return true;
        }

        @Override
        protected void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 10086100:
                    // Clearing the App's stored body fat keeps onCreate from posting the same
                    // record again when the activity is recreated.
                    MemberChooseDialogFragment.showFor(ElectronicScaleActivity.this.getFragmentManager(), (BodyFatRecord) msg.obj);
                    App.getInstance().setBodyFat(null);
                    break;
            }
        }
    };
    /**
     * Shared settings object. The app-info branch of the Handler and syncDeviceInfo mutate it, and
     * openAboutPage passes it on as a serializable extra.
     */
    private UpgradeInfo appConfig = App.getInstance().getSettings();

    /**
     * Only written by onRefresh, and only once at least a minute has passed since the stored
     * value.
     */
    private long lastRefreshTime;
    private VersionUtils versionUtils = new VersionUtils();

    /**
     * Loads the records WeightDao.listTodayByUser returns for this member, pushes them into the
     * line chart with the given fade flag, and returns the same list so refreshChartsNow can read
     * the latest entry.
     */
    private List<BodyFatRecord> queryHistory(int memberType, int memberId, boolean fadeIn) {
        long start = System.currentTimeMillis();
        List<BodyFatRecord> weightHistory = WeightDao.listTodayByUser(memberType, memberId);
        Logger.printAlways("查询历史体脂信息耗时：", DateTimeUtils.formatElapsedSince(start));
        NoOpLogger.logDebugNoOp(weightHistory);
        lineChartView.setData(weightHistory, fadeIn);
        return weightHistory;
    }

    /**
     * Badge for readings not yet assigned to a member. Zero or a negative count hides it and
     * resets its text to "0".
     */
    private void showUndistributedCount(int count) {
        if (count > 0) {
            undistributedView.setVisibility(View.VISIBLE);
            undistributedView.setText("" + count);
        } else {
            undistributedView.setVisibility(View.GONE);
            undistributedView.setText("0");
        }
    }

    /**
     * Handles a reading addressed to one member. The member is current only when both user type
     * and user id match MemberStore.getCurrent().
     */
    private void handleBodyFatResult(BodyFatRecord bodyFat) {
        FamilyMember currentMember = MemberStore.getCurrent();
        boolean isCurrentMember = currentMember.getType() == bodyFat.getUserType() && currentMember.getUserId() == bodyFat.getUserId();
        // A reading counts as new when its timestamp is within two minutes (120000 ms) of now, in
        // either direction. A reading from 90 s ago is new; one from 3 min ago only refreshes the
        // chart. For a new reading of another member, the code switches member instead of
        // scheduling a refresh itself.
        if (Math.abs(bodyFat.getTimeMillis() - System.currentTimeMillis()) < 120000L) {
            // 新的记录
            if (isCurrentMember == false)
                MemberStore.switchMember(bodyFat.getUserType(), bodyFat.getUserId(), true);
            else {
                scheduleChartRefresh();
            }
            // The weight hint is updated before the body-fat checks, so it shows the new weight
            // even when the shoes dialog follows.
            weightHintButton.setText(getString(R.string.wanka_338, DensityUtils.formatValue(bodyFat.getWeight())));
            // A fat rate or muscle rate of zero or one of the listed values shows NotShoesDialog.
            // The return skips HealthSuggestDialog, so at most one of the two dialogs opens per
            // reading.
            if (bodyFat.getFatRate() == 0 || bodyFat.getFatRate() == 6553.5 || bodyFat.getFatRate() == 65535.0) {
                NotShoesDialog.show(getFragmentManager());
                return;
            } else if (bodyFat.getMuscleRate() == 0 || bodyFat.getMuscleRate() == 6553.5 || bodyFat.getMuscleRate() == 65535.0) {
                NotShoesDialog.show(getFragmentManager());
                return;
            }
            HealthSuggestDialog.show(getFragmentManager(), bodyFat);
        } else {
            // For an older reading, only the current member's chart is redrawn. Readings for other
            // members are otherwise ignored here.
            if (isCurrentMember) {
                scheduleChartRefresh();
            }
        }
    }

    /**
     * Deletes everything below the given directory. The directory itself is kept, and a path that
     * is not a directory or does not exist does nothing, because listFiles returns null for it.
     */
    static void deleteRecursively(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Children are emptied first, because File.delete cannot remove a non-empty
                    // directory.
                    deleteRecursively(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) {
                        // For a plain file this recursive call returns at once, since listFiles
                        // gives null, and the file is then deleted. Failures are swallowed, so
                        // leftovers stay silently.
                        deleteRecursively(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * 上传App信息到服务器
     */
    private void uploadAppInfo(String language, String versionCode, String deviceCode) {
        Log.d("sam", "NO need upgrade =true  BuildConfig.FLAVOR_company =acme");

        // Packs the language, device version and device code into one JSON object. The name passed
        // to HessianTask equals the string whose hashCode the Handler from createHandler matches
        // for the reply.
        JSONObject values = new JSONObject();
        try {
            values.put("appLog", language);
            values.put("versionLog", versionCode);
            values.put("scaleLog", deviceCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("收到leejun", values.toString());
        new HessianTask().execute(values.toString(), "getAppInfoNew");
    }

    /**
     * 解绑体脂秤并断开连接
     */
    public static void unbindScale() {
        // Clears the stored address in both the user profile and SettingsStore; hasBoundDevice
        // checks the latter. It then drops the scale entry from the device list and disconnects.
        App.getInstance().getUserProfile().setBlueAddress("");
        SettingsStore.getInstance().setBluetoothAddress(3, "");
        DeviceInfo scaleDevice = null;
        // The loop keeps the last entry named "SCALE". If there is none, remove is called with
        // null.
        for (DeviceInfo dev : App.getInstance().getSettings().getDevEntities()) {
            if ("SCALE".equals(dev.getDeviceName())) {
                scaleDevice = dev;
            }
        }
        App.getInstance().getSettings().getDevEntities().remove(scaleDevice);
        BluetoothManager.getInstance(3).disconnect();
    }

    @Override
    protected void onTitleClick() {
        // Request code 1002 is matched in onActivityResult, which starts a measure upload and
        // refreshes the chart when the claim screen returns RESULT_OK.
        startActivityForResult(new Intent(this, ClaimDataActivity.class), 1002);
    }

    private void openAboutPage(int upgradeType) {
        Intent intent = new Intent(ElectronicScaleActivity.this,
                SetsAboutActivity.class);
        // Attaches the settings object and the upgrade type under the keys the about page reads.
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UpgradeInfoEntity", appConfig);
            bundle.putInt("UPGRADE_TYPE", upgradeType);
            intent.putExtras(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally, so the about page opens even if building the bundle throws, just
            // without the extras.
            startActivity(intent);
        }
    }

    /**
     * Shows the status text with a right-hand icon and sets the ring to connected or disconnected.
     */
    private void setConnectIcon(boolean ok) {
        bleStatusView.setVisibility(View.VISIBLE);
        if (ok) {
            ringView.setConnected();

            Drawable drawable = getResources().getDrawable(R.drawable.scale_connect_icon);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            bleStatusView.setCompoundDrawables(null, null, drawable, null);
            bleStatusView.setText(getString(R.string.wanka_337));
        } else {
            ringView.setDisconnected();
            Drawable drawable = getResources().getDrawable(R.drawable.connect_error);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            bleStatusView.setCompoundDrawables(null, null, drawable, null);
            bleStatusView.setText(getString(R.string.wanka_339));
        }
    }

    /**
     * Subscribes stateReceiver to scale data, family, connection, pairing, Bluetooth adapter and
     * clock-change actions. It is unregistered in onDestroy.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO");
        filter.addAction("ACTION_FAMILY_CHANGE");
        filter.addAction("ACTION_CHENG_INTENT_BLUECONNSUCCESS");

        filter.addAction("ACTION_INTENT_CHENG_BLUECONNFAILES");
        filter.addAction(AppConfig.actionFinishElectronicScale);
        filter.addAction("ACTION_GATT_BODYFATINFO_NOTIFY_UI");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("ACTION_CHENG_DIF_HOME_RECON_PAIR");
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // 调整手机的时间也需要刷新
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // A high priority makes this receiver run early for ordered broadcasts, which matters
        // together with the abortBroadcast call in the receiver.
        filter.setPriority(1000);
        // Not exported on any API level, so other apps cannot deliver these actions.
        App.registerPrivateReceiver(this, stateReceiver, filter);
    }

    // 广播
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles all registered actions on the main thread. Each branch only updates UI or
            // starts a screen; the data work is delegated to WeightDao and MemberStore.
            String action = intent.getAction();
            NoOpLogger.logErrorNoOp("action=" + action);
            if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                refreshRecentHistory();
            } else if ("ACTION_GATT_BODYFATINFO_NOTIFY_UI".equals(action)) {
                // Stops lower-priority receivers of an ordered broadcast from also handling this
                // reading.
                abortBroadcast();
                Logger.printAlways("接收到体脂数据");
                BodyFatRecord bodyFat = (BodyFatRecord) intent.getSerializableExtra("bodyFat");
                switch (bodyFat.getMessageType()) {
                    // Message type 0 goes through handleBodyFatResult, which decides between a new
                    // reading, a member switch and a plain refresh.
                    case 0:
                        handleBodyFatResult(bodyFat);
                        break;
                    case 1:
                        // Type 1 only recounts the unassigned readings for the badge.
                        int freeTimes = WeightDao.countPendingTimes();
                        showUndistributedCount(freeTimes);
                        break;
                    case 2:
                        // 显示对话框，由用户选择
                        messageHandler.obtainMessage(10086100, bodyFat).sendToTarget();
                        break;
                    case 10: {
                        // Type 10 redraws only when the reading belongs to the current member. All
                        // other types are ignored.
                        FamilyMember currentMember = MemberStore.getCurrent();
                        if (bodyFat.getUserId() == currentMember.getUserId() && bodyFat.getUserType() == currentMember.getType()) {
                            scheduleChartRefresh();
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else if ("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO".equals(action)) {


            } else if ("ACTION_FAMILY_CHANGE".equals(action)) {
                // A family change may rename or replace the current member, so name, avatar, badge
                // and chart are reloaded.
                refreshCurrentUser();
            } else if ("ACTION_CHENG_INTENT_BLUECONNSUCCESS".equals(action)) {
                // The bleState guard shows the success banner once per connection. A second
                // success broadcast while bleState is already 5 only hides the state text.
                stateTextView.setVisibility(View.GONE);
                if (bleState != 5) {
                    //没连接设备下改变状态
                    bleState = 5;
                    showConnectSuccess();
                }

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                updateConnectionState();
            } else if ("ACTION_CHENG_DIF_HOME_RECON_PAIR".equals(action)) {

                // A pairing request while on this screen opens the verification-code screen.
                startActivity(new Intent(ElectronicScaleActivity.this, VerificationCodeChengActivity.class));

            } else if (AppConfig.actionFinishElectronicScale.equals(action)) {
                // 结束自己
                ElectronicScaleActivity.this.finish();
            } else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                // A time or timezone change reloads the member view, which also redraws the chart.
                // A date change instead prunes old records first.
                refreshCurrentUser();
            }
        }
    };

    /**
     * Passed to the chart and weight views as their animate/fade flag. No code here sets it to
     * false, so every refresh passes true.
     */
    private boolean needChartRefresh = true;

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("KAY_onResume", "");
        // While a device is bound and SettingsStore says a verification code is pending, the
        // verification screen opens on every resume.
        if (!SettingsStore.getInstance().getBluetoothAddress(3).equals("")) {
            if (SettingsStore.getInstance().getHaveChengCode()) {

                startActivity(new Intent(ElectronicScaleActivity.this, VerificationCodeChengActivity.class));
            }
        }
        int freeTimes = WeightDao.countPendingTimes();
        showUndistributedCount(freeTimes);

        // The listener is added on each resume and removed only in onDestroy.
        bluetoothManager.addListener(bleListener);
        if (bluetoothManager.isConnected()) {
            hideRefreshing();
            bleStatusView.setVisibility(View.VISIBLE);
            setConnectIcon(true);
            bleState = 5;
        } else {
            refreshLayout.finishRefresh();
            final int delay = 300;
            // When disconnected, the full state check runs 300 ms later on a new main-thread
            // Handler, giving the Bluetooth layer time to settle after the screen returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateConnectionState();
                }
            }, delay);
        }
        // Pruning old records comes before the chart refresh, so the chart never shows rows that
        // were just deleted.
        refreshRecentHistory();
        scheduleChartRefresh();
        ringView.stopAnimation();
        messageHandler.resume();
        // Without a reported user, the login screen opens with request code 3. onActivityResult
        // finishes this activity whenever any result code equals 3.
        if (App.reportUser() == false) {
            Intent intent = new Intent(this, LoginAcitivty.class);
            intent.putExtra("intent_send_data", 3);
            startActivityForResult(intent, 3);
        }
        // onCreate also calls reportAppInfo, so a first start sends the app info twice when Wi-Fi
        // is up.
        reportAppInfo();
    }

    //1 没有开启蓝牙,2未绑定,3绑定待连接,4连接中,5连接成功
    int bleState = 0;

    /**
     * Only the disconnect and connecting callbacks change the UI, by rerunning
     * updateConnectionState. A successful connection is shown through the
     * ACTION_CHENG_INTENT_BLUECONNSUCCESS broadcast instead.
     */
    private BluetoothManager.BleDeviceListener bleListener = new BluetoothManager.BleDeviceListener() {
        @Override
        public void onAttached(BluetoothManager src) {

        }

        @Override
        public void onDeviceFound(BluetoothManager src, final BluetoothDevice device) {
            NoOpLogger.logDebugNoOp("bleDeviceFound");
        }

        @Override
        public void onScanStateChanged(BluetoothManager src, boolean scanning) {

        }

        @Override
        public void onDataReceived(BluetoothManager src, byte[] data) {
            NoOpLogger.logDebugNoOp("didRecvDataFromDevice");
        }

        @Override
        public void onDeviceDisconnected(BluetoothManager src) {
            NoOpLogger.logDebugNoOp("deviceDisconnected");
            updateConnectionState();
        }

        @Override
        public void onDeviceConnecting(BluetoothManager src) {
            NoOpLogger.logDebugNoOp("deviceConnecting");
            updateConnectionState();
        }

        @Override
        public void onDeviceConnectOk(BluetoothManager src) {
            NoOpLogger.logDebugNoOp("deviceConnectOk");
        }
    };
    /**
     * Path of the last screenshot written by shareScreenshot. The files land in a folder that
     * onDestroy empties.
     */
    private String sharePhotoPath = "";
    final int refreshDelayMillis = 500;
    boolean active = true;

    /**
     * Tapping the status text either starts a device search or offers to unbind. Which one depends
     * only on whether SettingsStore holds a bound address.
     */
    private void onConnectClick() {
        if (!hasBoundDevice()) {
            if (!BluetoothManager.getInstance(3).isEnabled()) {
                Toast.makeText(ElectronicScaleActivity.this, getString(R.string.wanka_266), Toast.LENGTH_SHORT).show();
            } else {
                // Any existing link is dropped before the search screen opens, so the search
                // starts from a disconnected manager.
                BluetoothManager.getInstance(3).disconnect();
                startActivity(new Intent(ElectronicScaleActivity.this,
                        BluetoothSearchChengActivity.class));

            }
        } else {

            // 弹窗解绑
            DialogUtil.createDialog(ElectronicScaleActivity.this, getString(R.string.wanka_131),
                    getString(R.string.wanka_340),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the negative button unbinds. Any other button just closes the
                            // dialog.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    unbindScale();
                                    break;
                                default:
                                    break;
                            }
                        }
                    },
                    new String[]{getString(R.string.wanka_70), getString(R.string.wanka_16)}).show();
        }
    }

    /**
     * 删除六天前的脂肪数据并刷新未分配数量
     */
    private void refreshRecentHistory() {
        // Prunes records older than six days, counted from midnight. At 15:30 on the 10th, the
        // cutoff is the 4th at 00:00:00, and everything before it is deleted.
        Calendar calendar = Calendar.getInstance();
        // 六天前
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        // 精确到天
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Log.d("rd65", calendar.toString());
        long cutoff = calendar.getTimeInMillis();
        WeightDao.deleteBefore(cutoff);
        // The count is read after the delete, so the badge never counts pruned rows.
        int freeTimes = WeightDao.countPendingTimes();
        showUndistributedCount(freeTimes);
    }

    /**
     * Called when the user assigns a reading to a member. The reading is stored as a weight-only
     * record, uploaded, and the member's weight is updated locally or on the server.
     */
    @Override
    public void onMemberSelected(long timeMillis, double value, FamilyMember member) {
        // 修改体重
        member.setBodyWeight((float) value);
        // Only user id, user type, weight and time are filled; every other body-composition field
        // is zero.
        BodyFatRecord bodyFatInfo = new BodyFatRecord(0, 0, 0,
                member.getUserId(), member.getType(),
                value, 0, 0, 0, 0, 0, 0, 0,
                timeMillis,
                0, 0);
        // insertIfAbsent is used so that picking the same reading twice does not store it twice,
        // going by the method's name.
        WeightDao.insertIfAbsent(bodyFatInfo);
        UploadService.startUpload(UploadService.MEASURE);
        // 上传体重
        UploadService.submitData(UploadService.MEASURE, bodyFatInfo);
        // Visitors are saved only in MemberStore. Other members are sent to the server, and the
        // local copy is replaced with the server's answer.
        if (member.isVisitor()) {
            MemberStore.saveMember(member);
        } else {
            try {
                showLoading();
                // Payload: the member's JSON, the logged-in user id and the family entity id.
                final JSONObject json = new JSONObject();
                json.put("user_detail", member.toJson());
                json.put("username", App.getCurrentUserId());
                json.put("family_id", member.getEntityId());
                HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                    @Override
                    public boolean onFail(HessianThreadHelper.Callback src, String exception) {
                        dismisLoading();
                        Toast.makeText(ElectronicScaleActivity.this, R.string.yun_updata_faily, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public void onSuccess(HessianThreadHelper.Callback src, String json) throws JSONException {
                        JSONObject jo = new JSONObject(json);
                        Family family = new Family(jo.getJSONObject("family_info"));
                        FamilyMember userInfo = null;
                        // Type 0 becomes an AccountMember and type 1 a RecordMember, both tied to
                        // the family id from the response. The family itself is saved right after.
                        if (member.getType() == 0) {
                            userInfo = new FamilyMember.AccountMember(jo.getJSONObject("user_info"), family.getFamilyId().intValue());
                        } else if (member.getType() == 1) {
                            userInfo = new FamilyMember.RecordMember(jo.getJSONObject("user_info"), family.getFamilyId().intValue());
                        }
                        Log.d("lee111", "服务器发给我们的：" + json);
                        MemberStore.saveMember(userInfo);
                        FamilyStore.saveFamily(family);
                        dismisLoading();

                    }

                    @Override
                    public String method() {
                        Log.d("lee111", "我们上传服务器的:" + json.toString());
                        return HessianUtil.getUService().modifyUserInFamily(json.toString(), null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When switchMember reports false, the chart is refreshed here directly, so the new weight
        // is shown either way.
        if (false == MemberStore.switchMember(member.getType(), member.getUserId(), true))
            scheduleChartRefresh();
    }

    /**
     * Shows the current member's name and avatar, updates the badge, and schedules a chart
     * refresh. For a main, non-visitor member it also pulls the day's records from the server.
     */
    private void refreshCurrentUser() {
        try {
            final FamilyMember member = MemberStore.getCurrent();
            // The member is flagged selected before the remote fetch. The success callback clears
            // the flag and saves the member.
            member.setSelected(true);
            userNameView.setText(member.getNickname());
            ImageLoaderUtils.displayFileOrUrl(member.getIcon(), avatarView);

            int freeTimes = WeightDao.countPendingTimes();
            showUndistributedCount(freeTimes);

            scheduleChartRefresh();
            if (!member.isVisitor() && member.isMain()) {
                HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                    @Override
                    public boolean onFail(HessianThreadHelper.Callback src, String exception) {
                        return false;
                    }

                    @Override
                    public void onSuccess(HessianThreadHelper.Callback src, String json) throws JSONException {
                        // Each downloaded record goes through insertIfAbsent, so records already
                        // stored locally are not duplicated before the chart is redrawn.
                        for (BodyFatRecord r : RecordAnalysisActivity.parseRecords(new JSONArray(json))) {
                            WeightDao.insertIfAbsent(r);
                        }
                        member.setSelected(false);
                        MemberStore.saveMember(member);
                        scheduleChartRefresh();
                    }

                    @Override
                    public String method() throws JSONException {
                        JSONObject data = new JSONObject();
                        data.put("username", App.getCurrentUserId());
                        data.put("user_type", member.getType());
                        data.put("user_id", member.getUserId());
                        // Both dates use the yyyy-MM-dd pattern.
                        data.put("start_day", DateTimeUtils.formatNow("yyyy-MM-dd"));
                        // end_day is now plus DAY_IN_MILLIS (24 hours), so the range is today
                        // through the next calendar day.
                        data.put("end_day", DateTimeUtils.formatMillis(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS, "yyyy-MM-dd"));
                        return HessianUtil.getUService().getHealthDayDetail(data.toString());
                    }
                });
            }
        } catch (Exception e) {
            // Any exception here, including a failing image load or store call, is dropped through
            // the no-op logger, so the screen can keep stale member info.
            NoOpLogger.logDebugNoOp(e);
        }

    }

    // 延时刷新图表
    private void scheduleChartRefresh() {
        // Debounces chart redraws. Any pending refresh is removed before a new one is posted 100
        // ms later. Three calls within 50 ms give a single redraw about 100 ms after the last
        // call.
        uiHandler.removeMessages(123456789);
        Message msg = Message.obtain(uiHandler, new Runnable() {
            @Override
            public void run() {
                // 刷新图表
                long start = System.currentTimeMillis();
                refreshChartsNow();
                Logger.printAlways("刷新全部图表耗时：" + DateTimeUtils.formatElapsedSince(start));


            }
        });
        msg.what = 123456789;
        uiHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Draws the ring, the small weight text and the scale view from the last record in the current
     * member's list, converted to the display unit.
     */
    private void refreshChartsNow() {
        final FamilyMember member = MemberStore.getCurrent();
        List<BodyFatRecord> history = queryHistory(member.getType(), member.getUserId(), needChartRefresh);
        if (history.size() > 0) {
            BodyFatRecord lastRecord = history.get(history.size() - 1);
            float weight = (float) WeightDisplay.convertWeight(lastRecord.getWeight());
            ringView.setWeight(weight, needChartRefresh);
            smallWeightView.setText(SpanTextUtils.fromHtmlFormat(R.string.weight_and_kg, weight, WeightDisplay.getUnitName()));
            scaleView.showRecord(lastRecord, needChartRefresh);
        } else {
            // With no records, every view is reset to 0 and the scale view gets null.
            float weightValue = (float) 0;
            ringView.setWeight(weightValue, needChartRefresh);
            smallWeightView.setText(SpanTextUtils.fromHtmlFormat(R.string.weight_and_kg, weightValue, WeightDisplay.getUnitName()));
            scaleView.showRecord(null, needChartRefresh);
        }
        needChartRefresh = true;
    }


    /**
     * While the user pulls, the status text shows only if network, Bluetooth, a bound device and a
     * state other than connecting (4) all hold; otherwise it is hidden.
     */
    @Override
    public void onTouchRefresh(boolean start) {
        if (start &&
                NetworkUtils.isNetworkAvailable()
                && BluetoothManager.getInstance(3).isEnabled()
                && hasBoundDevice()
                && bleState != 4) {
            bleStatusView.setVisibility(View.VISIBLE);
        } else {
            bleStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * True when SettingsStore holds a non-empty address; null also counts as empty.
     */
    private boolean hasBoundDevice() {
        return !TextUtils.isEmpty(SettingsStore
                .getInstance().getBluetoothAddress(3));
    }

    /**
     * Hides both status lines, then checks the first failing condition in a fixed order: network,
     * Bluetooth enabled, bound device, connected. That first failure sets the message and
     * bleState. When everything passes, both lines stay hidden and bleState is left unchanged.
     */
    private void updateConnectionState() {

        refreshLayout.finishRefresh();
        // 先将所有的界面元素隐藏,然后显示需要显示的元素
        connectOkView.setVisibility(View.GONE);
        stateTextView.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable()) {
            stateTextView.setVisibility(View.VISIBLE);
            stateTextView.setText(Html.fromHtml(getString(R.string.ptr_api_less)));
            bleState = 0;
            bleStatusView.setVisibility(View.GONE);
            hideRefreshing();
        } else if (!BluetoothManager.getInstance(3).isEnabled()) {
            stateTextView.setVisibility(View.VISIBLE);
            stateTextView.setText(Html.fromHtml(getString(R.string.ptr_ble_close)));
            bleState = 1;
            bleStatusView.setVisibility(View.GONE);
            hideRefreshing();
        } else if (!hasBoundDevice()) {
            bleStatusView.setVisibility(View.GONE);
            stateTextView.setVisibility(View.VISIBLE);
            stateTextView.setText(Html.fromHtml(getString(R.string.ptr_dev_unbind)));
            bleState = 2;
            hideRefreshing();
        } else if (!BluetoothManager.getInstance(3).isConnected()) {
            if (BluetoothManager.getInstance(3).isConnecting()) {

                // A connect attempt counts as in progress only up to five retries. With a retry
                // count of 6, it is shown as failed with state 3 while the connecting text stays.
                if (BluetoothManager.getInstance(3).getRetryCount() <= 5) {
                    bleStatusView.setVisibility(View.VISIBLE);
                    stateTextView.setText(Html.fromHtml(getString(R.string.ptr_connecting)));
                    bleState = 4;
                    showConnecting();
                } else {
                    bleStatusView.setVisibility(View.VISIBLE);
                    bleState = 3;
                    stateTextView.setText(Html.fromHtml(getString(R.string.ptr_connecting)));
                    showConnectFailed();
                }
            } else {
                stateTextView.setText(Html.fromHtml(getString(R.string.ptr_connect_fail)));
                bleState = 3;
                bleStatusView.setVisibility(View.VISIBLE);
                showConnectFailed();
            }
        }
        NoOpLogger.logDebugNoOp("ble_status=" + bleState);
    }

    /**
     * Pull-to-refresh. Without network, Bluetooth or a bound device, it just stops the spinner.
     * When not connected, it restarts the link; when already connected (state 5), it only stops
     * the spinner.
     */
    @Override
    public void onRefresh() {
        Log.d("lee", "onRefresh");
        if (!NetworkUtils.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            return;
        } else if (!BluetoothManager.getInstance(3).isEnabled()) {
            refreshLayout.setRefreshing(false);
            return;
        } else if (!hasBoundDevice()) {
            refreshLayout.setRefreshing(false);

            return;
        } else if (!(BluetoothManager.getInstance(3).isConnected() && bleState == 5)) {
            // 未连接
            if (!(BluetoothManager.getInstance(3).isConnecting() || bleState == 4)) {
                // disconnect and reset before connect make each pull begin a fresh attempt at the
                // stored address, and the spinner stops right away.
                BluetoothManager.getInstance(3).disconnect();
                BluetoothManager.getInstance(3).reset();
                BluetoothManager.getInstance(3).connect(SettingsStore
                        .getInstance().getBluetoothAddress(3));
                refreshLayout.setRefreshing(false);
            } else {
                // When an attempt is already running, the link is restarted the same way, but the
                // spinner keeps going until updateConnectionState or a success ends it.
                BluetoothManager.getInstance(3).disconnect();
                BluetoothManager.getInstance(3).reset();
                BluetoothManager.getInstance(3).connect(SettingsStore
                        .getInstance().getBluetoothAddress(3));
            }
        } else {

            // The stored time moves forward only when at least a minute has passed. With the last
            // value at 10:00:00, a pull at 10:00:40 leaves it and one at 10:01:05 updates it.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastRefreshTime >= DateUtils.MINUTE_IN_MILLIS) {
                lastRefreshTime = System.currentTimeMillis();
            }
            refreshEnabled = false;
            refreshLayout.setRefreshing(false);
        }
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * Also hides the Bluetooth icon, so every path that ends a refresh this way clears the icon
     * too.
     */
    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
        bleIconView.setVisibility(View.GONE);
    }

    private Animation createPopAnimation() {
        // Scales only horizontally, from 30% to full width around the view's center, once over 300
        // ms.
        Animation scalePop = new ScaleAnimation(0.3f, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scalePop.setDuration(300);
        scalePop.setRepeatCount(0);
        return scalePop;
    }

    /**
     * Stops the spinner and shows the disconnected icon and text.
     */
    private void showConnectFailed() {
        hideRefreshing();
        bleStatusView.setVisibility(View.VISIBLE);
        setConnectIcon(false);
    }

    /**
     * The status text is made invisible rather than gone, so it keeps its space while the spinner
     * runs.
     */
    private void showConnecting() {
        showRefreshing();
        bleStatusView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the success banner with a pop animation for three seconds, then swaps it for the
     * connected status icon.
     */
    private void showConnectSuccess() {
        connectOkView.setVisibility(View.VISIBLE);
        connectOkView.startAnimation(createPopAnimation());
        bleStatusView.setVisibility(View.GONE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectOkView.setVisibility(View.GONE);
                bleStatusView.setVisibility(View.VISIBLE);
                setConnectIcon(true);
            }
        }, 3000);
        hideRefreshing();
    }

    /**
     * Needs mounted external storage, otherwise it shows a toast and returns. It saves a
     * screenshot and offers it to any app that accepts an image through the system chooser.
     */
    private void shareScreenshot() {
        if (!ShareDialog.isExternalStorageMounted()) {
            // 检查sd卡
            Toast.makeText(ElectronicScaleActivity.this, R.string.not_sd_card, Toast.LENGTH_SHORT).show();
            return;
        }
        sharePhotoPath = ShareImageSaver.saveScreenshot(this);
        Uri imageUri = Uri.fromFile(new File(sharePhotoPath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        //action 动作，这里是将对象发送
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_share_to)));
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected Handler createHandler() {
        // Replies are told apart by the hashCode of a name string in msg.what. Only the
        // share-upload and app-info replies are handled; others are ignored.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == "uploadSharePhotoByte".hashCode()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        // A null or "500" reply shows the timeout toast, and "time_out" just
                        // closes the dialog. A reply without "http:" also shows the timeout toast;
                        // only one containing "http:" is shared as a link.
                        if (msg.obj != null && !msg.obj.toString().equals("500")) {
                            if (!msg.obj.toString().equals("time_out")) {
                                if (msg.obj.toString().indexOf("http:") == -1) {
                                    Toast.makeText(ElectronicScaleActivity.this, getResources().getString(R.string.time_out),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    shareDialog.cancel();
                                    Log.i("lee", msg.toString());
                                    shareDialog.share(getString(R.string.wanka_350), msg.obj.toString(), shareImageUrl);
                                }
                            }
                        } else {
                            Toast.makeText(ElectronicScaleActivity.this,
                                    getResources().getString(R.string.time_out),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (msg.what == "getAppInfoNew".hashCode()) {
                    // 接口返回的应用信息

                    try {
                        // The update list is rebuilt from scratch on each reply, so entries
                        // missing from the latest reply disappear.
                        appConfig.getUpDateEntities().clear();
                        JSONArray appList = new JSONArray(msg.obj.toString());
                        Log.e("lee", "APP信息:" + appList.toString());
                        for (int i = 0; i < appList.length(); i++) {
                            UpdateEntity entity = new UpdateEntity(appList.getJSONObject(i), 1);
                            appConfig.getUpDateEntities().add(entity);
                            if (entity.getPlatform() == 1) {
                                // Upgrade text, date and size are stored only for platform 1
                                // entries, and only when isAppNeedUpgrade reports true after the
                                // comparison call.
                                appConfig.isNewerThan(entity.getVersion(),
                                        appConfig.getNowAppVersion());
                                if (appConfig.isAppNeedUpgrade()) {
                                    appConfig.setAppUpdateInfo(entity
                                            .getVersionDescrib().replaceAll("#",
                                                    "\n"));
                                    appConfig.setAppUpdateTime(entity
                                            .getPublishDate());
                                    // Size in KB, rounded to one decimal. 3000 / 1024 = 2.93,
                                    // times 10 = 29.3, rounded to 29, divided by 10 = 2.9.
                                    appConfig.setAppFileSize(String.valueOf(Math.round(
                                            appList.getJSONObject(i).getDouble("size") / 1024 * 10) / 10.0));
                                }
                            }
                        }
                        // Runs once after the whole list is parsed, so device entries see every
                        // update entity of this reply.
                        syncDeviceInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * 根据接口返回的信息更新设备的版本信息
     */
    private void syncDeviceInfo() {
        // For each update entity, the three device entries are looked up by name, and any entry
        // found takes the version, URL and app version of a matching platform.
        for (UpdateEntity dev : appConfig.getUpDateEntities()) {
            //如果未查找到返回null
            DeviceInfo k1DeviceEntity = appConfig.findDevEntity("K1");
            DeviceInfo k1MiniDevice = appConfig.findDevEntity("K1MINI");
            DeviceInfo scaleDevice = appConfig.findDevEntity("SCALE");
            if (k1DeviceEntity != null) {
                // Matching is on either the platform code or the platform value, depending on the
                // device.
                if (dev.getPlatformCode() == 2 || dev.getPlatform() == 4) {
                    k1DeviceEntity.setVersion(dev.getVersion().trim());
                    // The description comes from the device entry itself, not from the update
                    // entity. Replacing "#" again on later passes changes nothing, since no "#" is
                    // left after the first.
                    k1DeviceEntity.setDescription(k1DeviceEntity.getDescription().replaceAll("#", "\n"));
                    k1DeviceEntity.setUrl(dev.getUrl().trim());
                    k1DeviceEntity.setVersionDescrib(k1DeviceEntity.getDescription());
                    k1DeviceEntity.setAppVersion(dev.getAppVersion());
                }
            }
            if (k1MiniDevice != null) {
                if (dev.getPlatformCode() == 3 || dev.getPlatform() == 5) {
                    k1MiniDevice.setVersion(dev.getVersion().trim());
                    k1MiniDevice.setDescription(k1MiniDevice.getDescription().replaceAll("#", "\n"));
                    k1MiniDevice.setUrl(dev.getUrl().trim());
                    k1MiniDevice.setVersionDescrib(k1MiniDevice.getDescription());
                    k1MiniDevice.setAppVersion(dev.getAppVersion());
                }
            }
            if (scaleDevice != null) {
                if (dev.getPlatform() == 7) {
                    scaleDevice.setVersion(dev.getVersion().trim());
                    scaleDevice.setDescription(scaleDevice.getDescription().replaceAll("#", "\n"));
                    scaleDevice.setUrl(dev.getUrl().trim());
                    scaleDevice.setVersionDescrib(scaleDevice.getDescription());
                    scaleDevice.setAppVersion(dev.getAppVersion());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1002, the claim screen, is handled on RESULT_OK. The result-code-3 check
        // after it runs for any request.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    UploadService.startUpload(UploadService.MEASURE);
                    scheduleChartRefresh();
                    break;
                default:
                    break;
            }
        }
        if (resultCode == 3)
            finish();
    }

    @Override
    public void onClick(View v) {
        // Maps the title-bar buttons, the avatar and the two action buttons to their screens.
        // Member screens open with a zoom-in transition.
        switch (v.getId()) {
            case R.id.base_left_imagebtn:
                // Opens the about page with a fixed upgrade type value.
                openAboutPage(43682);
                break;
            case R.id.base_right_imagebtn:
                shareScreenshot();
                break;
            case R.id.tv_title_me:
            case R.id.tv_undistribute:
                onTitleClick();
                break;
            case R.id.civ_user:
                startActivity(new Intent(ElectronicScaleActivity.this, MemberListActivity.class));
                overridePendingTransition(R.anim.zoom_in, R.anim.no_anim);
                break;
            case R.id.btn_switch_user:
                startActivity(new Intent(ElectronicScaleActivity.this, ModifyMemberInfoActivity.class));
                overridePendingTransition(R.anim.zoom_in, R.anim.no_anim);
                break;
            case R.id.btn_history_data:
                startActivity(new Intent(ElectronicScaleActivity.this, RecordAnalysisActivity.class));
                break;
        }
    }

    private ScalesMainLayout contentLayout;
    private View bleStateLayout;
    private TextView smallWeightView;
    private TextView titleView;

    /**
     * Binds all views and listeners, creates uiHandler and gets the scale's Bluetooth manager.
     * Everything later in onCreate, and every lifecycle method, relies on these fields being set.
     */
    private void initViews() {
        titleView = ((TextView) findViewById(R.id.tv_mytitle));
        titleView.setText(getResources().getString(R.string.tizhicheng));

        bleStateLayout = findViewById(R.id.layout_ble_state);
        contentLayout = (ScalesMainLayout) findViewById(R.id.layout_content_1);
        smallWeightView = (TextView) findViewById(R.id.tv_weight_small);
        contentLayout.setCallback(new ScalesMainLayout.PercentCallback() {
            @Override
            public void onPercentChanged(float percent) {
                // The status bar fades as the content slides. With a percent of 0.25, alpha is
                // 0.75; at percent 1 it is fully transparent and removed from layout.
                final float alpha = 1 - percent;
                // 滑动过程中将状态栏渐变消失
                bleStateLayout.setAlpha(alpha);
                bleStateLayout.setVisibility(alpha == 0 ? View.GONE : View.VISIBLE);
            }
        });
        undistributedView = (TextView) findViewById(R.id.tv_undistribute);
        avatarView = (CircleImageView) findViewById(R.id.civ_user);
        userNameView = (TextView) findViewById(R.id.tv_username);
        ringView = (RoundView) findViewById(R.id.mRoundView);
        lineChartView = (BrokenLineChartView) findViewById(R.id.mLineAddView);
        bleStatusView = (TextView) findViewById(R.id.tv_ble_status);
        stateTextView = (TextView) findViewById(R.id.tv_state);
        bleIconView = (ImageView) findViewById(R.id.iv_ble_connect_icon);
        connectOkView = (TextView) findViewById(R.id.tv_connect_ok);
        weightHintButton = (Button) findViewById(R.id.btn_weight_hint);
        scaleView = (ScaleView) findViewById(R.id.mScaleView);
        findViewById(R.id.btn_switch_user).setOnClickListener(this);
        findViewById(R.id.btn_history_data).setOnClickListener(this);
        findViewById(R.id.base_left_imagebtn).setOnClickListener(this);
        findViewById(R.id.base_right_imagebtn).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        weightHintButton.setText(getString(R.string.wanka_338, (double) 0));
        bleStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectClick();
            }
        });
        // 点击时的处理
        stateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What tapping the state text does depends on bleState: state 1 asks the system to
                // enable Bluetooth, state 2 goes through onConnectClick, and state 3 restarts the
                // link. Other states do nothing.
                switch (bleState) {
                    case 1:
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 10001);
                        break;
                    case 2:
                        ElectronicScaleActivity.this.onConnectClick();
                        break;
                    case 3:
                        BluetoothManager.getInstance(3).disconnect();
                        BluetoothManager.getInstance(3).reset();
                        BluetoothManager.getInstance(3).connect(SettingsStore.getInstance().getBluetoothAddress(3));
                        break;
                }
            }
        });
        // Must exist before refreshCurrentUser runs in onCreate, since that path schedules a chart
        // refresh on this handler.
        uiHandler = new Handler();
        // The manager is set up with this activity's listener before the scale device is fetched
        // and the listener is added to it.
        BleManager.getInstance().initWristband(this, bleListener);
        bluetoothManager = BleManager.getInstance().getScaleDevice();
        bluetoothManager.addListener(bleListener);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnTouchRefreshListener(this);
        findViewById(R.id.base_titleView_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration from registerActions and the listener additions, so no
        // callbacks reach the destroyed activity.
        unregisterReceiver(stateReceiver);
        bluetoothManager.removeListener(bleListener);
        // Empties the screenshot folder under external storage but keeps the folder itself.
        deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/MondeerShot/"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any spinner and holds member-choice messages until onResume resumes the handler.
        refreshLayout.setRefreshing(false);
        messageHandler.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before any view, handler or manager is used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_scale);
        needShowLoading = false;
        loadingDialog = new LoadingDialog2(this, false, getString(R.string.wanka_138), null);
        Log.e("KAY_onCreate", "");
        initViews();

        // A reading stored in the App before this activity existed is posted as a member-choice
        // request. The dispatch clears it again.
        if (App.getInstance().getBodyFat() != null) {
            messageHandler.obtainMessage(10086100, App.getInstance().getBodyFat()).sendToTarget();
        }

        // 启动时初始化App信息
        try {
            // The current version name is stored before reportAppInfo, so a later update check can
            // compare against it.
            appConfig.setNowAppVersion(versionUtils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshCurrentUser();
        reportAppInfo();
        // The XMPP service starts only when a user is reported.
        if (App.reportUser()) {
            startService(new Intent(this, XmppConnectionService.class));
        }

        // 注册系统广播
        registerActions();

        //解决权限问题
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Location permissions are requested at runtime only on Android 6.0 and later, and
            // only when fine location is not yet granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 0x20);
        }
    }

    /**
     * Sends the app language, a device firmware version and a fixed device code, but only over
     * Wi-Fi.
     */
    public void reportAppInfo() {
        if (NetworkUtils.isWifiAvailable()) {
            DeviceInfo k1DeviceEntity = appConfig.findDevEntity("K1");
            DeviceInfo devK1mini = appConfig.findDevEntity("K1MINI");
            if (devK1mini != null) {
                Log.e("xyz--update", devK1mini.toString());
            } else {
                Log.e("xyz--update", "devK1mini=null");
            }
            appConfig.findDevEntity("SCALE");

            String deviceVersion = "";
            // When both device entries exist, the second lookup's version name overwrites the
            // first. With neither, an empty version is sent.
            if (devK1mini != null) {

                deviceVersion = devK1mini.getVersionName();
                Log.e("xyz--update", deviceVersion);
            }
            if (k1DeviceEntity != null) {
                deviceVersion = k1DeviceEntity.getVersionName();
            }

            // The language value changes only for the alternate build flavor.
            String language = "english";
            if (App.isAlternateFlavor()) {
                language = "newtcl";
            }

            uploadAppInfo(language, deviceVersion, "mondeer");
        }
    }


}
