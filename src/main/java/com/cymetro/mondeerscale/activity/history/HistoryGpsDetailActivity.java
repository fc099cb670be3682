/*
 * Shows one saved GPS workout, passed in the intent as a GpsRecord: its distance, calories, time,
 * speed and goal progress, plus its route on the map. drawRoute is called from both showRecord and
 * onMapReady, and it draws once the map is ready. The share button takes a map snapshot, saves it
 * to a file in the background and opens a ShareDialog. Confirming the dialog uploads the photo
 * through HessianTask, and the reply comes back to the handler, which builds the share text.
 * showRecord fills the duration, calories and distance fields, and the upload and share code
 * reuses them.
 */
package com.cymetro.mondeerscale.activity.history;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.message.GoalFinishMessage;
import com.cymetro.mondeerscale.activity.analysis.UnitFormatter;
import com.cymetro.mondeerscale.activity.gps.GpsPoint;
import com.cymetro.mondeerscale.activity.gps.map.MapController;
import com.cymetro.mondeerscale.activity.gps.map.MapFragment;
import com.cymetro.mondeerscale.activity.gps.map.RouteOverlay;
import com.cymetro.mondeerscale.activity.share.ShareDialog;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.dao.GpsPointStore;
import com.cymetro.mondeerscale.util.BitmapUtils;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.ImageUtil;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.SpanTextUtils;
import com.cymetro.mondeerscale.util.ViewUtils;

import java.util.List;

import org.json.JSONObject;

public class HistoryGpsDetailActivity extends BaseSupportActivity implements MapController.OnMapReadyListener {
    /**
     * Workout length in seconds, copied from the record in showRecord. The share and upload code
     * divides it by 60 to get minutes.
     */
    private int duration = 0;
    /**
     * The record's calorie value divided by 1000, so 45300 becomes 45.3.
     */
    private double calories = 0.0;
    /**
     * Distance in meters, shown and shared as kilometers by dividing by 1000.
     */
    private int distance = 0;
    private LoadingDialog2 uploadDialog;

    private ViewGroup mapLayout;

    private MapFragment mapFragment;
    private MapController mapController;
    private GpsRecord record;
    private List<GpsPoint> gpsPoints;
    private RouteOverlay routeOverlay;
    private LoadingDialog2 screenshotDialog;
    private String photoPath;// 截图保存到本地的路径
    private ShareDialog shareDialog;
    /**
     * Guards drawRoute so the track is queried and drawn only once, even though both showRecord
     * and onMapReady call it.
     */
    private boolean routeDrawn = false;

    private void initMap() {
        setTitleText(getString(R.string.wanka_287));

        // 设置分享按钮图标
        setRightImageBtnBg(R.drawable.ico_share);
        showRightImageButton();
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // The map controller must exist before showRecord runs, because drawRoute reads it.
        mapController = mapFragment.getMapController();
        routeOverlay = new RouteOverlay(mapController);

        mapController.setOnMapReadyListener(this);

        mapLayout = (ViewGroup) ViewUtils.findView(this, R.id.map_layout);
    }

    private void showRecord() {
        int calorie, duration, distance, goalMeters;

        distance = record.getDistance();
        calorie = record.getCalorie();
        duration = record.getDuration();
        this.duration = duration;
        this.calories = (double) calorie / 1000;
        this.distance = distance;

        int[] ymd = DateTimeUtils.ymdOf(record.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        if (App.isMileUnit()) {
            ((TextView) findViewById(R.id.data_bar_distance)).setText(SpanTextUtils.fromHtmlFormat(R.string.distance_nocolor_mile, UnitFormatter.toMiles((double) distance / 1000)));
        }else {
            ((TextView) findViewById(R.id.data_bar_distance)).setText(SpanTextUtils.fromHtmlFormat(R.string.distance_nocolor_m, distance));
        }
        ((TextView) findViewById(R.id.data_bar_calorie)).setText(SpanTextUtils.fromHtmlFormat(R.string.calorie_nocolor_kk, calories));
        ((TextView) findViewById(R.id.data_bar_time)).setText(SpanTextUtils.fromHtmlFormat(R.string.time_nocolor_m, SpanTextUtils.formatDurationSize(duration, Gravity.NO_GRAVITY, null, -2, null)));

        ((TextView) findViewById(R.id.tv_time)).setText(SpanTextUtils.fromHtmlFormat(R.string.history_time, ymd[1] + 1, ymd[2]));
        ((TextView) findViewById(R.id.tv_time_range)).setText(SpanTextUtils.fromHtmlFormat(R.string.history_time_range,
                        DateTimeUtils.reformatDate(record.getStartTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"),
                        DateTimeUtils.reformatDate(record.getEndTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm")));

        String goalText = record.getGoal();

        Logger.printAlways(goalText, ">>>>>>>>>>>");
        if (!TextUtils.isEmpty(goalText)) {
            // An empty or null goal falls back to 4000 m; otherwise the text is parsed as meters.
            goalMeters = Integer.valueOf(goalText);
        } else {
            goalMeters = 4000;
        }

        int[] hms = DateTimeUtils.splitTime(duration);
        if (App.isMileUnit()) {
            ((TextView) findViewById(R.id.data_distance)).setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_distance_mile, UnitFormatter.toMiles((double) distance / 1000)));
        }else {
            ((TextView) findViewById(R.id.data_distance)).setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_distance, (double) distance / 1000));
        }
        ((TextView) findViewById(R.id.data_time)).setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_time, hms[0], hms[1], hms[2]));
        ((TextView) findViewById(R.id.data_calorie)).setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_calorie,
                        (double) calorie / 1000));

        if (App.isMileUnit()) {
            double speed = UnitFormatter.toMiles((double)distance) / duration * 3.6;
            if (speed >= 360) {
                speed = 360;
            }
            ((TextView) findViewById(R.id.data_speed)).setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_speed_mile_h,speed));
        }else {
            // Meters per second times 3.6 gives km/h: 3000 m over 1200 s is 2.5 m/s, shown as 9.0.
            // Values at or above 360 are clamped to 360.
            double speed = (double)distance / duration * 3.6;
            if (speed >= 360) {
                speed = 360;
            }
            ((TextView) findViewById(R.id.data_speed)).setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_speed_km_h,speed));
        }
        ((TextView) findViewById(R.id.data_goal)).setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_goal, (double) goalMeters / 1000));

        // Integer percentage of the goal, capped at 100. For example, 3000 m of a 4000 m goal
        // gives 300000 / 4000 = 75, while 5000 m gives 125 and is shown as 100.
        int goalComplete = (distance * 100) / goalMeters > 100 ? 100 : (distance * 100) / goalMeters;


        ((TextView) findViewById(R.id.data_goal_complete)).setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_goal_complete, goalComplete));
        try {
            // The goal message is sent only when all three conditions hold: the uncapped
            // percentage exceeds 100 (exactly 100 does not count), the caller set
            // IsNeedToSendPointsRewardCmd, and SettingsStore allows it. The finish time is then
            // stored. Exceptions here are printed and do not stop the route drawing below.
            if ( ((distance * 100) / goalMeters) > 100 && getIntent().getBooleanExtra("IsNeedToSendPointsRewardCmd", false)) {
                if (SettingsStore.getInstance().shouldResetGpsGoal()) {
                    XmppManager.getInstance().send(new GoalFinishMessage("goalFinish"));
                    SettingsStore.getInstance().setGpsGoalFinishTime();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        drawRoute();
    }

    private void drawRoute() {
        // Does nothing until the map reports ready; in that case the later call from onMapReady
        // does the drawing.
        if (mapController.isMapReady() && !routeDrawn) {
            routeDrawn = true;
            // Points are queried by the record's sport id and drawn as an overlay styled by record
            // type, then the map is fitted to show them.
            gpsPoints = GpsPointStore.queryTrackPoints(record.getSportId());
            routeOverlay.draw(gpsPoints, record.getType());
            mapController.showPoints(gpsPoints, true);
        }
    }

    @Override
    public void onMapReady() {
        drawRoute();
    }

    @Override
    protected void onRightImageBtnClick() {
        // Shows a progress dialog while the map snapshot is taken, then saves the image off the
        // main thread before opening the share dialog.
        final long startMillis = System.currentTimeMillis();

        screenshotDialog.show();
        mapController.snapshot(new MapController.OnSnapshotListener() {
            @Override
            public void onSnapshot(final Bitmap bitmap) {
                Logger.printAlways("百度地图截屏耗时：", DateTimeUtils.formatElapsedSince(startMillis));

                new AsyncTaskBase<Void, Void, Void>() {
                    private long sTime;

                    @Override
                    protected void onPreExecute() {
                        sTime = System.currentTimeMillis();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The saved file path is kept in photoPath for uploadSharePhoto and the
                        // share call. The bitmap is recycled right after, so it cannot be used
                        // later.
                        photoPath = ImageUtil.saveBitmapAndGetPath(bitmap);
                        bitmap.recycle();
                        System.gc();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // The share dialog and its listener are created once and reused on later
                        // clicks; the listener starts the photo upload.
                        if (null == shareDialog) {
                            shareDialog = new ShareDialog(HistoryGpsDetailActivity.this);
                            shareDialog.setListener(new ShareDialog.ShareRequestListener() {
                                @Override
                                public void onShareRequested() {
                                    uploadSharePhoto();
                                }
                            });
                        }

                        screenshotDialog.dismiss();
                        shareDialog.show();
                        Logger.printAlways("图片存成文件耗时：", DateTimeUtils.formatElapsedSince(sTime));
                    }
                }.executeLocal();
            }
        });
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Handles only messages whose what equals the hash code of "uploadSharePhotoByte",
                // the same string passed to HessianTask in uploadSharePhoto.
                if (msg.what != "uploadSharePhotoByte".hashCode()) return;
                // Replies are ignored unless the upload dialog is still showing.
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                    // A null or "500" reply shows the timeout toast, and "time_out" only closes
                    // the dialog. Any other reply without "http:" also shows the toast, and the
                    // rest is treated as the uploaded photo's address.
                    if (msg.obj == null || msg.obj.toString().equals("500")) Toast.makeText(HistoryGpsDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                    else if (!msg.obj.toString().equals("time_out")) {
                        if (msg.obj.toString().indexOf("http:") == -1) {
                            Toast.makeText(HistoryGpsDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                        } else {

                            shareDialog.cancel();
                            Log.i("share", msg.toString());

                            String content = "";
                            // Builds the time text from whole minutes. For example, 4500 s is 75
                            // min, shown as 1 and 15 with the two unit strings; 300 s shows 5;
                            // under 60 s uses wanka_261 with 1.
                            int min = duration / 60;
                            if (min >= 60) {
                                content = min / 60 + getString(R.string.wanka_38) + (min % 60) + getString(R.string.wanka_39);
                            } else {
                                int d = min;
                                if (d >= 1) {
                                    content = d + getString(R.string.wanka_39);
                                } else {
                                    d = 1;
                                    content = getString(R.string.wanka_261, d);
                                }
                            }

                            String trackType = "";
                            // Types 1 and 3 get their own labels; type 2 and any other value share
                            // wanka_288.
                            switch (record.getType()) {
                            case 1:
                                trackType = getString(R.string.wanka_289);
                                break;
                            case 2:
                                trackType = getString(R.string.wanka_288);
                                break;
                            case 3:
                                trackType = getString(R.string.wanka_290);
                                break;
                            default:
                                trackType = getString(R.string.wanka_288);
                                break;

                            }

                            // Distance is formatted in kilometers with two decimals and calories
                            // with one decimal, so 3250 m becomes "3.25".
                            String shareText = getString(R.string.wanka_291, trackType,
                                    String.format("%.2f", distance / 1000.0),
                                    content, String.format("%.1f", calories));
                            shareDialog.share(shareText,msg.obj.toString(), photoPath);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_gps_detail);

        uploadDialog = new LoadingDialog2(HistoryGpsDetailActivity.this, false, getString(R.string.wanka_138), null);
        screenshotDialog = new LoadingDialog2(HistoryGpsDetailActivity.this, false, getString(R.string.wanka_286), null);

        // The record must be read before showRecord runs. initMap must run first because
        // showRecord ends in drawRoute, which uses the map controller.
        record = (GpsRecord) getIntent().getSerializableExtra("data");

        initMap();
        showRecord();

        needShowLoading = false;
    }

    /**
     * Sends the share-photo request: a JSON description plus the saved screenshot re-encoded as
     * PNG bytes.
     */
    public void uploadSharePhoto() {
        JSONObject obj = new JSONObject();
        uploadDialog.show();
        try {
            // 封装Json 对象
            obj.put("type", 1);
            obj.put("suffix", ".jpg");
            obj.put("nickname", App.getInstance().getUserProfile().getNickname());
            obj.put("username", App.getCurrentUserId());
            obj.put("date", 1);
            int user_mins = duration / 60;
            // Minutes are rounded down but never sent as less than 1, so 45 s sends 1.
            obj.put("min", user_mins >= 1 ? user_mins : 1);
            obj.put("distance", String.format("%.2f", distance / 1000.0));

            Bitmap bit = BitmapFactory.decodeFile(photoPath);
            // The third argument is the same string whose hash code the handler checks.
            new HessianTask().execute(obj.toString(), BitmapUtils.toPngBytes(bit), "uploadSharePhotoByte");
            bit.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            uploadDialog.dismiss();
        }

    }

}
