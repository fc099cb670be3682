/*
 * Drives two BluetoothManager links, wristbandDevice (type and channel 1) and scaleDevice (type
 * and channel 3), through one shared DataSender queue. Connect callbacks schedule each link's
 * first commands after a delay that grows on failures, and 15-second timers disconnect a link
 * whose first request goes unanswered. CommandSender builds every outgoing DataSplitter. Blocks
 * and send results come back through transportListener, are re-posted to the handler thread and
 * routed by channel and data type to parsers. These parsers store sport, sleep, body-fat and
 * member data, send broadcasts, and schedule debounced uploads or pushes to Google Fit and Fitbit.
 * init must run before any command is sent, because transport is created there.
 */
package com.cymetro.mondeerscale.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.task.LogWriter;
import com.cymetro.common.task.StringUtils2;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.bluetooth.transfer.Block;
import com.cymetro.mondeerscale.bluetooth.transfer.BlockSender;
import com.cymetro.mondeerscale.bluetooth.transfer.DataSender;
import com.cymetro.mondeerscale.bluetooth.transfer.DataSplitter;
import com.cymetro.mondeerscale.bluetooth.transfer.Frame;
import com.cymetro.mondeerscale.bluetooth.transfer.Packet;
import com.cymetro.mondeerscale.bluetooth.transfer.PacketSender;
import com.cymetro.mondeerscale.bluetooth.transfer.TransferQueue;
import com.cymetro.mondeerscale.model.AccountSession;
import com.cymetro.mondeerscale.model.AlarmState;
import com.cymetro.mondeerscale.model.BodyFatPacket;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.model.ControlFlags;
import com.cymetro.mondeerscale.model.DataPacket;
import com.cymetro.mondeerscale.model.DeviceGoal;
import com.cymetro.mondeerscale.model.DeviceInfo;
import com.cymetro.mondeerscale.model.IdleAlert;
import com.cymetro.mondeerscale.model.IntBytes;
import com.cymetro.mondeerscale.model.SleepData;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.model.SyncPacket;
import com.cymetro.mondeerscale.model.TimeInfo;
import com.cymetro.mondeerscale.model.UserCount;
import com.cymetro.mondeerscale.model.UserIdPacket;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.model.UserInfoPacket;
import com.cymetro.mondeerscale.common.upload.UploadService;
import com.cymetro.mondeerscale.sql.dao.DaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.sql.dao.SourceSleepDataTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.Notifier;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jivesoftware.smack.util.StringUtils;

public class BleManager {

    /**
     * Used as the Android log tag and as the stream name of the Google Fit data source built in
     * createWeightDataSet.
     */
    private String tag = getClass().getSimpleName();

    /**
     * 是否已经注册了后台监听器
     */
    private boolean	receiverRegistered = false;
    /**
     * Set once initScale has built scaleDevice; together with receiverRegistered it makes init do
     * its setup only while either part is still missing.
     */
    private boolean	scaleInitialized = false;

    /**
     * Static, so it is shared by every caller: it starts at 5000 ms and only
     * adjustSendBleDataDelay changes it, always upward in 500 ms steps and never past 8000 ms.
     */
    private static int	sendDelayMs = 5000;

    /**
     * Lazily created by getInstance under the class lock; the private constructor keeps it the
     * only instance.
     */
    private static BleManager instance = null;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance; every posted parser, timeout and connect task runs there.
     */
    private Handler	handler = new Handler();
    private Context context;
    private CommandSender commandSender = new CommandSender();
    private FitnessOptions fitnessOptions = null;
    private BluetoothManager wristbandDevice;
    private BluetoothManager scaleDevice;
    /**
     * A single queue carries traffic for both peripherals; packets are told apart by their channel
     * code, and clearByType drops the pending ones for one channel when that link goes down.
     */
    private DataSender	transport;
    /**
     * Posted 15 s after startBatteryTimeout and removed by cancelBatteryTimeout (send success of
     * channel 1 data type 3, a failed request, or a wristband disconnect); the disconnect flag is
     * false when no wristband address is saved and true otherwise.
     */
    private Runnable batteryTimeoutTask = new Runnable() {
        public void run() {
            //等待电池信息超时，断开连接
            log("等待电池信息超时，断开连接");
            if (SettingsStore.getInstance().getBluetoothAddress(1).equals(""))
                wristbandDevice.disconnect(false);
            else
                wristbandDevice.disconnect(true);
        }
    };
    /**
     * Same pattern for the scale: armed by startScaleNameTimeout and cancelled when a channel 3
     * data type 2 block arrives, when that request fails, or when the scale disconnects.
     */
    private Runnable scaleNameTimeoutTask = new Runnable() {
        public void run() {
            //等待称的设备信息
            log("等待称的设备信息");
            if (SettingsStore.getInstance().getBluetoothAddress(3).equals(""))
                scaleDevice.disconnect(false);
            else
                scaleDevice.disconnect(true);
        }
    };

    /**
     * One shared Runnable whose enable field is overwritten before each post, so only the latest
     * requested state is ever sent.
     */
    private GsensorTask gsensorTask = new GsensorTask();
    /**
     * 蓝牙广播接收器
     */
    private BroadcastReceiver btReceiver = new BroadcastReceiver() {
        // Registered for the two custom app actions and ACTION_SCREEN_OFF; the filter has no
        // screen-on action, so transfer is switched back on only by the foreground action.
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("ACTION_APP_DID_ENTER_BACKGROUND_1MIN") ||
                    intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
                log("进入后台或灭屏了");
                //app进入后台一分钟后，灭掉gsensor数据传输
                log("灭屏或关闭后台，关段设备的gesensor数据传输");
                // Entering the background (a minute in) and turning the screen off both take this
                // path and ask the wristband to stop its transfer.
                sendEnableGsTransfer(false);
            } else if(intentAction.equals("ACTION_APP_DID_ENTER_FORGROUND")){
                log("进入前台了");
                log(" 进入前台，开启gesensor数据传输");
                sendEnableGsTransfer(true);
            }
        }
    };

    /**
     * Receives results from the transfer layer; its callbacks only log and hand work to the
     * handler, so all parsing and state changes happen on the handler's thread.
     */
    private DataSender.DataListener transportListener = new DataSender.DataListener() {
        @Override
        public void onBlockReceived(DataSender sender,
                                    final DataSplitter splitter, final Block block) {
            log("收到了data的一个block");
            // onDataBlockReceived posts once more, so a block reaches handleDataBlock after two
            // hops through the handler queue.
            handler.post(new Runnable() {
                public void run() {
                    onDataBlockReceived(block);
                }
            });
        }

        @Override
        public void onReceive(TransferQueue queue, Packet packet) {
            final DataSplitter dataSplitter = (DataSplitter) packet;
            log("成功收到了一个data: " + dataSplitter);
        }

        @Override
        public void onFailed(TransferQueue queue, Packet packet) {
            final DataSplitter dataSplitter = (DataSplitter) packet;
            log("一个data彻底发送失败了:" + dataSplitter);
            handler.post(new Runnable() {
                public void run() {
                    handleSendFailure(dataSplitter);
                }
            });
            // Called after a final failure so the queue keeps draining; without it one failed
            // packet would stall everything queued behind it.
            queue.sendNextIfIdle();
        }

        @Override
        public void onSent(TransferQueue queue, Packet packet) {
            final DataSplitter dataSplitter = (DataSplitter) packet;
            log("一个data发送成功了:" + dataSplitter);
            // The next packet is started before the reply handler runs, so onCommandReply may
            // observe a queue that is already sending again.
            queue.sendNextIfIdle();
            handler.post(new Runnable() {
                public void run() {
                    onCommandReply(dataSplitter);
                }
            });
        }

    };

    /**
     * Debounced upload job: each scheduleUpload pushes the run back to delayMs after the latest
     * call, so a burst of blocks leads to a single upload covering all days collected meanwhile.
     */
    class UploadTask implements Runnable {
        /**
         * Holds day-start timestamps, so the set drops duplicates; EndTransferTask reads it
         * directly to pick the nights to analyse.
         */
        HashSet<Long> syncTimes = new HashSet<Long>();
        private int type;
        private long delayMs;

        public UploadTask(int type, long delayMs) {
            this.type = type;
            this.delayMs = delayMs;
        }

        /**
         * Removing before posting is what makes this a debounce: blocks arriving at 0 s, 2 s and 4
         * s with delayMs 5000 give one run at 9 s.
         */
        public void scheduleUpload() {
            handler.removeCallbacks(this);
            handler.postDelayed(this, delayMs);
        }

        public void addSyncTime(long syncTime) {
            // Normalised to the start of its day, so several records from the same day add one
            // entry.
            syncTimes.add(DateTimeUtils.startOfDayMillis(syncTime));
        }

        /**
         * Submits the collected days for this type, with an extra id submission only for type 0,
         * then empties the set so the next burst starts fresh.
         */
        public void run() {
            UploadService.startUpload(type);
            UploadService.submitData(type, syncTimes);
            if (type == 0)
                UploadService.submitIds(syncTimes);
            syncTimes.clear();
        }
    }

    /**
     * Type 0 task used by handleSportData; uploads 5 s after the last sport block.
     */
    private UploadTask uploadTask = new UploadTask(0, 5000);
    /**
     * Type 1 subclass used by handleSleepData; before uploading it rebuilds sleep stages for each
     * night touched by the collected days.
     */
    private EndTransferTask endTransferTask = new EndTransferTask(this, 1, 5000);

    private class GsensorTask implements Runnable {
        boolean enable = false;
        public void run() {
            String blueAddress = SettingsStore.getInstance().getBluetoothAddress(1);
            // The command is skipped when the wristband is absent, not connected, or has no saved
            // address.
            if (wristbandDevice == null || !wristbandDevice.isConnectOk() || StringUtils.isEmpty(blueAddress)) {
                log("不需要setEnableGsDataTrans" + " deviceProxy.isConnectOk()" + wristbandDevice.isConnectOk() + " blueAddress:" + blueAddress);
            } else {
                getCommandSender().sendEnableGsensor(enable);
            }

        }
    }

    /**
     * Posted on wristband connect when an address is already saved; runs the full session setup in
     * startGsensorSession.
     */
    private Runnable sendConfigTask = new Runnable() {
        public void run() {
            startGsensorSession();
        }
    };

    /**
     * Used when no wristband address is saved: only the data request goes out, guarded by the 15 s
     * battery timeout.
     */
    private Runnable wristbandReconnectTask = new Runnable() {
        public void run() {
            getCommandSender().requestBodyData();
            startBatteryTimeout();
        }
    };

    /**
     * Scale connect with no saved address; it sends the same request as scaleReconnectTask and
     * differs only by the trace log.
     */
    private Runnable scaleConnectTask = new Runnable() {
        public void run() {
            Log.d("BleTrace","请求设备信息");
            getCommandSender().requestDeviceInfo();
            startScaleNameTimeout();
        }
    };

    private Runnable scaleReconnectTask = new Runnable() {
        public void run() {
            getCommandSender().requestDeviceInfo();
            startScaleNameTimeout();
        }
    };

    /**
     * Only the connect and disconnect callbacks act; the other callbacks are empty.
     */
    private BluetoothManager.BleDeviceListener wristbandListener = new BluetoothManager.BleDeviceListener() {
        @Override
        public void onScanStateChanged(BluetoothManager proxy, boolean scanning) {

        }

        @Override
        public void onConnected(final BluetoothManager proxy) {
            Log.d("BleTrace", "手环连上调用");
            // Both branches wait getSendBleDataDelay before the first command; removeCallbacks
            // first keeps a repeated connect event from queuing the task twice.
            if (StringUtils.isEmpty(SettingsStore.getInstance().getBluetoothAddress(1))) {
                handler.removeCallbacks(wristbandReconnectTask);
                handler.postDelayed(wristbandReconnectTask, getSendBleDataDelay());
            } else {
                handler.removeCallbacks(sendConfigTask);
                handler.postDelayed(sendConfigTask, getSendBleDataDelay());
            }
        }

        @Override
        public void onDisconnected(BluetoothManager proxy) {
            Log.d("BleTrace", "手环断开调用");
            // Pending channel 1 packets and every wristband task and timer are dropped, so nothing
            // is sent into the closed link.
            transport.clearByType(1);
            handler.removeCallbacks(gsensorTask);
            handler.removeCallbacks(wristbandReconnectTask);
            handler.removeCallbacks(sendConfigTask);
            cancelBatteryTimeout();
        }

        @Override
        public void onConnecting(BluetoothManager proxy) {

        }

        @Override
        public void onScanStart(BluetoothManager proxy) {

        }

        @Override
        public void onDeviceFound(BluetoothManager proxy, BluetoothDevice device) {

        }

        @Override
        public void onDataReceived(BluetoothManager proxy, byte[] data) {

        }
    };

    private BluetoothManager.BleDeviceListener scaleListener = new BluetoothManager.BleDeviceListener() {
        @Override
        public void onScanStateChanged(BluetoothManager proxy, boolean scanning) {

        }

        @Override
        public void onConnected(BluetoothManager proxy) {
            Log.d("BleTrace", "蓝牙称连上回调");
            // Both paths request the scale's device info and arm the scale timeout; the check only
            // chooses which Runnable is posted.
            if (StringUtils.isEmpty(SettingsStore.getInstance().getBluetoothAddress(3))) {
                handler.removeCallbacks(scaleConnectTask);
                handler.postDelayed(scaleConnectTask, getSendBleDataDelay());
            } else {
                handler.removeCallbacks(scaleReconnectTask);
                handler.postDelayed(scaleReconnectTask, getSendBleDataDelay());
            }

        }

        @Override
        public void onDisconnected(BluetoothManager proxy) {
            Log.d("BleTrace", "蓝牙称断开回调");
            // Clears pending channel 3 packets and both scale connect tasks and stops the scale
            // timeout.
            transport.clearByType(3);
            handler.removeCallbacks(scaleConnectTask);
            handler.removeCallbacks(scaleReconnectTask);
            cancelScaleNameTimeout();
        }

        @Override
        public void onConnecting(BluetoothManager proxy) {

        }

        @Override
        public void onScanStart(BluetoothManager proxy) {

        }

        @Override
        public void onDeviceFound(BluetoothManager proxy, BluetoothDevice device) {

        }

        @Override
        public void onDataReceived(BluetoothManager proxy, byte[] data) {

        }
    };

    private BleManager() {
    }

    /**
     * Read at every connect to delay the first command; synchronized together with
     * adjustSendBleDataDelay because both touch the static field.
     */
    public static synchronized int getSendBleDataDelay() {
        Log.e("BleManager","getSendBleDataDelay ="+sendDelayMs);
        return sendDelayMs;
    }

    /**
     * Adds 500 ms and clamps to 8000: from 5000 the values run 5500, 6000 … 8000, and every call
     * after the sixth returns 8000.
     */
    public static synchronized int adjustSendBleDataDelay(){
        sendDelayMs+=500;
        sendDelayMs=Math.min(sendDelayMs,8000);
        Log.e("BleManager","adjustSendBleDataDelay ="+sendDelayMs);
        return sendDelayMs;
    }

    /**
     * The debug messages in this class pass through here; Log.d and Log.e calls elsewhere bypass
     * it.
     */
    protected void log(String msg) {
    }


    /**
     * Re-posts so the parser runs on the handler thread even when this is called there already.
     */
    private void onDataBlockReceived(final Block block) {
        log("成功收到了从设备侧传来的block" + block);
        handler.post(new Runnable() {
            public void run() {
                handleDataBlock(block);
            }
        });
    }

    /**
     * 应答成功
     *
     * @param packet
     */
    private void onCommandReply(DataSplitter packet) {
        // Called after a packet was sent; matching is by channel first, then data type, because
        // the same data type numbers (103) mean different commands on channel 1 and channel 3.
        if (packet.getChannel() == 1) {
            switch (packet.getDataType()) {
                case 3:
                    log("设备信息请求发送成功,取消超时断开");
                    // A successful send of data type 3 on channel 1 stops the 15 s disconnect
                    // timer that requestBodyData armed.
                    cancelBatteryTimeout();
                    break;
                case 103:
                case 105:
                case 108:
                    // Data types 103, 105 and 108 share one broadcast; the type goes along as a
                    // byte so receivers can tell which setting succeeded.
                    Intent intent = new Intent("ACTION_SETTING_SUCCESS").
                            putExtra("type", (byte) (packet.getDataType() & 0XFF));
                    App.getInstance().sendBroadcast(intent);
                    break;
                case 110:
                    Intent intent1 = new Intent("ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS");
                    App.getInstance().sendBroadcast(intent1);
                    Intent  connect = new Intent("ACTION_INTENT_BLUECONNSUCCESS");
                    App.getInstance().sendBroadcast(connect);
                    break;
            }
        } else if (packet.getChannel() == 3) {
            switch (packet.getDataType()) {
                // Channel 3 handshake chain: sendFamilyInfo sends data type 104, and its success
                // triggers the time sync (103) whose own success is broadcast below.
                case 104:
                    Log.d("BleTrace", "匹配成功");
                    getCommandSender().sendTimeSyncCommand(new TimeInfo());
                    Intent intent=new Intent("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS");
                    App.getInstance().sendBroadcast(intent);
                    Intent connect=new Intent("ACTION_CHENG_INTENT_BLUECONNSUCCESS");
                    App.getInstance().sendBroadcast(connect);
                    break;
                case 103:
                    Log.d("BleTrace", "发送time成功");
                    Intent intent1=new Intent("ACTION_CHENG_SEND_TIME_SUCCESS");
                    App.getInstance().sendBroadcast(intent1);
                    break;
                case 102:
                    Log.d("BleTrace", "发送家庭成员成功");
                    Intent intent2=new Intent("ACTION_CHENG_GET_CHENG_USERINFO_SUCCESS");
                    App.getInstance().sendBroadcast(intent2);
                    break;
            }
        }
    }

    /**
     * 发送失败
     *
     * @param packet
     */
    private void handleSendFailure(DataSplitter packet) {
        // Handles a packet the queue gave up on; only the listed channel and type combinations
        // react, all others are dropped silently.
        if (packet.getChannel() == 1) {
            // Both type fields together pick out the channel 1 data request; its failure raises
            // the shared delay by 500 ms so the next connection waits longer before sending.
            if (packet.getDataType() == 3 &&
                    packet.getCmdType() == 4) {
                log("设备信息请求命令发送超时了，主动断开连接");
                adjustSendBleDataDelay();
                cancelBatteryTimeout();
                if (SettingsStore.getInstance().getBluetoothAddress(1).equals(""))
                    wristbandDevice.disconnect(false);
                else
                    wristbandDevice.disconnect(true);
            } else if (packet.getDataType() == 112
                    && Notifier.getInstance().isTopActivity("com.cymetro.mondeerscale")) {
                log("使能gesensor数据失败了，");
                // The same packet object is queued again, so a failing data type 112 request keeps
                // retrying as long as the app's activity stays on top.
                transport.submit(packet);
            }
        } else if (packet.getChannel() == 3) {
            switch (packet.getDataType()) {
                case 2:
                    Log.d("BleTrace","蓝牙称请求数据超时");
                    // Only the command type 4 variant of data type 2 counts as the scale's info
                    // request; it gets the same delay increase and disconnect as on channel 1.
                    if (packet.getCmdType() == 4) {
                        adjustSendBleDataDelay();
                        cancelScaleNameTimeout();
                        if(SettingsStore.getInstance().getBluetoothAddress(3).equals(""))
                            scaleDevice.disconnect(false);
                        else
                            scaleDevice.disconnect(true);
                    }
                    break;
                case 104:
                    Log.d("BleTrace","匹配bu成功");
                    Intent intent1=new Intent("ACTION_BOUND_CHENG_PWD_SEND_FAIL");
                    App.getInstance().sendBroadcast(intent1);
                    break;
                case 102:
                    Log.d("BleTrace","发送家庭成员bu成功");
                    // The member list is resent only while a scale address is saved and the link
                    // is up; otherwise the failure is just logged.
                    if(!TextUtils.isEmpty(SettingsStore.getInstance().getBluetoothAddress(3))){
                        if(scaleDevice!=null &&  scaleDevice.isConnectOk()){
                            Log.d("BleTrace","发送家庭成员bu成功，但是秤蓝牙地址不为空，并且蓝牙是连着的，重新发送用户信息");
                            getCommandSender().sendUserList(MemberStore.getAllMembers());
                        }
                    }

                    break;
                case 103:
                    Log.d("BleTrace","发送time 不成功");
                    Intent intent2=new Intent("ACTION_CHENG_SEND_TIME_FAIL");
                    App.getInstance().sendBroadcast(intent2);
                    break;
            }
        }
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Dispatches by channel, then data type; channel 1 blocks go to the wristband parsers and
     * channel 3 blocks are parsed inline.
     */
    private void handleDataBlock(Block block) {
        if (block.getChannel() == 1) {
            switch (block.getDataType()) {
                case 3:
                    handleDeviceInfo(block);
                    break;
                case 4:
                    handleBattery(block);
                    break;
                case 5:
                    handleSportData(block);
                    break;
                case 6:
                    handleSleepData(block);
                    break;
                case 7: {
                    handleSportSum(block);
                }
                break;
            }
        } else if (block.getChannel() == 3) {
            switch (block.getDataType()) {
                case 2: {
                    // Receiving this block is the answer the scale timeout waits for, so the timer
                    // is stopped before parsing.
                    cancelScaleNameTimeout();
                    byte[] data = block.getPayload();
                    // Fewer than 18 bytes means nothing is parsed and no broadcast is sent; extra
                    // bytes beyond 18 are ignored.
                    if (data != null && data.length >= 18) {
                        byte[] pureData = new byte[18];
                        System.arraycopy(data, 0, pureData, 0, 18);
                        DeviceInfo info = DeviceInfo.parse(pureData);
                        info.setDeviceType(2);
                        //保存设备信息
                        App.getInstance().getSettings().addDevEntity(info);
                        App.getInstance().sendBroadcast(new Intent("ACTION_OBTAIN_DEVINFO_SUCCESS"));
                        if(TextUtils.isEmpty(SettingsStore.getInstance().getBluetoothAddress(3))){
                            Intent intent=new Intent("ACTION_GATT_CHENG_DEV_INFO");
                            // The header serial is sent as a String here but as a numeric extra in
                            // the other branch below, so receivers must read the extra according
                            // to the action.
                            intent.putExtra("user_id","" + block.getHeader().getHeader().getSerial());//返回用户id，确定那个用户同步信息
                            App.getInstance().sendBroadcast(intent);
                        }else{
                            // The scale's serial is compared with the current family id as text; a
                            // match continues pairing with sendFamilyInfo, a mismatch marks the
                            // scale as holding another family's code.
                            if(FamilyStore.getCurrentFamily().getFamilyId().toString().equals(""+block.getHeader().getHeader().getSerial())){
                                sendFamilyInfo();
                            }else{
                                SettingsStore.getInstance().setHaveChengCode(true);
                                Intent intent=new Intent("ACTION_CHENG_DIF_HOME_RECON_PAIR");
                                intent.putExtra("user_id",block.getHeader().getHeader().getSerial());
                                App.getInstance().sendBroadcast(intent);
                            }
                        }
                    }
                    break;
                }
                case 4:
                    {
                        // Each 32-byte slice is one reading: a 70-byte payload yields two readings
                        // and the last 6 bytes are ignored.
                        Log.d("BleTrace",""+block.getPayload().length);
                        for (int i = 0; i < block.getPayload().length / 32; i++) {
                            byte[] lenData = new byte[32];
                            System.arraycopy(block.getPayload(), i * 32, lenData, 0, 32);
                            BodyFatPacket DevCheng_WeightInfo = BodyFatPacket.parse(lenData);
                            // A null parse returns from the whole method, so readings after it in
                            // the same block are neither saved nor broadcast.
                            if (DevCheng_WeightInfo == null) {
                                Log.d("BleTrace","体制信息是空");
                                return;
                            }
                            Log.d("BleTrace", DevCheng_WeightInfo.toString());
                            BodyFatRecord bodyFat = DevCheng_WeightInfo.toBodyFatRecord();
                            // Storing comes first; the Google Fit and Fitbit pushes and the
                            // broadcast below run for every parsed reading, whatever its status.
                            saveBodyFatRecord(bodyFat);

                            if(SettingsStore.getInstance().isGoogleFit()){
                                Log.e("SYNC_GOOGLEFIT","同步");
                                syncWeightToFit((float)bodyFat.getWeight());
                            }else {
                                Log.e("SYNC_GOOGLEFIT","不让同步");
                            }

                            if(SettingsStore.getInstance().isFitBit()){
                                uploadBodyMetricsToFitbit((float)bodyFat.getWeight(),(float)bodyFat.getFatRate());
                            }
                            Intent intent = new Intent("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO");
                            intent.putExtra("Dev_Cheng_weight_struct", DevCheng_WeightInfo);
                            App.getInstance().sendBroadcast(intent);
                            Log.e("蓝牙秤", DevCheng_WeightInfo.toString());
                        }
                        break;
                    }
                case 3:{
                            // Compares the scale's user count with the family's: fewer on the
                            // scale pushes the phone's member list, more asks the scale for its
                            // list, and equal sends nothing.
                            UserCount userCount = new UserCount(block.getPayload());
                            Family family = FamilyStore.getCurrentFamily();
                            int familyN = family.getUserCount();
                            Logger.printAlways("设备N值：", userCount.getCount(), "手机N值：", familyN);
                            if (userCount.getCount() < familyN) {
                                getCommandSender().sendUserList(MemberStore.getAllMembers());
                            } else if (userCount.getCount() > familyN) {
                                Log.d("BleTrace", "请求设备测的用户信息 ");
                                getCommandSender().requestUserInfo();
                            }
                        }
                    break;
                case 102: {
                    ArrayList<UserInfoPacket> members = new ArrayList<>();
                    // The count comes from the header's payload, while the member records come
                    // from the block payload.
                    UserCount userCount = new UserCount(block.getHeader().getHeader().getPayload());
                    byte[] data = block.getPayload();
                    int size=data.length;
                    for (int i = 0; size > 0; i++) {
                        // Walks the payload in UserInfoPacket.getLength() steps; for length L and
                        // 2L + k bytes (k < L) two members are read and the trailing k bytes are
                        // skipped.
                        int len = Math.min(size, UserInfoPacket.getLength());
                        size -= len;
                        if (len >= UserInfoPacket.getLength()) {
                            byte[] lenData = new byte[UserInfoPacket.getLength()];
                            System.arraycopy(data, i * UserInfoPacket.getLength(), lenData, 0, UserInfoPacket.getLength());
                            UserInfoPacket um = new UserInfoPacket(lenData);
                            Log.d("BleTrace", um.toString());
                            members.add(um);
                        }
                    }
                    // The scale's count and members are stored for the current family.
                    Family family = FamilyStore.getCurrentFamily();
                    //保存从设备上同步过来的用户信息
                    family.setUserCount(userCount.getCount());
                    MemberStore.saveMembers(members);
                    FamilyStore.saveFamily(family, false, false);

                    break;
                }
            }
        }
    }

    /**
     * Sends weight and fat as two separate form POSTs to the Fitbit body-log endpoints, each on
     * its own new thread with a Bearer token from SettingsStore; responses are only logged.
     */
    private void uploadBodyMetricsToFitbit(float weight, float fat) {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);

        // Calendar.MONTH is zero-based, hence the +1; none of the parts are zero-padded.
        String today = "" + year + "-" + (month+1) + "-" + day;
        // Also unpadded: 9 h 5 min 7 s becomes "9:5:7".
        String now = "" + hour + ":" + min + ":" + sec;

        okhttp3.Call call = null;
        okhttp3.Call call2 = null;


        StringBuffer buffer = new StringBuffer();
        buffer.append("https://api.fitbit.com/1/user/").append(SettingsStore.getInstance().getFitBitUserId()).append("/body/log/weight.json");
        String url = buffer.toString();

        FormBody.Builder body = new FormBody.Builder();
        body.add("weight",""+weight);
        body.add("date",today);
        body.add("time",now);

        FormBody weightForm = body.build();


        Log.e("response_url",url);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(weightForm);
        requestBuilder.addHeader("Authorization","Bearer "+SettingsStore.getInstance().getFitBitToken());

        OkHttpClient okHttpClient = new OkHttpClient();

        call = okHttpClient.newCall(requestBuilder.build());
        final Call finalCall = call;
        // execute() blocks, so it runs off the handler thread; an IOException is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    okhttp3.Response response = finalCall.execute();
                    if (response != null){
                        Log.e("response",response.body().string());
                    }else {
                        Log.e("response","null!!");
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();


        //上传体脂率
        StringBuffer fatBuffer = new StringBuffer();
        // Same request shape as the weight post, with the fat value under the key "fat".
        fatBuffer.append("https://api.fitbit.com/1/user/").append(SettingsStore.getInstance().getFitBitUserId()).append("/body/log/fat.json");
        String url2 = fatBuffer.toString();

        FormBody.Builder fatBody = new FormBody.Builder();
        fatBody.add("fat",""+fat);
        fatBody.add("date",today);
        fatBody.add("time",now);

        FormBody fatForm = fatBody.build();


        Log.e("response_url",url2);
        Request.Builder requestBuilder2 = new Request.Builder();
        requestBuilder2.url(url2);
        requestBuilder2.post(fatForm);
        requestBuilder2.addHeader("Authorization","Bearer "+SettingsStore.getInstance().getFitBitToken());

        call2 = new OkHttpClient().newCall(requestBuilder2.build());
        final Call finalCall2 = call2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    okhttp3.Response response = finalCall2.execute();
                    if (response != null){
                        Log.e("response",response.body().string());
                    }else {
                        Log.e("response","null!!");
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * The weight is inserted only when the GoogleSignIn.hasPermissions check passes. Otherwise it
     * is only logged.
     */
    private void syncWeightToFit(float weight) {

        // Uses the last signed-in Google account and the fitnessOptions built in initScale, which
        // must have run before this check.
        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(App.getInstance()),fitnessOptions)){
            Log.e("SYNC_GOOGLEFIT","有权限");
            insertWeightToGoogleFit(weight);
        }else {
            Log.e("SYNC_GOOGLEFIT","无权限");
        }



    }

    private void insertWeightToGoogleFit(float weight) {
        DataSet dataSet = createWeightDataSet(weight);

        Log.i(tag, "Inserting the dataset in the History API.(在历史API中插入数据集)");
        // Uses the context field saved by init, while syncWeightToFit uses the App instance; the
        // insert is asynchronous and its outcome is only logged.
        Task<Void> response = Fitness.getHistoryClient(context,
                GoogleSignIn.getLastSignedInAccount(context))
                .insertData(dataSet);

        response.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(tag, "Data insert was successful!(数据插入成功！)");
                } else {
                    Log.e(tag, "There was a problem inserting the dataset.(插入数据集时出现问题)",
                            task.getException());
                }
            }
        });
    }

    private DataSet createWeightDataSet(float weight) {
        Log.i(tag, "Creating a new data insert request.(创建一个新的数据插入请求)");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        long endTime = cal.getTimeInMillis();
        // The point covers the hour before now: end is the current time and start is one hour
        // earlier.
        cal.add(Calendar.HOUR_OF_DAY, -1);
        long startTime = cal.getTimeInMillis();

        DataSet dataSet = DataSet.create(new DataSource.Builder()
                .setAppPackageName(App.getInstance())
                .setDataType(DataType.TYPE_WEIGHT)
                .setStreamName("" + tag)
                .setType(0)
                .build());
        //数据点覆盖最近一小时
        DataPoint point = dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_WEIGHT).setFloat(weight);
        dataSet.add(point);
        return dataSet;
    }

    /**
     * Reads the first 16 bytes as a running total; shorter payloads are dropped without a
     * broadcast.
     */
    private void handleSportSum(Block block) {
        byte[] data = block.getPayload();
        if (data == null || data.length < 16) {
            return;
        }
        byte[] pureData = new byte[16];
        System.arraycopy(data, 0, pureData, 0, 16);

        SportRecord sportRecord = SportRecord.fromBytes(pureData);
        if (sportRecord != null && sportRecord.getSteps() <= 1000000) {
            log("解析出运动总和数据: " + sportRecord.getSteps());
        }

        // The broadcast is sent even when parsing returned null or the step count is above the
        // limit; only the log line is guarded.
        Intent intent = new Intent("ACTION_SPORT_SUM_GET");
        intent.putExtra("sport_Sum",sportRecord);
        App.getInstance().sendBroadcast(intent);
    }

    /**
     * Sport blocks are accepted only when the block's device address, read as an integer, equals
     * the logged-in user id; otherwise nothing is stored or broadcast.
     */
    private void handleSportData(Block block) {
        log("开始处理运动数据");

        int curUserId = getCurrentUserId();

        int rcvUserId;
        try {
            rcvUserId = Integer.valueOf(block.getDeviceAddress());
        } catch (Exception e) {
            e.printStackTrace();
            rcvUserId = -1;
        }
        log("过滤运动数据,cur_user_id:" + curUserId + "  rcv_user_id:" + rcvUserId);
        // With no usable user id (no profile or a non-numeric id) every sport block is dropped.
        if (curUserId == -1)
            return;

        //对比不同，则放弃
        if (curUserId != rcvUserId) {
            Log.e("BleTrace", "来了运动数据，但是用户ID不一样 cur_user_id="+curUserId+ "   rcv_user_id="+rcvUserId);
            return;
        }


        Frame bleData = block.getHeader();
        if (bleData != null) {
            // The first header byte is forwarded as the number of blocks still to come, for the
            // progress display.
            int remainNum = bleData.getHeader().getFirstByte();
            Intent restIntent =  new Intent("ACTION_ANIMATION_FOR_REMAIN_BLOCK");
            restIntent.putExtra("type", 0);
            restIntent.putExtra("result", remainNum);
            App.getInstance().sendBroadcast(restIntent);

            byte[] data = block.getPayload();
            int size=data.length;
            // Consumes 16-byte records; a 40-byte payload gives records at 0 and 16, and the
            // trailing 8 bytes fail the len check and are skipped.
            for (int i = 0; size > 0; i++) {
                int len = Math.min(size, 16);
                size -= len;
                if (len >= 16) {
                    byte[] pureData = new byte[16];
                    System.arraycopy(data, i * 16, pureData, 0, 16);

                    SportRecord sportRecord = SportRecord.fromBytes(pureData);
                    if (sportRecord == null) {
                        continue;
                    }
                    // Records claiming more than 1,000,000 steps are skipped; accepted ones are
                    // merged, their day queued for upload and the day's summary flag set.
                    if (sportRecord.getSteps() <= 1000000) {
                        log("解析出运动数据: " + sportRecord.toString());
                        Log.e("BleTrace","解析出运动数据: " + sportRecord.toString());
                        //入库
                        SportInfoDao.mergeSport(sportRecord);
                        //添加上传任务
                        uploadTask.addSyncTime(sportRecord.getStartDate().getTime());
                        // The first flag is set for sport data; handleSleepData sets the second
                        // one instead.
                        DaySummaryStore.setSummaryFlags(DateTimeUtils.parseDayStart(sportRecord.getStartTime()), true, false);
                    }
                }
            }
            // Re-armed once per block, so the upload fires 5 s after the last sport block of a
            // burst.
            uploadTask.scheduleUpload();
        }


        // 通知数据改变

        Intent intent = new Intent("ACTION_SPORT_DATA_CHANGED");
        // Reached only when the user id matched; the early returns skip this broadcast.
        App.getInstance().sendBroadcast(intent);


    }

    /**
     * Same user filter and 16-byte record walk as handleSportData, but records go to the raw sleep
     * table and endTransferTask.
     */
    private void handleSleepData(Block block) {
        log("开始处理睡眠数据");

        int curUserId = getCurrentUserId();
        int rcvUserId;
        try {
            rcvUserId = Integer.valueOf(block.getDeviceAddress());
        } catch (Exception e) {
            e.printStackTrace();
            rcvUserId = -1;
        }
        log("过滤睡眠数据,cur_user_id:" + curUserId + "  rcv_user_id:" + rcvUserId);
        if (curUserId == -1)
            return;

        //对比不同，则放弃
        if (curUserId != rcvUserId) {
            Log.e("BleTrace", "来了 》》》 睡眠    数据，但是用户ID不一样 cur_user_id="+curUserId+ "   rcv_user_id="+rcvUserId);
            return;
        }

        Frame bleData = block.getHeader();
        if (bleData != null) {
            // Broadcast with type 1 so the receiver can tell sleep progress from sport progress
            // (type 0).
            int remainNum = bleData.getHeader().getFirstByte();
            Intent restIntent =  new Intent("ACTION_ANIMATION_FOR_REMAIN_BLOCK");
            restIntent.putExtra("type", 1);
            restIntent.putExtra("result", remainNum);
            App.getInstance().sendBroadcast(restIntent);

            byte[] data = block.getPayload();
            int size = data.length;
            for (int i = 0; size > 0; i++) {
                int len = Math.min(size, 16);
                size -= len;
                if (len >= 16) {
                    byte[] pureData = new byte[16];
                    System.arraycopy(data, i * 16, pureData, 0, 16);

                    SleepData sleepData = SleepData.parse(pureData);
                    if (sleepData != null) {
                        Log.d("rd65", "解析出睡眠数据: " + sleepData.toString());
                        LogWriter.write("解析出睡眠数据: " + sleepData.toString(), 3);
                        //入库
                        SourceSleepDataTable.insert(sleepData);
                        //添加上传任务
                        endTransferTask.addSyncTime(sleepData.getStartMillis());
                        // Marks the sleep flag of the record's start day; the trim guards against
                        // padding in the time string.
                        DaySummaryStore.setSummaryFlags(DateTimeUtils.parseDayStart(sleepData.getStartTime().trim()), false, true);
                    }
                }
            }
        }
        Log.d("rd65", "接收到一个数据包");
        LogWriter.write("接收到一个数据包", 3);
        // Armed even when the block was empty or had no header; after 5 s of quiet EndTransferTask
        // analyses each affected night and then uploads.
        endTransferTask.scheduleUpload();

    }

    /**
     * Returns -1 when there is no profile or its id is not an integer; callers use -1 to drop
     * device data.
     */
    private int getCurrentUserId() {
        // 查看是否有用户信息
        UserInfo userInfo = App.getInstance().getUserProfile();
        int userId = -1;
        if (userInfo != null) {
            try {
                userId = Integer.valueOf(userInfo.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    /**
     * Same 18-byte parse as the scale's device info, stored with device type 0 instead of 2.
     */
    private void handleDeviceInfo(Block block) {
        log("开始处理收到的设备信息");

        byte[] data = block.getPayload();
        if (data != null && data.length >= 18) {
            byte[] pureData = new byte[18];
            System.arraycopy(data, 0, pureData, 0, 18);
            DeviceInfo info = DeviceInfo.parse(pureData);
            info.setDeviceType(0);
            //保存设备信息
            App.getInstance().getSettings().addDevEntity(info);
            Log.e("BleTrace",info.toString());
            App.getInstance().sendBroadcast(new Intent("ACTION_OBTAIN_DEVINFO_SUCCESS"));
        }
    }

    /**
     * The first four bytes replace the shared App.session; the short date-time is stamped on it
     * only when non-empty.
     */
    private void handleBattery(Block block) {
        log("处理收到的电池数据,现在时间:" + new Date().toString());

        byte[] data = block.getPayload();
        if (data != null && data.length >= 4) {
            byte[] pureData = new byte[4];
            System.arraycopy(data, 0, pureData, 0, 4);

            App.session = AccountSession.parse(pureData);
            String timeStr = StringUtils2.getShortDateTime();
            if (timeStr != null && !"".equals(timeStr)) {
                App.session.setTime(timeStr);
            }
            Intent intent = new Intent("ACTION_INTENT_GET_BATTERY_INFO");
            App.getInstance().sendBroadcast(intent);
        }
    }
    /**
     * Non-visitor current member: type 0 and index 2; otherwise type 1 with index 0. The current
     * family id is sent as an int.
     */
    private void sendFamilyInfo() {
        int  type=0;
        int deviceIndex=0;
        if (MemberStore.getCurrent() != null && !MemberStore.getCurrent().isVisitor()) {
            type=0;
            deviceIndex=2;
        } else {
            type=1;
        }
        DeviceGoal matchRequest=new DeviceGoal(deviceIndex,type,FamilyStore.getCurrentFamily().getFamilyId().intValue(),0);
        // This is the data type 104 request whose send success starts the time sync in
        // onCommandReply.
        getCommandSender().sendMatchRequest(matchRequest);

        Log.d("BleTrace","type="+type+",familyid="+FamilyStore.getCurrentFamily().getFamilyId());

    }
    /**
     * Full setup for a wristband with a saved address: data request with its timeout, time sync,
     * handshake code, user profile, and G-sensor enable last. Nothing is sent unless the link
     * reports connected.
     */
    private void startGsensorSession() {
        if (wristbandDevice.isConnectOk()) {
            getCommandSender().requestBodyData();
            startBatteryTimeout();
            getCommandSender().sendTimeSync(new TimeInfo());
            getCommandSender().sendHandshakeCode(0);

            getCommandSender().sendUserInfo();

            // Transfer is enabled only when the app's activity is on top and the screen is on;
            // otherwise it is left off until the receiver sees the foreground action.
            if (Notifier.getInstance().isTopActivity("com.cymetro.mondeerscale")) {
                if (Notifier.getInstance().isScreenOn()) {
                    log("当前app处于前台，并且屏幕打开，允许gesensor数据传输");
                    getCommandSender().sendEnableGsensor(true);
                } else {
                    log("当前app处于前台，但是屏幕熄灭，不允许gesensor数据传输");
                }
            } else {
                log("当前app处于后台，不允许gesensor数据传输");
            }
        }
    }

    /**
     * 按体脂记录的状态入库，并通知界面刷新
     *
     * @param record
     */
    private void saveBodyFatRecord(BodyFatRecord record) {
        // Status 0 records are normal readings, status 1 are stored without an upload, status 2
        // are only cached; any other status is ignored.
        if (record.getStatus() == 0) {
            // For user type 1 with match flag 0, a member id of 0 or less sends the default member
            // to the scale instead of saving; a positive id is stored with status 1.
            if (record.getUserType() == 1 && record.getMatchFlag() == 0) {
                if (record.getMemberId() <= 0) {
                    uploadPendingUserData();
                } else {
                    record.setStatus(1);
                    if (WeightDao.insertIfAbsent(record)) {
                        notifyBodyFatUi(record);
                    }
                }
            } else if (WeightDao.insertIfAbsent(record)) {
                // Only a newly inserted record is uploaded and shown; insertIfAbsent returning
                // false stops both, so duplicates are ignored.
                UploadService.startUpload(UploadService.MEASURE);
                UploadService.submitData(UploadService.MEASURE, record);
                notifyBodyFatUi(record);
            }
        } else if (record.getStatus() == 1) {
            if (WeightDao.insertIfAbsent(record)) {
                notifyBodyFatUi(record);
            }
        } else if (record.getStatus() == 2) {
            // Status 2 records are cached in App and shown without touching the database.
            App.getInstance().cacheBodyFat(record);
            notifyBodyFatUi(record);
        }
    }

    private void notifyBodyFatUi(BodyFatRecord record) {
        Intent intent = new Intent("ACTION_GATT_BODYFATINFO_NOTIFY_UI");
        intent.putExtra("bodyFat", record);
        // Sent as an ordered broadcast so receivers run one after another in priority order.
        App.getInstance().sendOrderedBroadcast(intent, null);
    }

    private void uploadPendingUserData() {
        ArrayList<UserInfoPacket> members = new ArrayList<>();
        members.add(MemberStore.loadDefaultMember().toSyncInfo());
        // Sends a one-member list built from the default member; it goes out through the
        // singleton's CommandSender on channel 3.
        BleManager.getInstance().getCommandSender().sendUserList(members);
    }

    /**
     * 发送gesensor数据开始传输请求，或者停止请求
     *
     * @param enable
     */
    private void sendEnableGsTransfer(boolean enable) {
        // Sets the shared task's flag, cancels any pending post, then reposts so that at least 5 s
        // pass between wristband sends.
        log("sendEnableGsTranse enable:" + enable);
        gsensorTask.enable = enable;
        handler.removeCallbacks(gsensorTask);

        final long now = System.currentTimeMillis(); //当前时间

        // -1 means no send recorded yet; then nothing is scheduled, and since the pending post was
        // already removed, the request is dropped.
        final long lastTime = wristbandDevice.getLastSendTime();  //上次发送蓝牙数据的时间
        if (lastTime != -1) {
            final long diff = now - lastTime;
            if (diff >= 0) {
                //Gsensor限制发送频率在5秒1次
                long gap = 5000L - diff <0 ? 0 : 5000L - diff ;
                // Example: a last send 2000 ms ago gives a 3000 ms wait, 7000 ms ago gives 0; a
                // negative difference schedules nothing.
                log("handler.postDelayed gap = " + gap);
                handler.postDelayed(gsensorTask, gap);
            }
        }
    }

    /**
     * Drops pending transport packets for the given channel.
     */
    public void setTransportState(int type) {
        transport.clearByType(type);
    }

    /**
     * @param context
     */
    public void init(Context context) {
        // Runs while either part is missing; transport is built first, so initWristband and
        // initScale find it non-null and only attach the listener.
        if (!scaleInitialized || !receiverRegistered) {
            PacketSender pktSender = new PacketSender(scaleDevice);
            BlockSender blkSender = new BlockSender(pktSender);
            transport = new DataSender(blkSender);
            // initWristband itself calls initScale, so the following initScale call only rebuilds
            // fitnessOptions.
            initWristband(context, null);
            initScale(context, null);
            transport.onStart();
        }
    }

    /**
     * 初始化手环
     *
     * @param context
     * @param l
     */
    public void initWristband(Context context, BluetoothManager.BleDeviceListener l) {

        // Guarded by receiverRegistered, so the wristband manager and the broadcast receiver are
        // set up once.
        if (!receiverRegistered) {
            this.context = context;
            wristbandDevice = new BluetoothManager(1);
            wristbandDevice.init(context);
            wristbandDevice.setDeviceType(1);
            if (l != null) {
                wristbandDevice.addListener(l);
            }
            wristbandDevice.addListener(wristbandListener);
            String addr = SettingsStore.getInstance().getBluetoothAddress(1);
            if (!StringUtils.isEmpty(addr)) {
                wristbandDevice.setDeviceMac(addr);
            }

            // A new transport is built only when none exists; the listener is attached in either
            // case.
            if (transport == null) {
                PacketSender pktSender = new PacketSender(scaleDevice);
                BlockSender blkSender = new BlockSender(pktSender);
                transport = new DataSender(blkSender);
            }
            transport.setListener(transportListener);

            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_APP_DID_ENTER_BACKGROUND_1MIN");
            filter.addAction("ACTION_APP_DID_ENTER_FORGROUND");
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registers through the App helper; release unregisters it with the context saved
            // here.
            App.registerPrivateReceiver(context, btReceiver, filter);
            receiverRegistered = true;

            // Ensures the scale is initialised whenever the wristband is, which init relies on.
            initScale(context, null);

        }
    }

    public void initScale(Context context, BluetoothManager.BleDeviceListener l) {

        // Asks for weight and body-fat data types with access mode 1; syncWeightToFit checks
        // permissions against this object.
        fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_WEIGHT, 1)
                .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 1)
                .build();


        // The scale is set up once; later calls only rebuild fitnessOptions.
        if (!scaleInitialized) {
            // Overwrites the context saved by initWristband; both calls receive the caller's
            // context.
            this.context = context;
            scaleDevice = new BluetoothManager(3);
            scaleDevice.init(context);
            scaleDevice.setDeviceType(3);
            if (l != null) {
                scaleDevice.addListener(l);
            }
            scaleDevice.addListener(scaleListener);
            String addr = SettingsStore.getInstance().getBluetoothAddress(3);
            if (!StringUtils.isEmpty(addr)) {
                scaleDevice.setDeviceMac(addr);
            }

            if (transport == null) {
                PacketSender pktSender = new PacketSender(scaleDevice);
                BlockSender blkSender = new BlockSender(pktSender);
                transport = new DataSender(blkSender);
                transport.setListener(transportListener);
            }
            // Started on every first-time scale setup, including when the transport already
            // existed.
            transport.onStart();

            scaleInitialized = true;

        }

    }

    /**
     * Synchronized lazy getter; the field is also initialised when the instance is created.
     */
    public synchronized CommandSender getCommandSender() {
        if (commandSender == null) {
            commandSender = new CommandSender();
        }
        return commandSender;
    }

    public void release() {
        // Uses the context from the last init call; the unregister must pair with the registration
        // in initWristband.
        context.unregisterReceiver(btReceiver);
        transport.clearByType(10008);
    }

    /**
     * Rearming replaces any pending timer, so the 15 s window restarts from the latest request.
     */
    public void startBatteryTimeout() {
        handler.removeCallbacks(batteryTimeoutTask);
        handler.postDelayed(batteryTimeoutTask,
                15000L);
    }

    public void cancelBatteryTimeout() {
        handler.removeCallbacks(batteryTimeoutTask);
    }

    /**
     * Same rearm rule for the scale's first request.
     */
    public void startScaleNameTimeout() {
        handler.removeCallbacks(scaleNameTimeoutTask);
        handler.postDelayed(scaleNameTimeoutTask,
                15000L);
    }

    public void cancelScaleNameTimeout() {
        handler.removeCallbacks(scaleNameTimeoutTask);
    }

    public BluetoothManager getWristbandDevice(){
        return wristbandDevice;
    }

    public BluetoothManager getScaleDevice(){
        return scaleDevice;
    }
    /**
     * 拼接一些常用的命令
     */
    public class CommandSender {

        /**
         * Scale time sync: data type 103 on channel 3, unlike sendTimeSync, which sends 104
         * without setting a channel.
         */
        public void sendTimeSyncCommand(TimeInfo timeInfo) {
            byte[] payload = timeInfo.toBytes();
            log("向设备发送时间同步信息,payload:" + Arrays.toString(payload));
            DataSplitter packet = DataSplitter.create((short) 2, (short) 103, payload);
            packet.setChannelCode(3);
            transport.submit(packet);
        }

        /**
         * Empty-payload request to the scale; on failure handleSendFailure raises the delay and
         * disconnects.
         */
        public void requestDeviceInfo() {
            DataSplitter packet = DataSplitter.create((short) 4, (short) 2, new byte[0]);
            packet.setChannelCode(3);

            transport.submit(packet);
        }

        /**
         * Builds the wristband user profile packet; any exception (for example an unparsable birth
         * date) is printed and nothing is sent.
         */
        public void sendUserInfo() {
            //发送给手环用户信息
            try {
                UserInfo u = App.getInstance().getUserProfile();
                if (u != null) {
                    // Birth year is kept as years since 1900 in a byte; 90 is the fallback when no
                    // birth date is stored.
                    byte birthYear = 90;
                    if (!TextUtils.isEmpty(u.getBirthDate())) {
                        Log.e("BleTrace","u.getBirthDate()="+u.getBirthDate());
                        birthYear = (byte) (Integer.parseInt(StringUtils2.splitDate(u.getBirthDate())[0]) - 1900);
                    }

                    Calendar time = Calendar.getInstance();
                    int year = time.get(Calendar.YEAR);
                    // Adding 1900 back gives current year minus birth year; abs turns a future
                    // birth year into a positive age.
                    byte age = (byte) Math.abs(year - birthYear - 1900);

                    // Zero weight or height is replaced with 50 and 170 on the profile object
                    // itself, so the defaults persist on that instance.
                    if(u.getWeight() == 0){
                        u.setWeight(50);
                    }

                    if(u.getHeight() == 0){
                        u.setHeight(170);
                    }
                    // Height and weight are cast to byte, so only their low 8 bits are sent; 170
                    // keeps its bits but reads as -86 in Java.
                    UserIdPacket userdPacket = new UserIdPacket(u.getUserId(),
                            (byte) u.getSex(), age, (byte) u.getHeight(), (byte) u.getWeight());
                    byte[] data = userdPacket.toBytes();

                    log("用户信息 payload:" + Arrays.toString(data));

                    DataSplitter packet = DataSplitter.create((short) 2,
                            (short) 102, data);
                    // The packet's device address is the user id; handleSportData and
                    // handleSleepData compare incoming blocks against the same id.
                    packet.setDeviceAddress(u.getUserId());
                    transport.submit(packet);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Sends a six-digit code with first byte 3; sendPairCodeToWristband differs only in that
         * byte (1). Both use data type 110.
         */
        public void sendHandshakeCode(int code) {
            byte[] deviceId = toDigitBytes(code);
            DataPacket packet = new DataPacket((byte) 3, (byte) 6, deviceId, (byte) 1);
            DataSplitter pkt = DataSplitter.create((short) 2, (short) 110,
                    packet.toBytes());
            transport.submit(pkt);
        }
        public void sendPairCodeToWristband(int code) {
            byte[] deviceId = toDigitBytes(code);
            DataPacket packet = new DataPacket((byte) 1, (byte) 6, deviceId, (byte) 1);
            DataSplitter pkt = DataSplitter.create((short) 2, (short) 110,
                    packet.toBytes());
            transport.submit(pkt);
        }

        /**
         * Turns the code into six ASCII digits, most significant first: 42 gives "000042"; codes
         * above 999999 or below zero produce bytes outside '0'–'9'.
         */
        private byte[] toDigitBytes(int code) {
            return new byte[]{(byte) (code / 100000 + '0'), (byte) (code % 100000 / 10000 + '0'),
                    (byte) (code % 10000 / 1000 + '0'), (byte) (code % 1000 / 100 + '0'),
                    (byte) (code % 100 / 10 + '0'), (byte) (code % 10 + '0')};
        }

        /**
         * Empty-payload request on channel 3; the reply comes back as a data type 102 block parsed
         * in handleDataBlock.
         */
        public void requestUserInfo() {
            DataSplitter packet = DataSplitter.create((short) 4, (short) 102, new byte[0]);
            packet.setChannelCode(3);

            transport.submit(packet);
        }

        /**
         * Data type 104 with no channel code set, unlike the scale's time sync.
         */
        public void sendTimeSync(TimeInfo timeInfo) {
            byte[] payload = timeInfo.toBytes();
            log("向设备发送时间同步信息,payload:" + Arrays.toString(payload));
            DataSplitter packet = DataSplitter.create((short) 2, (short) 104, payload);
            transport.submit(packet);
        }

        /**
         * The wristband's first request; its success cancels the battery timeout, and its final
         * failure raises the delay and disconnects.
         */
        public void requestBodyData() {
            DataSplitter packet = DataSplitter.create((short) 4, (short) 3, new byte[0]);

            transport.submit(packet);
        }

        public void sendIdleAlert(IdleAlert alert) {
            byte[] payload = alert.toBytes();
            log("向设备发送空闲提醒,payload:" + Arrays.toString(payload));
            DataSplitter packet = DataSplitter.create((short) 2, (short) 108, payload);

            transport.submit(packet);
        }

        /**
         * Uses submitUrgentRetry, as do the SMS and mail notices, instead of plain submit.
         */
        public void sendStepGoal(IntBytes target) {
            byte[] payload = target.toBytes();
            Log.d("rd96","发送每日步数目标数据：：payload：："+Arrays.toString(payload));
            DataSplitter packet = DataSplitter.create((short) 2, (short) 115, payload);

            transport.submitUrgentRetry(packet);
        }

        /**
         * A null or empty list sends nothing; otherwise each alarm fills one
         * ControlFlags.getLength() slot in order.
         */
        public void sendAlarms(List<ControlFlags> alarms) {
            if (alarms == null || alarms.size() == 0)
                return;
            byte[] payload = new byte[ControlFlags.getLength() * alarms.size()];
            log("发送闹钟设置信息,共" + alarms.size() + "组闹钟");
            for (int i = 0; i < alarms.size(); i++) {
                System.arraycopy(alarms.get(i).toBytes(), 0, payload, i * ControlFlags.getLength(), ControlFlags.getLength());
            }
            log("发送闹钟设置信息,payload : " + Arrays.toString(payload));
            DataSplitter packet = DataSplitter.create((short) 2, (short) 105, payload);

            transport.submit(packet);
        }

        public void sendEnableGsensor(boolean enable) {
            // 启动gsensor数据传输
            DataSplitter packet = DataSplitter.create((short) 2, (short) 112, new byte[0]);
            // The requested state rides in the packet extras, not the payload, which stays empty.
            packet.getExtras().put("enable", enable);
            transport.submit(packet);
        }

        public void sendDeviceConfig(SyncPacket config) {
            byte[] payload = config.toBytes();
            log("发送设备配置信息,payload:" + Arrays.toString(payload));
            Log.d("rd96", "发送邮件配置信息::" + Arrays.toString(payload));
            DataSplitter packet = DataSplitter.create((short) 2,
                    (short) 103, payload);
            transport.submit(packet);
        }

        /**
         * Returns quietly if init has not yet created the transport.
         */
        public void sendSmsNotice(AlarmState state) {
            if (transport == null) {
                return;
            }
            byte[] payload = state.toBytes();
            log("发送短信通知信息 ，payload:" + Arrays.toString(payload));
            DataSplitter pkt = DataSplitter.create((short) 2, (short) 106, payload);
            transport.submitUrgentRetry(pkt);
        }

        public void sendMailNotice(AlarmState state) {
            byte[] payload = state.toBytes();
            Log.d("rd96","发送邮件通知信息：：payload：："+Arrays.toString(payload));
            DataSplitter pkt = DataSplitter.create((short) 2, (short) 113, payload);
            transport.submitUrgentRetry(pkt);
        }

        /**
         * A null list sends nothing; an empty list sends a zero-length payload. Members are packed
         * back to back in list order.
         */
        public void sendUserList(List<UserInfoPacket> members) {
            if (members != null) {
                byte[] payload = new byte[members.size() * UserInfoPacket.getLength()];
                for (int i = 0; i < members.size(); i++) {
                    Log.d("BleTrace", "发送给秤的用户信息："+members.get(i).toString());
                    System.arraycopy(members.get(i).toBytes(), 0, payload, i * UserInfoPacket.getLength(), UserInfoPacket.getLength());
                }
                DataSplitter pkt = DataSplitter.create((short) 2, (short) 102,
                        payload);
                // The family's encoded user count travels under the "enable" extras key.
                pkt.getExtras().put("enable", new UserCount(FamilyStore.getCurrentFamily().getUserCount().intValue()).encode());

                pkt.setChannelCode(3);
                transport.submit(pkt);
            }
        }

        /**
         * Scale pairing request (data type 104 on channel 3); its success or failure drives the
         * broadcasts in onCommandReply and handleSendFailure.
         */
        public void sendMatchRequest(DeviceGoal deviceGoal) {
            DataSplitter packet = DataSplitter.create((short) 2, (short) 104, deviceGoal.toBytes());
            packet.setChannelCode(3);
            transport.submit(packet);
        }

    }
}
