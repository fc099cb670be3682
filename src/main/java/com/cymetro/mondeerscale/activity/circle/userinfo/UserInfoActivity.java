package com.cymetro.mondeerscale.activity.circle.userinfo;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.analysis.UnitFormatter;
import com.cymetro.mondeerscale.activity.circle.MovementListActivity;
import com.cymetro.mondeerscale.activity.circle.SystemNoticeActivity;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.common.RegisterXmppServiceActivity;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.ChatDao;
import com.cymetro.mondeerscale.sql.dao.DaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.SystemNoticeDao;
import com.cymetro.mondeerscale.sql.greendao.DaySummary;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.PointsDrawables;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.CircleImageView;
import com.cymetro.mondeerscale.view.PhoneSecretTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for the current user or for a friend. isSelf() compares userInfo's id with the
 * current user id, so userInfo must be set before anything that calls it.
 */
public class UserInfoActivity extends RegisterXmppServiceActivity implements View.OnClickListener {
    private CircleImageView avatarImage;
    private ImageView gradeImage;
    private TextView integralText;
    private TextView signText;
    private TextView lastTimeText;
    private TextView distanceText;
    private TextView checkInText;
    private TextView sleepHourText;
    private TextView sleepHourUnitText;
    private TextView sleepMinutesText;
    private TextView sleepMinutesUnitText;
    private TextView rankingText;
    private TextView movementText;
    private TextView medalText;
    private TextView informText;

    private TextView integralRulesText;
    UserInfo userInfo;
    ImageView activityNoReadImage;
    ImageView noticeNoReadImage;
    LinearLayout activityLayout;
    LinearLayout smsLayout;
    LinearLayout functionLayout;
    LinearLayout notifyLayout;
    LinearLayout rankingLayout;
    LinearLayout medalLayout;
    LinearLayout eventLayout;
    PhoneSecretTextView nicknameText;
    MessageBroadcastReceiver refreshReceiver;

    /**
     * Fills the sport summary block and makes it visible. In debug builds distance must parse as
     * an int in metres, e.g. "3500" gives 3.5 km, shown as about 2.17 miles. Otherwise the string
     * is shown unchanged.
     */
    private void showSportData(long lastRecordTime, String distance,
                               int dakaDistance, int sleepTime) {
        ViewUtils.findView(this,R.id.sport_data_title).setVisibility(View.VISIBLE);
        ViewUtils.findView(this,R.id.sport_data_detail).setVisibility(View.VISIBLE);
        String dateFormat = getString(R.string.date_format);

        String dateStr = DateTimeUtils.formatMillis(lastRecordTime, dateFormat);
        lastTimeText.setText(dateStr);

        if (App.isMileUnit()) {
            double miles = UnitFormatter.toMiles(Integer.parseInt(distance) / 1000.0);
            distanceText.setText(String.format("%.2f", miles));
        } else {
            distanceText.setText("" + distance);
        }
        // Check-in distance is in metres and shown in km with one decimal, e.g. 1500 gives "1.5".
        checkInText.setText(String.format("%.1f", dakaDistance / 1000.0));

        // sleepTime is in minutes: 135 gives 2 h 15 min. Both branches set visibility, so a reused
        // view never keeps the previous state. With no whole hour, the hour fields are hidden.
        int hours = sleepTime / 60;
        sleepMinutesUnitText.setText(getString(R.string.wanka_39));
        if (hours == 0) {
            sleepHourText.setVisibility(View.GONE);
            sleepHourUnitText.setVisibility(View.GONE);
        } else {
            sleepHourText.setVisibility(View.VISIBLE);
            sleepHourUnitText.setVisibility(View.VISIBLE);
        }
        sleepHourText.setText(hours + "");
        int minutes = sleepTime % 60;
        sleepMinutesText.setText(minutes + "");

    }


    /**
     * The friend's points and latest summary come back in the handler under
     * "getFriendInfo".hashCode(). If building the JSON fails, it is only logged and no request
     * goes out.
     */
    private void requestFriendInfo(String friendid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("username", friendid);
            new BaseActivity.HessianTask().execute(obj.toString(), "getFriendInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws if userInfo or its id is null. onCreate falls back to the stored profile before the
     * first call.
     */
    private boolean isSelf() {
        return userInfo.getUserId().equals(App.getCurrentUserId());
    }

    private void initViews() {
        avatarImage = (CircleImageView) findViewById(R.id.touxiang_imageView);
        functionLayout = (LinearLayout) findViewById(R.id.gongnengqu);
        notifyLayout = (LinearLayout) findViewById(R.id.tongzhi_layout);
        rankingLayout = (LinearLayout) findViewById(R.id.paiming_layout);
        medalLayout = (LinearLayout) findViewById(R.id.xunzhang_layout);
        eventLayout = (LinearLayout) findViewById(R.id.huodong_layout);
        // The medal section is hidden for every user.
        medalLayout.setVisibility(View.GONE);//屏蔽勋章
        if (!isSelf()) {
            notifyLayout.setVisibility(View.GONE);//别人不显示通知
            rankingLayout.setVisibility(View.GONE);//别人不显示排名
        }
        // The edit button appears only on the user's own profile, by the same test as isSelf().
        if (userInfo.getUserId().equals(App.getCurrentUserId())) {
            showRightImageButton();
            setRightImageBtnBg(R.drawable.pen);
        }

        nicknameText = (PhoneSecretTextView) findViewById(R.id.user_nickname_tv);
        integralText = (TextView) findViewById(R.id.user_integral_tv);
        signText = (TextView) findViewById(R.id.user_sign_tv);//签名
        lastTimeText = (TextView) findViewById(R.id.nin_zui_jin_time);
        distanceText = (TextView) findViewById(R.id.user_distance_tv);
        checkInText = (TextView) findViewById(R.id.daka_tv);
        sleepHourText = (TextView) findViewById(R.id.sleep_hour_tv);
        sleepHourUnitText = (TextView) ViewUtils.findView(this,R.id.sleep_hour_unit);
        sleepMinutesText = (TextView) findViewById(R.id.sleep_minutes_tv);
        sleepMinutesUnitText = (TextView) ViewUtils.findView(this,R.id.sleep_minutes_unit);
        rankingText = (TextView) findViewById(R.id.check_ranking_tv);
        movementText = (TextView) findViewById(R.id.check_movement_tv);
        medalText = (TextView) findViewById(R.id.check_medal_tv);
        informText = (TextView) findViewById(R.id.check_inform_tv);
        gradeImage = (ImageView) findViewById(R.id.user_grade_image);
        activityNoReadImage = (ImageView) findViewById(R.id.iv_activity_noread);
        noticeNoReadImage = (ImageView) findViewById(R.id.iv_notice_noread);
        activityLayout = (LinearLayout) findViewById(R.id.ll_activity);
        activityLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, MovementListActivity.class);
                intent.putExtra("User_id", userInfo.getUserId());
                startActivity(intent);
            }
        });
        smsLayout = (LinearLayout) findViewById(R.id.ll_sms);
        smsLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, SystemNoticeActivity.class);
                startActivity(intent);
            }
        });
        integralRulesText = (TextView) findViewById(R.id.integral_rules_tv);
        integralRulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoActivity.this, IntegralRulesActivity.class));
            }
        });

        // Debug builds label distance in miles, matching the conversion in showSportData.
        if (App.isMileUnit()) {
            TextView distanceUnitTv=(TextView) findViewById(R.id.danwei);
            distanceUnitTv.setText(getString(R.string.mile));
        }
    }

    /**
     * For the own profile, day summaries are recalculated off the main thread and the newest is
     * shown. A friend's summary comes from the getFriendInfo reply instead. The header fields
     * below are filled for both.
     */
    private void refreshData() {
        if (isSelf()) {
            new AsyncTaskBase<Void, Void, DaySummary>() {


                @Override
                protected DaySummary doInBackground(Void... params) {
                    DaySummaryStore.recalculateDaySummaries();
                    // Only the first entry is used. An empty result becomes null.
                    ArrayList<DaySummary> dateSummaries = (ArrayList<DaySummary>) DaySummaryStore.queryDaySummaries(1, false);
                    if (dateSummaries.size() > 0) {
                        return dateSummaries.get(0);
                    } else {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(DaySummary daySummary) {
                    showDaySummary(daySummary);
                }

                private void showDaySummary(DaySummary daySummary) {

                    // With no summary, today's date and zero values are shown, so the block never
                    // keeps old numbers. The date goes through "yyyy-MM-dd" and back, which drops
                    // the time of day.
                    final String dateFormat = "yyyy-MM-dd";
                    String dateStr = DateTimeUtils.formatMillis(System.currentTimeMillis(), dateFormat);
                    String distanceStr = "0";
                    int dakaDistance = 0;
                    int sleepTime = 0;
                    if (daySummary != null) {
                        dateStr = DateTimeUtils.formatMillis(daySummary.getDate().getTime(), dateFormat);
                        distanceStr = daySummary.getDistance() + "";
                        dakaDistance = daySummary.getCheckInDistance();
                        // Sleep is stored in seconds, but showSportData takes minutes: 27000 s
                        // gives 450 min, shown as 7 h 30 min.
                        sleepTime = daySummary.getSleepSeconds() / 60;
                    }
                    long time = DateTimeUtils.parseMillis(dateStr, dateFormat);
                    showSportData(time, distanceStr, dakaDistance, sleepTime);
                }
            }.executeLocal();
        }
        Log.d("devone", "ddddddddddddddddddd::::::" + userInfo.getAvatarUrl());
        ImageLoaderUtils.displayImage(userInfo.getAvatarUrl(), avatarImage);//头像
        // The full nickname text is enabled only on the user's own profile.
        if (App.getCurrentUserId().equals(userInfo.getUserId())) {
            nicknameText.showFullText();
        }
        nicknameText.setText(userInfo.getNickname());//昵称
        // Points of -1 mean no value. A placeholder string is shown and the grade badge is hidden.
        integralText.setText(userInfo.getPoints() == -1 ? " " + getString(R.string.wanka_264) : " " + userInfo.getPoints());
        if (userInfo.getPoints() != -1) {
            try {
                // If the drawable lookup throws, the error is only logged and the badge keeps its
                // previous visibility.
                gradeImage.setImageResource(PointsDrawables.getPointsDrawableRes(userInfo.getPoints()));
                gradeImage.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            gradeImage.setVisibility(View.GONE);
        }
        signText.setText(userInfo.getIntroduce() + "");//签名

    }

    /**
     * A new receiver is created on every onResume and unregistered in onPause, so each call must
     * be paired with one unregister.
     */
    private void registerRefreshReceiver() {
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("ACTION_MESSAGE_COME_REFRESH_INTERFACE");
        refreshReceiver = new MessageBroadcastReceiver(mHandler);
        App.registerPrivateReceiver(this, refreshReceiver, refreshFilter);
    }

    /**
     * The activity dot shows while any chat of destination type 2 is unread. The notice dot shows
     * when noticeNum - countNotices() + countUnread() > 0, e.g. 5 - 4 + 0 = 1 shows it.
     */
    public void refreshUnreadHints() {
        int countUnread = ChatDao.countUnreadByDestType(2);
        if (countUnread > 0) {
            activityNoReadImage.setVisibility(View.VISIBLE);
        } else {
            activityNoReadImage.setVisibility(View.GONE);
        }
        int noticeNum = SettingsStore.getInstance().getNoticeNum();
        int readNum = SystemNoticeDao.countUnread();
        if (noticeNum - SystemNoticeDao.countNotices() + readNum > 0) {
            noticeNoReadImage.setVisibility(View.VISIBLE);
        } else {
            noticeNoReadImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Logger.printAlways("返回：", msg.obj);

                    // Replies are told apart by the hashCode of their action name. The ranking
                    // reply is ignored.
                    if (msg.what == "getMyPointRanking".hashCode()) {

                    } else if (msg.what == "getFriendInfo".hashCode()) {

                        // A missing "points" key throws JSONException. The outer catch then logs
                        // it and the rest of the reply is not applied.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        userInfo.setPoints(jsonObject.getInt("points"));//积分信息
                        integralText.setText(userInfo.getPoints() == -1 ? getString(R.string.wanka_264) : "" + userInfo.getPoints());
                        try {
                            gradeImage.setBackgroundResource(PointsDrawables.getPointsDrawableRes(userInfo.getPoints()));
                            gradeImage.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // getString throws if "summary" is absent. An empty value means the friend
                        // has no record. Otherwise the same key is read again as an object.
                        String summary_str = jsonObject.getString("summary");//好友最新的记录
                        if (!TextUtils.isEmpty(summary_str)) {
                            JSONObject summary_json = jsonObject.getJSONObject("summary");
                            String date_str = summary_json.getString("daytime");
                            date_str = DateTimeUtils.reformatDate(date_str, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                            String distance_str = summary_json.getString("distance");
                            // The "calories" value is used as the check-in distance in metres.
                            int checkin_distance = summary_json.getInt("calories");//签到距离
                            int sleep_distance = 0;
                            // An empty "sleeplen" leaves sleep at 0 minutes.
                            if (!TextUtils.isEmpty(summary_json.getString("sleeplen")))
                                sleep_distance = summary_json.getInt("sleeplen");
                            // The date is cut to the day before parsing, as in the own-profile
                            // path.
                            long time = DateTimeUtils.parseMillisDefault(date_str);
                            showSportData(time, distance_str, checkin_distance, sleep_distance);
                        }


                    } else if (msg.what == "ACTION_MESSAGE_COME_REFRESH_INTERFACE".hashCode()) {
                        refreshUnreadHints();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ranking_layout:
            case R.id.check_ranking_tv:
                Intent rankingIntent = new Intent(this, RankingActivity.class);
                startActivity(rankingIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        setTitle(getResources().getString(R.string.gerenziliao));
        // A caller may pass a profile under "userinfo". Without one, the stored own profile is
        // shown.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
        if (userInfo == null) {//如果别人没传值本地的参数
            userInfo = App.getInstance().getUserProfile();
        }
        //如果是好友
        if (!isSelf()) {
            // The friend request starts before the views exist. Its reply is applied in the
            // handler from createHandler.
            requestFriendInfo(userInfo.getUserId());
        }
        initViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerRefreshReceiver in onResume.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerRefreshReceiver();

        if (isSelf()) {
            // The own profile is re-read on every resume, so edits saved by UserInfoModifyActivity
            // show on return.
            userInfo = App.getInstance().getUserProfile();
        }

        refreshData();

        refreshUnreadHints();
    }

    @Override
    protected void onRightImageBtnClick() {
        super.onRightImageBtnClick();
        Intent intent = new Intent(this, UserInfoModifyActivity.class);
        intent.putExtra("userInfo", userInfo);
        startActivity(intent);
    }
}
