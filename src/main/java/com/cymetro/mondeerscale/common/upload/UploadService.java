/*
 * Runs uploads on the IntentService worker thread, one intent at a time. The static helpers
 * startUpload, submitData and submitIds check their preconditions and send an intent whose
 * "target" extra picks the branch in onHandleIntent: a batch upload through the UploadTask in the
 * tasks map, per-record sending of body-fat, sleep or sport data, or record requests by day id.
 * Batch uploads keep pending work in SettingsStore upload flags and, on failure, register
 * NetworkReceiver, which calls startUpload again once the network is back.
 */
package com.cymetro.mondeerscale.common.upload;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.net.task.ApiException;
import com.cymetro.mondeerscale.platform.request.RecordRequest;
import com.cymetro.mondeerscale.platform.qq.upload.BodyFatUpload;
import com.cymetro.mondeerscale.platform.qq.upload.SleepUpload;
import com.cymetro.mondeerscale.platform.qq.upload.SportUpload;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.model.DayData;
import com.cymetro.mondeerscale.model.SleepRecord;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wankahessian.HessianThreadHelper;
import com.cymetro.mondeerscale.wechat.WeChatEventDispatcher;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends IntentService {
    /**
     * One task per type constant, shared with NetworkReceiver, which iterates these keys to decide
     * which flagged types to retry.
     */
    static Map<Integer, UploadTask> tasks;

    static {
        tasks = new HashMap<Integer, UploadTask>();
        tasks.put(UploadService.MEASURE, new MeasureUpload());
        tasks.put(UploadService.RECORD, new RecordUpload());
        tasks.put(UploadService.SETTING, new SettingUpload());
        tasks.put(UploadService.DEVICE, new DeviceUpload());
    }

    public UploadService() {
        super("upload");
    }

    public static final int SETTING = 0;
    public static final int RECORD = 1;
    public static final int DEVICE = 2;
    public static final int MEASURE = 10;


    /**
     * Does nothing unless App.reportUser() is true; the type rides in the intent and selects the
     * task from tasks in onHandleIntent.
     */
    public static void startUpload(int type) {
        if (!App.reportUser()) {
            Logger.printAlways("未登录，不上传    ");
            return;
        }

        App.getInstance().startService(new Intent(App.getInstance(), UploadService.class)
                .putExtra("type", type)
                .putExtra("target", TARGET_UPLOAD));
    }

    /**
     * Values of the "target" extra; onHandleIntent treats a missing extra as TARGET_UPLOAD.
     */
    private static final int TARGET_UPLOAD = 0;
    private static final int TARGET_SUBMIT_DATA = 1;
    private static final int TARGET_SUBMIT_IDS = 2;


    /**
     * Runs only on a beta build with a QqAuthManager login and non-null data; data must be a
     * BodyFatRecord for MEASURE or a Set of day values for RECORD and SETTING, matching the casts
     * in processData.
     */
    public static void submitData(int type, Serializable data) {
        if (!App.isBetaBuild())
            return;
        if (!QqAuthManager.getInstance().isLoggedIn())
            return;
        if (data == null)
            return;

        if (data instanceof BodyFatRecord) {
            BodyFatRecord bodyFat = (BodyFatRecord) data;
            // Only the account owner's own measurements go out: records with a non-zero member id
            // or another user id are dropped.
            if (bodyFat.getMemberId() != 0 ||
                bodyFat.getUserId() !=
                        Integer.valueOf(App.getCurrentUserId())
                    ) {
                return;

            }
        }
        App.getInstance().startService(new Intent(App.getInstance(), UploadService.class)
                .putExtra("target", TARGET_SUBMIT_DATA)
                .putExtra("type", type)
                .putExtra("data", data));
    }

    /**
     * Uploads one batch and, if the batch was full, recurses for the next one, so the pending flag
     * is cleared only after a short or empty batch.
     */
    private void uploadTask(UploadTask task) {
        if (task == null)
            return;

        List list = task.loadItems();
        task.setItems(list);

        Logger.printAlways("上传数据", "type=" + task.getType() , "list.size()=" + list.size(), "list=" + list);

        if (list != null && list.size() > 0) {
            String result = null;
            try {
                result = task.buildPayload();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.printAlways("上传数据结果", "type=" + task.getType() , "result=" + result);

            // The reply counts as success unless it is a key of HessianThreadHelper.failStringMap;
            // a failure sets the type's flag and registers the network receiver so NetworkReceiver
            // retries later.
            Integer failMessage = HessianThreadHelper.failStringMap.get(result);
            if (failMessage == null) {
                // uploadTime stays 0 if the reply isn't JSON with an uploadTime field; the batch
                // is still marked uploaded.
                long uploadTime = 0;
                try {
                    JSONObject jo = new JSONObject(result);
                    uploadTime = jo.getLong("uploadTime");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                task.markUploaded(uploadTime);

                // A full batch means more rows may be waiting; for SettingUpload (limit 100) with
                // 250 rows, 100 and 100 recurse, then 50 < 100 clears the flag.
                if (list.size() >= task.getLimit()) {
                    uploadTask(task);
                } else {
                    SettingsStore.getInstance().removeUploadFlag(task.getType());
                }
            } else {
                SettingsStore.getInstance().addUploadFlag(task.getType());
                App.getInstance().registerNetworkReceiver();
            }
        } else {
            SettingsStore.getInstance().removeUploadFlag(task.getType());
        }

        // Empties the held batch so the task keeps no records between intents.
        if (task.getItems() != null)
            task.getItems().clear();
    }


    /**
     * Sends one request per record or per day; an ApiException for one day is printed and the loop
     * goes on to the next. Types other than MEASURE, RECORD and SETTING are ignored.
     */
    private void processData(Serializable data, int type) {
        switch (type) {
            case MEASURE:
                try {
                    new BodyFatUpload((BodyFatRecord) data).send();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                break;

            case RECORD:
                // record change to sleeps
                Set<Long> days = (Set<Long>) data;
                for (Long day : days) {
                    try {
                        SleepRecord sleepRecord = SleepInfoTable.getSleepDaySummaryByTime(day);
                        // Days with no sleep items are skipped rather than sent empty.
                        if (sleepRecord.getItems().size() > 0) {
                            new SleepUpload(sleepRecord).send();
                        }
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case SETTING:
                Set<Long> sportDays = (Set<Long>) data;
                for (Long day : sportDays) {
                    try {
                        DayData dayData = SportInfoDao.loadDayAt(day);
                        new SportUpload(dayData).send();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Requires a beta build and a non-empty WeChatEventDispatcher token, since uploadRecords sends
     * that token with every request.
     */
    public static void submitIds(HashSet<Long> ids) {
        if (!App.isBetaBuild() ||
                TextUtils.isEmpty(WeChatEventDispatcher.getToken()))
            return;

        App.getInstance().startService(new Intent(App.getInstance(), UploadService.class)
                .putExtra("target", TARGET_SUBMIT_IDS)
                .putExtra("data", ids));
    }

    private void uploadRecords(Set<Long> ids) {
        for (Long id : ids) {
            try {
                DayData dayData = SportInfoDao.loadDayAt(id);
                // The day's time text is parsed to epoch milliseconds and divided by 1000 to give
                // seconds for RecordRequest.
                int recordTime = (int) (DateTimeUtils.parseMillisDefault(dayData.getTimeText()) / 1000);
                int askNum = dayData.getIndex();
                RecordRequest recordRequest = new RecordRequest(recordTime, askNum, WeChatEventDispatcher.getToken());
                recordRequest.send();
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.life();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int target = intent.getIntExtra("target", TARGET_UPLOAD);
        switch (target) {
            case TARGET_UPLOAD:
                int type = intent.getIntExtra("type", SETTING);
                // A type with no entry in tasks gives null, which uploadTask ignores; a missing
                // type extra falls back to SETTING.
                uploadTask(tasks.get(type));
                break;

            case TARGET_SUBMIT_DATA:
                int dataType = intent.getIntExtra("type", SETTING);
                processData(intent.getSerializableExtra("data"), dataType);
                break;

            case TARGET_SUBMIT_IDS:
                Set<Long> ids = (Set<Long>) intent.getSerializableExtra("data");
                uploadRecords(ids);
                break;
        }
    }
}
