package com.cymetro.mondeerscale.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.common.widget.BaseRecyclerAdapter;
import com.cymetro.common.widget.BaseViewHolder;
import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppConnectionService;
import com.cymetro.mondeerscale.XMPP.XmppStatus;
import com.cymetro.mondeerscale.activity.analysis.AnalysisActivity;
import com.cymetro.mondeerscale.activity.analysis.bluetooth.DayCountDao;
import com.cymetro.mondeerscale.activity.analysis.bluetooth.MonthCountDao;
import com.cymetro.mondeerscale.activity.circle.CircleofFriendsActivity;
import com.cymetro.mondeerscale.activity.circle.userinfo.UserInfoActivity;
import com.cymetro.mondeerscale.activity.devsport.DevSportFragment;
import com.cymetro.mondeerscale.activity.devsport.PtrLayout;
import com.cymetro.mondeerscale.activity.gps.GpsSportFragment;
import com.cymetro.mondeerscale.activity.setting.DebugActivity;
import com.cymetro.mondeerscale.activity.setting.SetsAboutActivity;
import com.cymetro.mondeerscale.activity.share.ShareDialog;
import com.cymetro.mondeerscale.activity.thrid.ThridPartyActivity;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.DeviceInfo;
import com.cymetro.mondeerscale.model.IntBytes;
import com.cymetro.mondeerscale.model.TimeInfo;
import com.cymetro.mondeerscale.model.UpdateEntity;
import com.cymetro.mondeerscale.model.UpgradeInfo;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.ChatDao;
import com.cymetro.mondeerscale.sql.dao.SystemNoticeDao;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.util.BitmapUtils;
import com.cymetro.mondeerscale.util.BurstCounter;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;
import com.cymetro.mondeerscale.util.ImageUtil;
import com.cymetro.mondeerscale.util.NetworkUtils;
import com.cymetro.mondeerscale.util.PointsDrawables;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.VersionUtils;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.DragLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseSupportActivity implements View.OnClickListener {
    private DragLayout dragLayout;
    private View headLayout;

    private ImageView headImage;
    private TextView userNameView;
    private TextView integralView;
    private TextView timeNumView;

    private RelativeLayout userInfoLayout;
    private RelativeLayout noticeMessageLayout;
    private TextView noticeMessageView;//消息提示

    private LinearLayout aboutLayout;
    private LinearLayout timeNumLayout;
    private ImageView gradeImage;    //积分等级

    /**
     * Opens DebugActivity once the counter's threshold is reached. Ticks come only from title taps
     * while call_dragon_by_7_click is true.
     */
    private BurstCounter debugClickHelper = new BurstCounter(500L, 6) {
        @Override
        protected void onThresholdReached() {
            MainActivity.this.startActivity(new Intent(MainActivity.this, DebugActivity.class));
        }
    };

    private ImageView unreadImage;
    private ImageView fragmentUnreadImage;
    private ImageView newVersionImage;
    private TextView titleView2;
    private ImageButton rightButton;

    private boolean isGpsTab = true;
    private boolean hasLoadedAppInfo = false;
    private boolean firstLoad = true;
    private int twoFifthsWidth = 0;
    AlertDialog logoutDialog;

    private GpsSportFragment gpsFragment;
    private DevSportFragment devFragment;

    private ShareDialog shareDialog;
    private String sharePhotoPath;
    private String shareText;

    private List<MenuItem> menuItems = new ArrayList<>();
    private ListView listView;

    MessageBroadcastReceiver receiver;  //广播
    Handler broadcastHandler;

    private LoadingDialog2 progressDialog;

    private VersionUtils versionUtils = new VersionUtils();
    private UpgradeInfo upgradeInfo = App.getInstance().getUpgradeInfo();

    {
        menuItems.add(new MenuItem(R.string.item_friend_circle_zhou, R.drawable.main_friends));
        menuItems.add(new MenuItem(R.string.item_bracelet_zhou, R.drawable.main_wristband));
        menuItems.add(new MenuItem(R.string.item_alarm_clock_zhou, R.drawable.main_alarm));
        if (App.isScaleEnabled()){
            menuItems.add(new MenuItem(R.string.tizhicheng, R.drawable.main_weight));
        }
        if (App.isThirdPartyEnabled()) {
            menuItems.add(new MenuItem(R.string.service, R.drawable.main_third_party));
        }
    }

    {
        // Message codes are compared against String.hashCode() of the action or method name, so
        // whatever posts here must derive its code from the identical string. Code 0 asks for the
        // unread message count.
        broadcastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == "ACTION_NETCONNECT_SUCCESS".hashCode()) {
                    requestUpdate();
                } else if (msg.what == "ACTION_DEVICE_VERSION_OLD".hashCode()) {
                    //如果mainactivity一直存在，则不需要再去加载dialog，直接更新版本显示红点
                    if(hasLoadedAppInfo) {
                        // Both branches replace the device list rather than add to it; afterwards
                        // only the H1 and L1 entries remain.
                        upgradeInfo.getDevEntities().clear();
                        DeviceInfo deviceInfo = new DeviceInfo(true,"H1");
                        DeviceInfo deviceInfo2 = new DeviceInfo(true,"L1");
                        upgradeInfo.addDevEntity(deviceInfo);
                        upgradeInfo.addDevEntity(deviceInfo2);
                        // Once app info has loaded, version fields and badges are refreshed in
                        // place and no dialog is shown.
                        syncDeviceInfo();
                        refreshBadges();
                    }else {
                        // Before app info has arrived, the dialog built by buildLogoutDialog is
                        // shown instead. The isShowing check keeps a repeated broadcast from
                        // showing it twice.
                        upgradeInfo.getDevEntities().clear();
                        DeviceInfo deviceInfo = new DeviceInfo(true,"H1");
                        DeviceInfo deviceInfo2 = new DeviceInfo(true,"L1");
                        upgradeInfo.addDevEntity(deviceInfo);
                        upgradeInfo.addDevEntity(deviceInfo2);
                        //版本过低，需要新版本app
                        if (null != logoutDialog && !logoutDialog.isShowing()) {
                            logoutDialog.show();
                        }
                    }
                }else if (msg.what == 0) {
                    requestMessageCount();
                } else if (msg.what == "ACTION_MESSAGE_COME_REFRESH_INTERFACE".hashCode()) {
                    refreshBadges();
                } else if (msg.what == "ACTION_OBTAIN_DEVINFO_SUCCESS".hashCode()) { //获取设备信息成功
                    if (upgradeInfo != null) {
                        Log.e("jqp", "upgradeInfoEntity:" + upgradeInfo.toString());
                    }
                    DeviceInfo devK1mini = upgradeInfo.findDevEntity("K1MINI");
                    if (devK1mini != null) {
                        Log.e("jqp", devK1mini.toString());
                    } else {
                        Log.e("jqp", "devK1mini=null");
                    }
                    App.getInstance();
                    // On the newtcl build the band is rejected unless a K1MINI entry exists whose
                    // version log is newtcl or newtcl-Russia. Rejection clears device entries and
                    // the bound device, disconnects Bluetooth and shows a toast; otherwise the
                    // upgrade check runs.
                    if (App.isNewTcl() && (devK1mini == null || !(devK1mini.getVersionLog().equals("newtcl") || devK1mini.getVersionLog().equals("newtcl-Russia")))) {
                        upgradeInfo.getDevEntities().clear();
                        App.getInstance().getUserInfo().setBlueAddress("");
                        DeviceInfo tempDevInfo = null;
                        for (DeviceInfo devinfo : upgradeInfo.getDevEntities()) {
                            if (!("K1".equals(devinfo.getDeviceType()) || "K1MINI".equals(devinfo.getDeviceType()))) {
                                continue;
                            } else {
                                tempDevInfo = devinfo;
                            }
                        }
                        upgradeInfo.getDevEntities().remove(tempDevInfo);
                        BluetoothManager.getInstance(1).disconnect();
                        Toast.makeText(MainActivity.this, getString(R.string.not_moveband), Toast.LENGTH_SHORT).show();
                    } else {
                        requestUpdate();
                    }
                } else if (msg.what == "ACTION_MODIFY_PASSWORD".hashCode()) {   //修改密码成功！！！！！！！
                    onResume();
                    Toast.makeText(MainActivity.this, getString(R.string.wanka_142), Toast.LENGTH_SHORT).show();

                } else if (msg.what == "gps_continue_sport".hashCode()) {
                    startActivity(new Intent(MainActivity.this, PointRemindActivity.class)
                            .putExtra("contextStrResId", R.string.gps_remind_continue).putExtra
                            ("iconResId", R.drawable.gps_sign_big));
                } else if (msg.what == "ACTION_REFRESH_LOGINER".hashCode()) {
                    // Reload from App before redrawing so the drawer shows the current user.
                    App.getInstance().reloadUserInfo();
                    refreshUserInfo();
                } else if (msg.what == "ACTION_POINTS_REWARD_NOTIFICATION".hashCode()) {
                    // The service's points for a finished goal, shown as handleRewardIntent does.
                    try {
                        JSONObject reward = new JSONObject(msg.obj.toString());
                        handleRewardIntent(new Intent().putExtra("START_POINTS_REWARD_ACTIVITY", "START_POINTS_REWARD_ACTIVITY")
                                .putExtra("totalPoints", reward.getInt("totalPoints")).putExtra("addPoint", reward.getInt("addPoint")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        };
    }

    /**
     * Copies server versions and update files onto known devices. K1 matches device code 2 or type
     * 4, K1MINI matches device code 3 or type 5, and the scale matches type 7. A device missing
     * from the list is skipped, later matching entries overwrite earlier ones, and an empty entity
     * list changes nothing.
     */
    private void syncDeviceInfo() {
        for (UpdateEntity entity : upgradeInfo.getUpDateEntities()) {
            DeviceInfo devK1 = upgradeInfo.findDevEntity("K1");
            DeviceInfo devK1mini = upgradeInfo.findDevEntity("K1MINI");
            DeviceInfo devScale = upgradeInfo.findDevEntity("SCALE");
            if (devK1 != null && (entity.getPlatformCode() == 2 || entity.getPlatform() == 4)) {
                devK1.setNewVersion(entity.getVersion().trim());
                // Description and note come from the device's own update text with each '#' turned
                // into a line break, so "a#b" becomes two lines. Only the version, info and file
                // come from the entry.
                devK1.setUpdateDescription(devK1.getUpdateText().replaceAll("#", "\n"));
                devK1.setUpdateInfo(entity.getVersionDescrib().trim());
                devK1.setUpdateNote(devK1.getUpdateText());
                devK1.setUpdateFile(entity.getUrl());
            }
            if (devK1mini != null && (entity.getPlatformCode() == 3 || entity.getPlatform() == 5)) {
                devK1mini.setNewVersion(entity.getVersion().trim());
                devK1mini.setUpdateDescription(devK1mini.getUpdateText().replaceAll("#", "\n"));
                devK1mini.setUpdateInfo(entity.getVersionDescrib().trim());
                devK1mini.setUpdateNote(devK1mini.getUpdateText());
                devK1mini.setUpdateFile(entity.getUrl());
            }
            if (devScale != null && entity.getPlatform() == 7) {
                devScale.setNewVersion(entity.getVersion().trim());
                devScale.setUpdateDescription(devScale.getUpdateText().replaceAll("#", "\n"));
                devScale.setUpdateInfo(entity.getVersionDescrib().trim());
                devScale.setUpdateNote(devScale.getUpdateText());
                devScale.setUpdateFile(entity.getUrl());
            }

        }
    }


    /**
     * Redraws the menu dots, notice count, drawer badge and new-version marker, and may show the
     * upgrade dialog.
     */
    private void refreshBadges() {
        itemAdapter.notifyDataSetChanged();
        //有网络，能连接到ip
        if (XmppStatus.getInstance().isConnected()) {
            int messageCount = SettingsStore.getInstance().getMessageCount();
            int systemMessageNum = SystemNoticeDao.countUnread();
            // The stored server count, minus all notices, plus unread notices, plus unread chats
            // of dest type 2. For example 10 - 4 + 1 + 3 = 10.
            messageCount = messageCount - SystemNoticeDao.countNotices() + systemMessageNum + ChatDao.countUnreadByDestType(2);
            // Zero or less shows nothing, 1 to 98 shows the number, and 99 or more shows "99+".
            if (messageCount <= 0) {
                noticeMessageView.setText("");
            } else if (messageCount < 99) {
                noticeMessageView.setText(messageCount + "");
            } else {
                noticeMessageView.setText("99+");
            }
            unreadImage.setVisibility(View.GONE);

            // The drawer badge also counts unread type-1 chats and friend requests. It appears
            // whenever an app or device upgrade is pending, even with no unread items.
            int totalUnreadMessageNum = messageCount + ChatDao.countUnreadByDestType(1) + UserRelationTable.countUnreadRequests();
            if (totalUnreadMessageNum <= 0 && !upgradeInfo.isAppNeedUpgrade() && !upgradeInfo.hasDevUpgrade()) {
                fragmentUnreadImage.setVisibility(View.GONE);
            } else {
                fragmentUnreadImage.setVisibility(View.VISIBLE);
            }
        } else {
            // When not connected, only pending upgrades decide the badge, and the notice count is
            // blanked.
            if (!upgradeInfo.isAppNeedUpgrade() && !upgradeInfo.hasDevUpgrade()) {
                fragmentUnreadImage.setVisibility(View.GONE);
            } else {
                fragmentUnreadImage.setVisibility(View.VISIBLE);
            }
            noticeMessageView.setText("");
        }

        if (!upgradeInfo.isAppNeedUpgrade() && !upgradeInfo.hasDevUpgrade()) {
            newVersionImage.setVisibility(View.GONE);
        } else {
            newVersionImage.setVisibility(View.VISIBLE);
            // Dialog failures are printed and ignored so the badge update still completes.
            try {
                showUpgradeDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //升级提示
    private void showUpgradeDialog() {
        // The flag is cleared before showing, so the dialog appears once until onBackPressed
        // re-arms it.
        if (upgradeInfo.isNeedToRemindUpgrade()) {
            upgradeInfo.setNeedToRemindUpgrade(false);
            String content = getString(R.string.wanka_144);
            boolean forceUpgrade = false;
            try {
                // Only the first device entry decides forced mode. Any error here falls back to
                // the normal prompt text.
                if (upgradeInfo.getDevEntities().size() > 0) {
                    DeviceInfo devinfo = upgradeInfo.getDevEntities().get(0);
                    if (devinfo != null && devinfo.isForceUpgrade()) {
                        forceUpgrade = true;
                        content = getString(R.string.wanka_145);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            AlertDialog dialog;
            // A forced upgrade gets a single button, while the normal prompt adds a second one. In
            // both, the positive button opens About with page code 43681.
            if (forceUpgrade) {
                dialog = DialogUtil.createDialog(this, getString(R.string.wanka_131), content, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openAbout(43681);
                        }
                        dialog.dismiss();
                    }
                }, new String[]{getString(R.string.wanka_146)});
            } else {
                dialog = DialogUtil.createDialog(this, getString(R.string.wanka_131), content, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openAbout(43681);
                        }
                        dialog.dismiss();
                    }
                }, new String[]{getString(R.string.wanka_146), getString(R.string.wanka_147)});
            }
            // Neither the back key nor an outside touch dismisses it; only a button closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Opens the points reminder only when the extra carries the marker string and both point
     * values are present. -1 is the absent default, so a real value of -1 is also dropped.
     */
    private void handleRewardIntent(Intent intent) {
        try {
            String action = intent.getStringExtra("START_POINTS_REWARD_ACTIVITY");
            if ("START_POINTS_REWARD_ACTIVITY".equals(action)) {
                int totalPoints = intent.getIntExtra("totalPoints", -1);
                int addPoint = intent.getIntExtra("addPoint", -1);
                if (-1 != totalPoints && -1 != addPoint) {
                    Intent pointsIntent = new Intent(this, PointRemindActivity.class);
                    pointsIntent.putExtra("totalPoints", totalPoints);
                    pointsIntent.putExtra("addPoint", addPoint);
                    startActivity(pointsIntent);
                }
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Sends the app, device and scale version logs. The reply arrives in MessageHandler under
     * getAppInfoNew.
     */
    private void requestAppInfo(String appLog, String versionLog, String scaleLog) {
        Log.d("sam", "NO need upgrade =true  BuildConfig.FLAVOR_company =acme");
        JSONObject obj = new JSONObject();
        try {
            obj.put("appLog", appLog);
            obj.put("versionLog", versionLog);
            obj.put("scaleLog", scaleLog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("收到janedoe", obj.toString());
        new HessianTask().execute(obj.toString(), "getAppInfoNew");
    }


    /**
     * Passes upgradeInfo and the page code as UPGRADE_TYPE. startActivity sits in finally so About
     * still opens without extras if bundling them throws.
     */
    private void openAbout(int switchToPage ) {

        Intent intent = new Intent(MainActivity.this, SetsAboutActivity.class);
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UpgradeInfoEntity", upgradeInfo);
            bundle.putInt("UPGRADE_TYPE", switchToPage);
            intent.putExtras(bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            startActivity(intent);
        }
    }

    private void initSportTabs() {
        gpsFragment = (GpsSportFragment) getSupportFragmentManager().findFragmentByTag("gps");
        devFragment = (DevSportFragment) getSupportFragmentManager().findFragmentByTag("dev");

        // Both fragments are recreated and added when either lookup returns null. The tags gps and
        // dev must match the lookups in onClick and shareScreenshot.
        if (null == gpsFragment || null == devFragment) {
            gpsFragment = new GpsSportFragment();
            devFragment = new DevSportFragment();

            getSupportFragmentManager().beginTransaction().
                    add(R.id.fl_real_content, gpsFragment, "gps").
                    add(R.id.fl_real_content, devFragment, "dev").
                    commit();
        }

        final View gpsTab = ViewUtils.findView(this, R.id.gps_sport_tab);
        final View devTab = ViewUtils.findView(this, R.id.dev_sport_tab);

        // Switches the title and right-button icon and sets isGpsTab, which onClick uses to choose
        // analysis or share. It shows the map controls for GPS and hides them for the device tab.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int resId;
                Fragment showFragment;
                Fragment hideFragment;
                View showTab;
                View hideTab;

                if (v == gpsTab) {
                    resId = R.string.gps_sport;
                    showFragment = gpsFragment;
                    hideFragment = devFragment;

                    showTab = gpsTab;
                    hideTab = devTab;

                    isGpsTab = true;
                    rightButton.setImageDrawable(getResources().getDrawable(R.drawable.analysis_ico));

                    if(dragLayout!=null){
                        dragLayout.showView(R.id.map_layout);
                        dragLayout.showView(R.id.control_start_layout);
                        dragLayout.showView(R.id.pause_stop_layout);
                    }
                }
                else {
                    resId = R.string.dev_sport;
                    showFragment = devFragment;
                    hideFragment = gpsFragment;

                    showTab = devTab;
                    hideTab = gpsTab;

                    isGpsTab = false;
                    rightButton.setImageDrawable(getResources().getDrawable(R.drawable.ico_share));

                    if(dragLayout!=null){
                        dragLayout.hideView(R.id.map_layout);
                        dragLayout.hideView(R.id.control_start_layout);
                        dragLayout.hideView(R.id.pause_stop_layout);
                    }
                    refreshPtrLayout();
                }

                titleView2.setText(resId);

                getSupportFragmentManager().beginTransaction().
                        show(showFragment).
                        hide(hideFragment).
                        commit();

                showTab.setSelected(true);
                hideTab.setSelected(false);
            }
        };

        gpsTab.setOnClickListener(listener);
        devTab.setOnClickListener(listener);

        // 1: GPS mode, 2: device mode, 3: weight mode
        if (SettingsStore.getInstance().getMainActivityMode() == 1) {
            listener.onClick(gpsTab);
        } else if (SettingsStore.getInstance().getMainActivityMode() == 2) {
            listener.onClick(devTab);
        } else if (SettingsStore.getInstance().getMainActivityMode() == 3) {
            // Mode 3 only opens the scale screen. No tab listener runs for it, so neither tab is
            // selected; the same holds for any other stored value.
            Intent intent = new Intent(this, ElectronicScaleActivity.class);
            startActivity(intent);
        }
    }

    private void refreshPtrLayout() {
        PtrLayout ptrLayout = (PtrLayout) findViewById(R.id.ptr_layout);
        if (null != ptrLayout) {
            ptrLayout.settleHeader();
        }
    }

    private void initDragLayout() {
        findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
        dragLayout = (DragLayout) findViewById(R.id.dl);
        dragLayout.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragProgress(float progress) {
                ViewCompat.setAlpha(headLayout, 1 - progress);
            }

            @Override
            public void onDragEnd() {
            }
        });

        LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll1.setOnClickListener(this);
        // Unspecified specs let ll1 report its natural height before layout has happened.
        int my = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int mx = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        ll1.measure(mx, my);
        int leftContentHeight = ll1.getMeasuredHeight();

        int winHeight = getWindowManager().getDefaultDisplay().getHeight() - DensityUtils.getStatusBarHeight(this);
        // For example, 800 px of drawer content in 1920 - 60 = 1860 px gives about 0.43, and twice
        // that, 0.86, is passed on.
        float ratio = (float) leftContentHeight / winHeight;

        dragLayout.setXianshibi(ratio * 2);
    }

    private void refreshUserInfo() {
        UserInfo userInfo = App.getInstance().getUserInfo();
        // An empty head URL shows the default picture.
        if (!TextUtils.isEmpty(userInfo.getHeadUrl())) {
            ImageLoaderUtils.displayImage(userInfo.getHeadUrl(), headImage);

        } else {
            headImage.setImageDrawable(getResources().getDrawable(R.drawable.default_head_user));
        }

        userNameView.setText(userInfo.getNickname());
        int points = userInfo.getPoints();

        integralView.setText(" " + points);
        gradeImage.setBackgroundResource(PointsDrawables.getPointsDrawableRes(points));
    }

    private void initViews() {
        rightButton = (ImageButton) findViewById(R.id.ib_right);
        userInfoLayout = (RelativeLayout) findViewById(R.id.to_user_info_Rlayout);
        noticeMessageLayout = (RelativeLayout) findViewById(R.id.rl_notice_message);
        userNameView = (TextView) findViewById(R.id.user_name_tv);
        integralView = (TextView) findViewById(R.id.user_integral_tv);
        timeNumView = (TextView) findViewById(R.id.tv_time_num);
        timeNumLayout = (LinearLayout) findViewById(R.id.ll_time_num);
        gradeImage = (ImageView) findViewById(R.id.user_grade_image);
        aboutLayout = (LinearLayout) findViewById(R.id.LnL_about);
        aboutLayout.setOnClickListener(this);

        headLayout = findViewById(R.id.head_layout);
        titleView2 = (TextView) findViewById(R.id.title);

        headImage = (ImageView) findViewById(R.id.iv_bottom);
        listView = (ListView) findViewById(R.id.lv);
        // itemAdapter is assigned here and refreshBadges uses it, so initViews must run before any
        // badge refresh.
        listView.setAdapter(itemAdapter = new ItemAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch goes by title resource rather than by position, because the optional
                // scale and third-party items shift positions depending on App switches.
                switch (menuItems.get(position).titleResId) {
                    case R.string.item_friend_circle_zhou: {
                        String userId = SettingsStore.getInstance().getUserId();
                        String userPassword = SettingsStore.getInstance().getPassword();
                        // Missing credentials and user id 10000 both lead to login and close the
                        // drawer. Only other users reach the friend circle.
                        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPassword)) {
                            Intent intent = new Intent(MainActivity.this, LoginAcitivty.class);
                            startActivity(intent);
                            dragLayout.close();
                        } else if (userId.equals(App.DEFAULT_USER_ID)) {
                            Intent intent = new Intent(MainActivity.this, LoginAcitivty.class);
                            startActivity(intent);
                            dragLayout.close();
                        } else {
                            Intent intent = new Intent(MainActivity.this, CircleofFriendsActivity.class);
                            startActivity(intent);
                        }

                    }
                    break;

                    case R.string.item_bracelet_zhou: {
                        Intent intent = new Intent(MainActivity.this, WristBandConfiguration.class);
                        startActivity(intent);
                    }
                    break;

                    case R.string.item_alarm_clock_zhou: {
                        Intent intent = new Intent(MainActivity.this, ClockAndSpaceActivity.class);
                        startActivity(intent);
                    }
                    break;

                    case R.string.tizhicheng: {
                        Intent intent = new Intent(MainActivity.this, ElectronicScaleActivity.class);
                        startActivity(intent);
                    }
                    break;

                    case R.string.service:
                        startActivity(new Intent(MainActivity.this, ThridPartyActivity.class));
                        break;

                    case R.string.item_data_analysis: {
                        Intent intent = new Intent(MainActivity.this, AnalysisActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
            }
        });
        noticeMessageView = (TextView) findViewById(R.id.tv_notice_message);
        unreadImage = (ImageView) findViewById(R.id.iv_noread);
        fragmentUnreadImage = (ImageView) findViewById(R.id.iv_fragment_noread);
    }

    private void registerReceivers() {
        //获取注册意图过滤器
        IntentFilter localIntentFilter = new IntentFilter();
        //登录成功广播
        localIntentFilter.addAction("ACTION_LOGIN_MESSAGE");
        localIntentFilter.addAction("ACTION_MESSAGE_COME_REFRESH_INTERFACE");
        localIntentFilter.addAction("ACTION_OBTAIN_DEVINFO_SUCCESS");
        localIntentFilter.addAction("ACTION_MODIFY_PASSWORD");
        localIntentFilter.addAction("gps_continue_sport");
        localIntentFilter.addAction("ACTION_NETCONNECT_SUCCESS");
        localIntentFilter.addAction("ACTION_DEVICE_VERSION_OLD");
        localIntentFilter.addAction("ACTION_REFRESH_LOGINER");
        localIntentFilter.addAction("ACTION_POINTS_REWARD_NOTIFICATION");

        // The receiver forwards broadcasts to broadcastHandler. It is unregistered in onDestroy, so
        // registration must happen exactly once per instance.
        receiver = new MessageBroadcastReceiver(broadcastHandler);
        //注册广播意图过滤器
        App.registerPrivateReceiver(this, receiver, localIntentFilter);
    }

    int countdown = 5;
    AnimationSet countdownAnimation;

    /**
     * With no argument, shows the current count and decrements it, and each animation end shows
     * the next one. The result is 5, 4, 3, 2, 1, then the count resets to 5 and "GO" is shown. A
     * call with text shows that text once and hides the overlay when its animation ends.
     */
    public void startCountdown(String... str) {
        timeNumLayout.setVisibility(View.VISIBLE);
        // Consumes every touch so views underneath cannot be tapped while the countdown is
        // visible.
        timeNumLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        countdownAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.scale_time);
        if (str.length > 0) {
            timeNumView.setText(str[0]);
        } else {
            timeNumView.setText(countdown + "");
            countdown--;
        }
        countdownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (str.length > 0) {
                    timeNumLayout.setVisibility(View.GONE);
                } else {
                    if (countdown > 0) {
                        startCountdown();
                    } else {
                        countdown = 5;
                        startCountdown("GO");
                    }
                }


            }
        });
        timeNumView.setAnimation(countdownAnimation);

    }

    @Override
    protected Handler createHandler() {
        return new MessageHandler();
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The count is stored, then badges are redrawn. A malformed reply leaves the stored
            // count unchanged.
            if (msg.what == "getMessageCount".hashCode()) {
                Log.d("rd62", "s");
                try {
                    JSONObject jo = new JSONObject(msg.obj.toString());
                    int count = jo.getInt("count");
                    SettingsStore.getInstance().setMessageCount(count);
                    refreshBadges();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == "getAppInfoNew".hashCode()) {
                try {
                    // Cleared first so the entities reflect only this reply. If parsing fails
                    // midway, the list stays partial and hasLoadedAppInfo stays false.
                    upgradeInfo.getUpDateEntities().clear();
                    JSONArray arr = new JSONArray(msg.obj.toString());
                    Log.e("doe", "APP信息:" + arr.toString());
                    for (int i = 0; i < arr.length(); i++) {
                        UpdateEntity entity = new UpdateEntity(arr.getJSONObject(i), 1);
                        upgradeInfo.getUpDateEntities().add(entity);
                        // The type 1 entry carries the app's own version.
                        if (entity.getPlatform() == 1) {
                            upgradeInfo.isNewerThan(entity.getVersion(), upgradeInfo.getNowAppVersion());
                            if (upgradeInfo.isAppNeedUpgrade()) {
                                upgradeInfo.setAppUpdateInfo(entity.getVersionDescrib().replaceAll("#", "\n"));
                                upgradeInfo.setAppUpdateTime(entity.getPublishDate());
                                // Size divided by 1024, rounded to one decimal. For example, 3000
                                // becomes 2.9296…, then 29, then "2.9".
                                upgradeInfo.setAppFileSize(String.valueOf(Math.round(arr.getJSONObject(i).getDouble("size") / 1024 * 10) * 1.0 / 10));
                            }
                        }
                    }

                    syncDeviceInfo();
                    if (upgradeInfo.isAppNeedUpgrade() || upgradeInfo.hasDevUpgrade()) {
                        refreshBadges();
                    }
                    // Set only after a full parse. The ACTION_DEVICE_VERSION_OLD branch uses it to
                    // choose between an in-place refresh and the dialog.
                    hasLoadedAppInfo=true;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == "uploadSharePhotoByte".hashCode()
                    && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

                Log.d("doe", "msg.tostring=" + msg.toString());

                // A null or "500" reply, or one without "http:", shows the timeout toast, and
                // "time_out" shows nothing. Any other reply is shared as the link.
                if (msg.obj != null && !msg.obj.toString().equals("500")) {
                    if (msg.obj.toString().equals("time_out")) {

                    } else if (msg.obj.toString().indexOf("http:") == -1) {
                        Toast.makeText(MainActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                    } else {
                        shareDialog.cancel();
                        Log.i("doe", msg.toString());
                        if (shareText == null || shareText.equals("")) {
                            shareText = getString(R.string.wanka_143);
                        }
                        shareDialog.share(shareText, msg.obj.toString(), sharePhotoPath);
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                }
            }


        }
    }


    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press only shows the hint. A second press
        // within 2000 ms exits.
        if ((now - lastBackPressTime) > 2000) { // 超过两秒才提示

            Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();

        } else {

            // 退出应用，强行终止升级
            upgradeInfo.setAppNeedUpgrade(false);
            upgradeInfo.setNeedToRemindUpgrade(true);

            WeightDao.deleteByUser(1, 0);//删除本地记录
            MonthCountDao monthCountDao = new MonthCountDao();
            DayCountDao dayCountDao = new DayCountDao();
            monthCountDao.deleteByUser(1, 0);
            dayCountDao.deleteByUser(1, 0);

            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                dragLayout.toggle();
                break;

            case R.id.ib_right:
                if (isGpsTab) {
                    // The flag is true when the title text is not the GPS sport string.
                    startActivity(new Intent(this, AnalysisActivity.class).putExtra
                            ("isShowDevOrGps", !titleView2.getText().toString().equals(getString(R
                                    .string.gps_sport))));
                } else {
                    if (!ShareDialog.isExternalStorageMounted()) {
                        Toast.makeText(this, R.string.not_sd_card, Toast.LENGTH_SHORT).show();
                    } else {
                        // Created once, lazily. Its listener is what triggers shareScreenshot.
                        if (shareDialog == null) {
                            shareDialog = new ShareDialog(this);
                            shareDialog.setListener(new ShareDialog.ShareRequestListener() {
                                @Override
                                public void onShareRequested() {
                                    shareScreenshot();
                                }
                            });
                        }
                        shareDialog.show();
                    }
                }
                break;

            case R.id.title:
                if (getResources().getBoolean(R.bool.call_dragon_by_7_click)) {
                    debugClickHelper.tick();
                }
                break;

            case R.id.LnL_about:
                openAbout(43682);
                break;

            case R.id.ll1:
                // Same user id rule as the friend-circle item. Single-top avoids stacking another
                // login screen on top of an existing one.
                if (SettingsStore.getInstance().getUserId().equals(App.DEFAULT_USER_ID)) {
                    Intent intent = new Intent(this, LoginAcitivty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    dragLayout.close();
                } else {
                    startActivity(new Intent(this, UserInfoActivity.class));
                }
                break;
            case 56655665:
                // For this id, a resumed GPS fragment is refreshed and a resumed device fragment
                // saves its screenshot. Fragments that are not resumed are skipped.
                GpsSportFragment gpsFragment = (GpsSportFragment) getSupportFragmentManager().findFragmentByTag("gps");
                if ((null != gpsFragment) && gpsFragment.isResumed()) {
                    gpsFragment.refresh();
                }

                DevSportFragment devFragment = (DevSportFragment) getSupportFragmentManager().findFragmentByTag("dev");
                if (null != devFragment && devFragment.isResumed()) {
                    devFragment.buildShareBitmap();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_main);
        // Integer arithmetic, so a 1080 px width gives 432.
        twoFifthsWidth = getResources().getDisplayMetrics().widthPixels * 2 / 5;
        needShowLoading = false;
        // initViews must run before initSportTabs, because the tab listener fires immediately and
        // uses rightButton and titleView2.
        initDragLayout();
        initViews();
        initSportTabs();

        progressDialog = new LoadingDialog2(MainActivity.this, false,
                getString(R.string.wanka_138), null);

        newVersionImage = (ImageView) findViewById(R.id.iv_hasNewVersion);
        try {
            upgradeInfo.setNowAppVersion(versionUtils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        handleRewardIntent(getIntent());
        if (App.reportUser()) {
            startService(new Intent(this, XmppConnectionService.class));
        }

        // Returns at once without network. ACTION_NETCONNECT_SUCCESS later retries it.
        requestUpdate();

        // Builds logoutDialog before registerReceivers so the version-old broadcast finds it.
        buildLogoutDialog();

        try {
            // When the language differs from the last stored one, the time is resent only if the
            // band is connected, and the sport goal is sent regardless. The new language is then
            // stored, so this runs once per change. An exception before storing means it retries
            // on the next launch.
            if (!Locale.getDefault().getLanguage().equals(SettingsStore.getInstance().getLanguageStr
                    ())) {
                if (BluetoothManager.getInstance(1).isConnected()) {
                    BleManager.getInstance().getCommandSender().sendTimeSync(new TimeInfo());
                }
                BleManager.getInstance().getCommandSender().sendStepGoal(new IntBytes(SettingsStore
                        .getInstance().getSportGoal()));
            }
            SettingsStore.getInstance().setLanguageStr(Locale.getDefault().getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered last, so broadcastHandler callbacks find views, dialogs and the adapter in
        // place.
        registerReceivers();

        // The runtime request exists only from API 23, using request code 0x20.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission
                        .ACCESS_COARSE_LOCATION, Manifest.permission
                        .ACCESS_FINE_LOCATION}, 0x20);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleRewardIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshPtrLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws user info, syncs devices and refreshes badges, then fetches the unread count
        // only while connected.
        refreshUserInfo();
        syncDeviceInfo();
        refreshBadges();
        if (XmppStatus.getInstance().isConnected()) {
            requestMessageCount();
        }

        // The isOrtheLogin flag shows its notice once. It is cleared right after so the notice
        // does not return on the next resume.
        if (SettingsStore.getInstance().getLoginFlag().equals("isOrtheLogin")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.MainActivity_tishi));
            builder.setMessage(getResources().getString(R.string.login_orthe_place));
            builder.setPositiveButton(getResources().getString(R.string.MainActivity_queDing), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            if (builder != null) {
                try {
                    // Failures to show are ignored.
                    builder.show();
                } catch (Exception ex) {
                }
            }
            SettingsStore.getInstance().setLoginFlag("");
        }
    }

    public void buildLogoutDialog() {
        logoutDialog = DialogUtil.createDialog(this, getString(R.string.wanka_131),
                getString(R.string.wanka_139), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new String[]{getString(R.string.wanka_16)}
        );
    }

    /**
     * Captures the device sport view onto a white RGB_565 bitmap, which has no alpha, so
     * transparent areas come out white. It then saves the image and either uploads it or shares it
     * locally.
     */
    public void shareScreenshot() {
        JSONObject obj = new JSONObject();

        progressDialog.show();
        DevSportFragment fragment = (DevSportFragment) getSupportFragmentManager().findFragmentByTag("dev");
        if (null != fragment) {
            View contentLayout = fragment.getView().findViewById(R.id.ptr_content_layout);
            contentLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = contentLayout.getDrawingCache();
            // With no drawing cache, the progress dialog is dismissed and a toast shown instead.
            if (bitmap == null) {
                progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.wanka_140), Toast.LENGTH_SHORT).show();
            } else {
                Bitmap whiteBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(whiteBitmap);
                canvas.drawRGB(255, 255, 255);
                canvas.drawBitmap(bitmap, 0, 0, new Paint());
                contentLayout.setDrawingCacheEnabled(false);
                sharePhotoPath = ImageUtil.saveBitmapAndGetPath(whiteBitmap);
                contentLayout.setDrawingCacheEnabled(false);
                shareText = getString(R.string.wanka_141, fragment.getSportDistance(), fragment
                        .getSleepSumText());
                if (shareText == null || shareText.equals("")) {
                    shareText = getString(R.string.wanka_143);
                }
                // Otherwise the saved file is re-read and sent as PNG bytes. MessageHandler
                // handles the reply under uploadSharePhotoByte and dismisses the progress dialog
                // there.
                if (!App.isShareLocalOnly()) {
                    try {
                        obj.put("type", 5);
                        obj.put("suffix", ".jpg");
                        obj.put("nickname", App.getInstance().getUserInfo().getNickname());
                        obj.put("username", App.getUsername());
                        obj.put("deepSleepLen", fragment.getSleepHours());
                        obj.put("lightSleepLen", fragment.getLightSleepHours());
                        obj.put("goal", fragment.getGoalReached());
                        //================ 通过字节数组传图片
                        Bitmap photoBitmap = BitmapFactory.decodeFile(sharePhotoPath);
                        new HessianTask().execute(obj.toString(), BitmapUtils.toPngBytes(photoBitmap), "uploadSharePhotoByte");
                        photoBitmap.recycle();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // shareDialog is created in onClick before its listener can call this method.
                    shareDialog.share(shareText, "", sharePhotoPath);
                    progressDialog.dismiss();
                    shareDialog.cancel();
                }
            }
        }
    }


    /**
     * Sends empty strings for the device or scale log when that device is not known.
     */
    public void requestUpdate() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        DeviceInfo devK1 = upgradeInfo.findDevEntity("K1");
        DeviceInfo devK1mini = upgradeInfo.findDevEntity("K1MINI");
        if (devK1mini != null) {
            Log.e("jqp--update", devK1mini.toString());
        } else {
            Log.e("jqp--update", "devK1mini=null");
        }
        DeviceInfo devScale = upgradeInfo.findDevEntity("SCALE");

        String version = "";
        String scaleVersion = "";
        if (devScale != null) {
            scaleVersion = devScale.getScaleLog();
        }

        if (devK1mini != null) {
            version = devK1mini.getVersionLog();
            Log.e("jqp--update", version);
        }
        // K1 version takes precedence over K1MINI
        if (devK1 != null) {
            version = devK1.getVersionLog();
        }

        requestAppInfo(App.isNewTcl() ? "newtcl" : "english", version, scaleVersion);
    }

    /**
     * Only delegates. The annotation silences the lint API-level check for this overload.
     */
    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
    }

    ItemAdapter itemAdapter;

    class ItemAdapter extends BaseRecyclerAdapter {
        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createViewHolder(parent, viewType);
        }

        @Override
        public void bindItemView(BaseViewHolder holder, int position) {
            bindMenuItem((ItemViewHolder) holder, position);
        }

        public void bindMenuItem(ItemViewHolder holder, int position) {
            MenuItem menuItem = menuItems.get(position);
            // The dot shows only on the friend-circle item, only while connected, and only when
            // unread type-1 chats plus friend requests are nonzero.
            boolean showNoRead = menuItem.titleResId == R.string.item_friend_circle_zhou && XmppStatus
                    .getInstance().isConnected() && (ChatDao.countUnreadByDestType(1) +
                    UserRelationTable.countUnreadRequests()) != 0;
            holder.noReadImage.setVisibility(showNoRead ? View.VISIBLE : View.GONE);
            holder.titleText.setText(menuItem.titleResId);
            holder.iconImage.setImageResource(menuItem.iconResId);
        }

        public ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(R.layout
                    .item_mianactivity_item, parent, false));
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }
    }

    private static class ItemViewHolder extends BaseViewHolder {
        private final ImageView iconImage;
        private final TextView titleText;
        private final ImageView noReadImage;

        public ItemViewHolder(View itemView) {
            super(itemView);

            iconImage = (ImageView) itemView.findViewById(R.id.imageview);
            titleText = (TextView) itemView.findViewById(R.id.textView1);
            noReadImage = (ImageView) itemView.findViewById(R.id.iv_noread);
        }
    }

    /**
     * The title resource doubles as the item's identity for click dispatch and the friend-circle
     * dot, so two items must never share a title.
     */
    private class MenuItem {
        int titleResId;
        int iconResId;

        public MenuItem(int titleResId, int iconResId) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }
    }

    //获取离线消息数量
    public void requestMessageCount() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", App.getUsername());
            new HessianTask().execute(obj.toString(), "getMessageCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
