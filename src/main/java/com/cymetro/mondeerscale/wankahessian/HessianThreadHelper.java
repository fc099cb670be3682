/*
 * Runs remote service calls in a background task and routes each reply to a success or failure
 * handler, and holds the callbacks that pull sleep, sport and family data into local stores. run()
 * executes Callback.method() in the background, then, when the task completes, looks the returned
 * string up in failStringMap: a hit goes to onFail, anything else to onSuccess. For sleep data,
 * CallbackGetDataMaxUploadTime asks for the latest upload time of twelve monthly ranges and queues
 * a CallbackGetData for each range that is newer on the server. CallbackGetData writes rows on its
 * own thread and then broadcasts a change.
 */
package com.cymetro.mondeerscale.wankahessian;

import android.content.Intent;
import android.util.Log;

import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.SleepInfo;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.sql.dao.DaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HessianThreadHelper {

    /**
     * Contract for one remote call: method() runs in the background and returns the raw reply,
     * then exactly one of onSuccess or onFail runs with that reply; both receive the callback
     * itself as their first argument.
     */
    public interface Callback {
        public String method() throws JSONException;

        public void onSuccess(Callback callback, String result) throws JSONException;

        public boolean onFail(Callback callback, String result);
    }

    /** 查询失败的错误码及其提示文字 */
    public static Map<String, Integer> failStringMap = new HashMap<String, Integer>();

    static {
        // A HashMap accepts a null key, so a null result maps to the network error text and is
        // treated as a failure. A null result comes from an exception thrown in method() or from a
        // null reply.
        failStringMap.put(null, R.string.base_net_error);
        failStringMap.put("500", R.string.base_service_error);
        failStringMap.put("0", R.string.base_operate_failed);
        failStringMap.put("403", R.string.base_no_permission);
        failStringMap.put("2", R.string.base_no_user);
        failStringMap.put("3", R.string.base_illegal_file_type);
        failStringMap.put("30", R.string.base_already_added_group);
        failStringMap.put("31", R.string.base_already_invited);
        failStringMap.put("100", R.string.base_over_upper_limit);
        failStringMap.put("101", R.string.base_upload_time_error);
        failStringMap.put("300", R.string.base_json_form_error);

        failStringMap.put("UnknownHost", R.string.base_unknown_host);
    }

    /**
     * Starts one asynchronous task per call; handlers may call run again to chain further
     * requests, as CallbackGetDataMaxUploadTime does.
     */
    public static void run(final Callback callback) {
        new AsyncTaskBase<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                try {
                    result = callback.method();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Logger.printAlways(result);
                try {
                    // Keys are compared as whole strings, so only a reply exactly equal to a key
                    // such as "500" counts as a failure; a JSON body that merely contains one does
                    // not.
                    if (failStringMap.get(result) != null) {// 处理错误
                        if (!callback.onFail(callback, result)) {
                        }
                    } else {
                        callback.onSuccess(callback, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Asks the record service, for sleep data (uploadType 1), when each of the last twelve months
     * was last uploaded, and on success requests the months whose local copy is older.
     */
    public static class CallbackGetDataMaxUploadTime implements Callback {
        @Override
        public String method() throws JSONException {
            JSONObject re = new JSONObject();
            re.put("uploadType", 1);
            re.put("username", App.getCurrentUserId());
            // The anchor is midnight at the start of tomorrow; setting DAY_OF_MONTH past the
            // month's end rolls into the next month because Calendar is lenient by default.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            StringBuilder monthBounds = new StringBuilder();
            // Stepping back twelve months makes the twelfth range end at the anchor.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 12);
            Log.e("rd95", "method: calendar" + calendar.toString());
            // Each pass appends the current boundary, moves one month on and appends the new
            // boundary, so every range is written as a start,end pair and inner boundaries appear
            // twice. Example: if today is the 15th, the anchor is the 16th, and the 24 values are
            // the 16th of month-12, the 16th of month-11, the 16th of month-11 again, and so on up
            // to the 16th of the current month. Only the last value has no trailing comma.
            for (int i = 0; i < 12; i++) {
                monthBounds.append(DateTimeUtils.formatDateTime(calendar.getTimeInMillis()) + ",");
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                if (i == 11) {
                    monthBounds.append("" + DateTimeUtils.formatDateTime(calendar.getTimeInMillis()));
                } else {
                    monthBounds.append(DateTimeUtils.formatDateTime(calendar.getTimeInMillis()) + ",");
                }
            }
            Log.e("rd95", "method: calendar" + monthBounds);
            return HessianUtil.getRService().getDataMaxUploadTime(1, monthBounds.toString(), App.getCurrentUserId());
        }

        @Override
        public void onSuccess(Callback callback, String result) throws JSONException {
            // The reply's data field is itself a JSON string holding an array, so it is parsed
            // twice; each item gives a range in seconds and the server's uploadTime.
            JSONObject jresult = new JSONObject(result);
            JSONArray datas = new JSONArray(jresult.getString("data"));
            for (int i = 0; i < datas.length(); i++) {
                JSONObject object = new JSONObject(datas.getString(i));
                // Seconds are scaled to milliseconds for the local query and divided back to
                // seconds for the follow-up request.
                long startTime = object.getLong("startTime") * 1000L;
                long endTime = object.getLong("endTime") * 1000L;
                long sleepUpdatetime = SleepInfoTable.queryMaxUpdateTime(startTime, endTime, App.getCurrentUserId());
                // Only ranges where the server's uploadTime exceeds the newest local update time
                // are fetched. Each becomes its own asynchronous CallbackGetData, with the local
                // time passed on as uploadTime.
                if (sleepUpdatetime < object.getLong("uploadTime")) {
                    run(new HessianThreadHelper.CallbackGetData(1, startTime / 1000L, endTime / 1000L, sleepUpdatetime));
                }
            }
        }

        @Override
        public boolean onFail(Callback callback, String result) {
            // Logs the reply and returns true; no range is requested when this call fails.
            Log.e("liu", "数据拉取失败  CallbackGetDataMaxUploadTime =" + result);
            return true;
        }

    }

    /**
     * Downloads records of one type for a time range and stores them. uploadType 1 is handled as
     * sleep data and 0 as sport data; any other type stores nothing but still broadcasts.
     */
    public static class CallbackGetData implements Callback {

        private int uploadType;
        /**
         * startTime and endTime are Unix seconds; they are multiplied by 1000 only to format them
         * for the request.
         */
        private long startTime;
        private long endTime;
        private long uploadTime;

        public CallbackGetData(int uploadType, long startTime, long endTime, long uploadTime) {
            super();
            this.uploadType = uploadType;
            this.startTime = startTime;
            this.endTime = endTime;
            this.uploadTime = uploadTime;
        }

        @Override
        public String method() throws JSONException {
            JSONObject re = new JSONObject();
            re.put("uploadType", uploadType);
            re.put("username", App.getCurrentUserId());
            re.put("startTime", DateTimeUtils.formatDateTime(startTime * 1000));
            re.put("endTime", DateTimeUtils.formatDateTime(endTime * 1000));
            re.put("uploadTime", uploadTime);

            // Sport data is fetched in pages of 50, and onSuccess requests the next page when one
            // comes back full; any other type asks for up to 100000 rows in one reply.
            if (uploadType == 0) {
                re.put("count", 50);
            } else {
                re.put("count", 100000);
            }
            Log.e("rd95", "method: 下拉数据参数" + re);

            String result = HessianUtil.getRService().getData(re.toString());

            Log.e("rd95", "method: 下拉数据结果" + result);

            return result;
        }

        @Override
        public void onSuccess(Callback callback, final String result) throws JSONException {
            final JSONObject jresult = new JSONObject(result);
            // Read only to fail early: a reply without an integer uploadType throws JSONException
            // here, before any thread starts, and run() catches it. The branches below use the
            // uploadType given to the constructor, not this value.
            jresult.getInt("uploadType");
            // Database writes run on a separate thread because onSuccess is on the main thread.
            // Any exception in it is logged and skips the broadcast.
            new Thread() {
                public void run() {
                    try {
                        // Sleep rows are parsed first. Then every day they touch has its uploaded
                        // rows deleted before the new rows are inserted, so a day's server data
                        // replaces what was stored; summary flags are set last.
                        if (uploadType == 1) {

                            JSONArray datas = jresult.getJSONArray("data");
                            ArrayList<SleepInfo> infoList = new ArrayList<SleepInfo>();

                            StringBuilder dateBuilder = new StringBuilder();

                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject object = new JSONObject(datas.get(i).toString());
                                SleepInfo info = new SleepInfo(object);
                                infoList.add(info);
                                // Days are collected into one string separated by "xccg", and a
                                // substring search skips days already seen.
                                if (dateBuilder.indexOf(info.getDayString()) == -1) {
                                    dateBuilder.append(info.getDayString() + "xccg");
                                }
                            }

                            // Splitting an empty string yields one empty element, so the empty
                            // case is mapped to an empty array.
                            String[] dateStrings = dateBuilder.length() == 0 ? new String[0] : dateBuilder.toString().split("xccg");

                            for (int i = 0; i < dateStrings.length; i++) {
                                SleepInfoTable.deleteUploadedByDay(dateStrings[i]);
                            }

                            for (SleepInfo sleepInfo : infoList) {
                                SleepInfoTable.insertOrUpdate(sleepInfo, App.getCurrentUserId());

                            }

                            for (int i = 0; i < dateStrings.length; i++) {
                                // Flags each touched day with false, true; the sport branch uses
                                // true, false.
                                DaySummaryStore.setSummaryFlags(DateTimeUtils.parseDate(dateStrings[i], "yyyy-MM-dd"),
                                        false, true);

                            }

                        } else if (uploadType == 0) {
                            JSONArray datas = jresult.getJSONArray("data");
                            // Starts from the stored sport update time and raises it to the newest
                            // uploadTime seen, so the saved value never goes backwards.
                            long sportUpdateTime = SettingsStore.getInstance().getSportUpdateTime();

                            StringBuilder dateBuilder = new StringBuilder();
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject object = new JSONObject(datas.get(i).toString());
                                // A row for a different user ends the whole thread at once. The
                                // remaining rows, the day flags, the saved update time and the
                                // broadcast are skipped, while rows already upserted stay.
                                if (!App.getCurrentUserId().equals(object.getString("username"))) {
                                    return;
                                }
                                SportRecord record = new SportRecord(object);
                                if (sportUpdateTime < record.getUploadTime()) {
                                    sportUpdateTime = record.getUploadTime();
                                }
                                SportInfoDao.upsertSport(record);
                                // The first ten characters of startTime are taken as the
                                // yyyy-MM-dd day, but only when startTime is longer than ten
                                // characters.
                                if (record.getStartTime().length() > 10) {
                                    String day = record.getStartTime().substring(0, 10);
                                    if (dateBuilder.indexOf(day) == -1) {
                                        dateBuilder.append(day + "xccg");
                                    }
                                }
                            }

                            String[] days = dateBuilder.length() == 0 ? new String[0] : dateBuilder.toString().split("xccg");
                            for (int i = 0; i < days.length; i++) {
                                DaySummaryStore.setSummaryFlags(DateTimeUtils.parseDate(days[i], "yyyy-MM-dd"),
                                        true, false);
                            }

                            SettingsStore.getInstance().setSportUpdateTime(sportUpdateTime);

                            // More than 49 rows means a full page of 50, so another request
                            // follows with sportUpdateTime as the new uploadTime. It covers from
                            // 365 days (31,536,000 seconds) before now to one day (86,400 seconds)
                            // after now, and the chain stops once a page has fewer than 50 rows.
                            if (datas.length() > 49) {
                                HessianThreadHelper.run(new CallbackGetData(0, DateTimeUtils.nowMillis() / 1000 - 365 * 24 * 3600,
                                        DateTimeUtils.nowMillis() / 1000 + 3600 * 24, sportUpdateTime));
                            }

                        }
                        // Sent after either branch completes, and also when uploadType is neither
                        // 0 nor 1.
                        Intent broadcastIntent = new Intent("ACTION_SPORT_DATA_CHANGED");
                        App.getInstance().sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        Log.e("rd95", "run: 下拉数据处理失败", e);
                    }
                };
            }.start();

        }

        @Override
        public boolean onFail(Callback callback, String result) {

            // Returns true and takes no other action.
            return true;
        }
    }

    /**
     * Fetches the current user's group list from the user service and hands the raw reply to
     * FamilyStore.importFamilyJson.
     */
    public static class CallbackGetFamily implements Callback {

        @Override
        public String method() throws JSONException {
            JSONObject re = new JSONObject();
            re.put("username", App.getCurrentUserId());
            return HessianUtil.getUService().getMyFamily(re.toString());
        }

        @Override
        public void onSuccess(Callback callback, String result) throws JSONException {
            FamilyStore.importFamilyJson(result);
        }

        @Override
        public boolean onFail(Callback callback, String result) {

            return true;
        }
    }
}
