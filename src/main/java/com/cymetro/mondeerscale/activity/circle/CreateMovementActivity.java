/*
 * Runs the screen for creating a new activity. The user enters a name and a description, picks a
 * cover photo and a start and end moment, and chooses circles and friends to invite. The start
 * defaults to now rounded up to the next five-minute mark, and the end defaults to three days
 * after the start. Pressing invite first asks the server how many activities the user has and may
 * have. The handler's getActivityCount branch either shows a limit dialog or calls submitActivity,
 * which builds the JSON and sends it through XmppManager. The reply to the creation comes back
 * under the "ACTION_INTENT_CREATE_ACTIVITY" key; it is saved to ActivityDao and its id is returned
 * to the caller with RESULT_OK. A MessageBroadcastReceiver built on mHandler is registered in
 * onResume and unregistered in onPause.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.base.PhotoPicker;
import com.cymetro.common.task.DateFormats;
import com.cymetro.common.dialog.LoadingDialog;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.XmppStatus;
import com.cymetro.mondeerscale.adapter.MemberAdapter;
import com.cymetro.mondeerscale.activity.circle.userinfo.DatePickerFragment;
import com.cymetro.mondeerscale.activity.circle.userinfo.HeightOrWeightPickerFragment;
import com.cymetro.mondeerscale.activity.circle.userinfo.IntegralRulesActivity;
import com.cymetro.mondeerscale.activity.circle.userinfo.WheelPickerDialog;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.ActivityInfo;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.model.NumberRange;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.ActivityDao;
import com.cymetro.mondeerscale.sql.dao.CircleStore;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.util.ToastUtils;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the results of five kinds of picker: photo, member, wheel, date and time. The start and
 * end values live as separate date and time strings, and startPicking records whether the next
 * time-picker result belongs to the start or to the end.
 */
@SuppressWarnings("unused")
public class CreateMovementActivity extends BaseActivity implements View.OnClickListener,
        PhotoPicker.PhotoCallback, MemberPickerFragment.OnMembersPickedListener,
        WheelPickerDialog.WheelPickerCallback, DatePickerFragment.OnDateSelectedListener,
        HeightOrWeightPickerFragment.OnHeightOrWeightSelectedListener {
    private LinearLayout headLayout;
    private LinearLayout addFriendLayout;
    private LinearLayout startTimeLayout;
    private RelativeLayout gridLayout;
    private CircleImageView headImage;
    private GridView friendGrid;
    private GridView circleGrid;
    MessageBroadcastReceiver receiver;
    private Button openCirclesBtn;
    private Button openFriendsBtn;
    private Button addMemberOkBtn;
    private Button inviteBtn;
    /**
     * The three lists back the two grids and the invitation. circleList and friendList are what
     * the adapters show. selectedList mixes CircleInfo and UserInfo objects; submitActivity sorts
     * them by type.
     */
    private ArrayList<CircleInfo> circleList = new ArrayList<CircleInfo>();
    private ArrayList<UserInfo> friendList = new ArrayList<UserInfo>();
    private ArrayList<Object> selectedList = new ArrayList<Object>();
    MemberAdapter friendAdapter;
    MemberAdapter circleAdapter;
    /**
     * Dates are kept as "yyyy-MM-dd" and times as "HH:mm". submitActivity joins each pair with a
     * space and parses it with the pattern "yyyy-MM-dd HH:mm", so any value written here must keep
     * that shape.
     */
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;

    private Button startDateBtn;
    private Button startTimeBtn;
    private Button endDateBtn;
    private Button endTimeBtn;
    private int counter = 0;
    private EditText nameEdit;
    private EditText infoEdit;
    private TextView nameCountTv;
    private TextView infoCountTv;
    private TextView startTimeTv;
    private ImageView lineImage;
    /**
     * The MIN values are checked against the trimmed text when invite is pressed. The MAX values
     * only drive the remaining-character labels in initViews.
     */
    private static final int MIN_MOVEMENT_NAME_LENGTH = 2;
    private static final int MAX_MOVEMENT_NAME_LENGTH = 10;
    private static final int MIN_MOVEMENT_INFO_LENGTH = 2;
    private static final int MAX_MOVEMENT_INFO_LENGTH = 30;
    private String imagePath;
    private boolean imageSet = false;
    /**
     * Comes from the "groupId" intent extra. The matching circle is left out of circleList in
     * onCreate, and this id always heads the groupId field sent in submitActivity.
     */
    private String groupId;
    /**
     * Set by each click that opens a date or time picker. onHeightOrWeightSelected reads it to
     * decide whether the returned time replaces startTime or endTime.
     */
    private boolean startPicking = true;
    NumberRange yearPicker;
    NumberRange monthPicker;
    NumberRange dayPicker;
    NumberRange hourPicker;
    NumberRange minutePicker;
    /**
     * Holds "now" rounded up to a five-minute mark. onWheelPicked compares each wheel pick against
     * it, and it is recomputed every time the start layout is tapped.
     */
    private Calendar calendar;
    /**
     * Shown after the creation request is sent. The handler dismisses it at the start of every
     * message it handles.
     */
    LoadingDialog loadingDialog;

    /**
     * Fills the labels and buttons from startDate, startTime, endDate and endTime, so it must run
     * after onCreate has computed them. Otherwise the views would show "null".
     */
    private void initViews() {
        setTitle(getResources().getString(R.string.create_movement));
        infoCountTv = (TextView) findViewById(R.id.text_activity_info);
        nameCountTv = (TextView) findViewById(R.id.text_activity_name);
        startTimeTv = (TextView) findViewById(R.id.start_time_tv);
        startTimeTv.setText(startDate + " " + startTime);
        startTimeLayout = (LinearLayout) findViewById(R.id.strattimeLayout);
        startTimeLayout.setOnClickListener(this);
        headLayout = (LinearLayout) findViewById(R.id.head_layout);
        headLayout.setOnClickListener(this);
        lineImage = (ImageView) findViewById(R.id.line_imageView);
        addFriendLayout = (LinearLayout) findViewById(R.id.add_circle_add_friend_layout);
        gridLayout = (RelativeLayout) ViewUtils.findView(this,
                R.id.gridview_linearlayout);
        headImage = (CircleImageView) findViewById(R.id.imageView);
        openCirclesBtn = (Button) findViewById(R.id.open_circles_btn);
        openCirclesBtn.setOnClickListener(this);
        addMemberOkBtn = (Button) findViewById(R.id.add_member_ok);
        addMemberOkBtn.setOnClickListener(this);
        openFriendsBtn = (Button) findViewById(R.id.open_friends_btn);
        openFriendsBtn.setOnClickListener(this);
        inviteBtn = (Button) findViewById(R.id.invitation_btn);
        inviteBtn.setOnClickListener(this);

        startDateBtn = (Button) findViewById(R.id.button_1);
        startDateBtn.setOnClickListener(this);
        startDateBtn.setText(startDate);

        startTimeBtn = (Button) findViewById(R.id.button_2);
        startTimeBtn.setOnClickListener(this);
        startTimeBtn.setText(startTime);

        endDateBtn = (Button) findViewById(R.id.button_3);
        endDateBtn.setOnClickListener(this);
        endDateBtn.setText(endDate);

        endTimeBtn = (Button) findViewById(R.id.button_4);
        endTimeBtn.setOnClickListener(this);
        endTimeBtn.setText(endTime);

        nameEdit = (EditText) findViewById(R.id.activity_name_edt);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters are left. For example, seven typed characters give 10
                // - 7 = "3". A text longer than ten characters would give a negative number.
                nameCountTv.setText(""
                        + (MAX_MOVEMENT_NAME_LENGTH - s.toString().length()));
            }
        });
        infoEdit = (EditText) findViewById(R.id.activity_info_edt);
        infoEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                infoCountTv.setText(""
                        + (MAX_MOVEMENT_INFO_LENGTH - s.toString().length()));
            }
        });
        friendGrid = (GridView) findViewById(R.id.gridview_add_friend);
        friendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Removing the item and reinserting it at the same position keeps the grid order
                // while its selection flag flips. A newly selected item goes to the front of
                // selectedList, and a deselected one is removed from it.
                Object object = friendList.get(position);
                friendList.remove(object);
                UserInfo userInfo = (UserInfo) object;
                if (userInfo.isSelected()) {
                    userInfo.setSelected(false);
                    selectedList.remove(object);
                } else {
                    userInfo.setSelected(true);
                    selectedList.add(0, object);
                }

                friendList.add(position, userInfo);
                friendAdapter.notifyDataSetChanged();
            }
        });
        circleGrid = (GridView) findViewById(R.id.gridview_add_circle);
        circleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Toggles selection the same way as the friend grid. Only the item class differs,
                // which submitActivity later uses to put the id in the group list rather than the
                // user list.
                Object object = circleList.get(position);
                circleList.remove(object);
                CircleInfo circleInfo = (CircleInfo) object;
                if (circleInfo.isSelected()) {
                    circleInfo.setSelected(false);
                    selectedList.remove(object);
                } else {
                    circleInfo.setSelected(true);
                    selectedList.add(0, object);
                }

                circleList.add(position, circleInfo);
                circleAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the distance in pixels from the top of lineImage to the bottom of the display. For
     * example, a 1920-pixel display with the line at y = 800 gives 1120. MemberPickerFragment
     * receives this value as its height.
     */
    private int getRemainingScreenHeight() {
        int location[] = new int[2];
        lineImage.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return getWindowManager().getDefaultDisplay().getHeight()
                - y;
    }

    /**
     * Listens only for "ACTION_INTENT_CREATE_ACTIVITY". A new receiver is created on every resume,
     * paired with the unregister call in onPause.
     */
    private void registerCreateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_INTENT_CREATE_ACTIVITY");
        receiver = new MessageBroadcastReceiver(mHandler);
        App.registerPrivateReceiver(this, receiver, filter);
    }

    private void submitActivity() {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm",DateFormats.LOCALE);
    
        Date startMoment;
        try {
            // The end must be strictly later than the start; equal moments are rejected with a
            // toast. If parsing throws, the stack trace is printed and the submission goes ahead.
            startMoment = format.parse(startDate + " " + startTime);
            Date endMoment = format.parse(endDate + " " + endTime);
            Log.d("liu", "startDate=" + startDate + " " + startTime);
            Log.d("liu", "endDate=" + endDate + " " + endTime);
            if (!endMoment.after(startMoment)) {
                ToastHelper.showToast(R.string.end_can_not_beform_start);
                return;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("title", nameEdit.getText().toString());
            obj.put("content", infoEdit.getText().toString());
            // Seconds are appended because the stored times have minute precision only. For
            // example, "09:05" is sent as "09:05:00".
            obj.put("startTime", startDate + " " + startTime
                    + ":00");
            obj.put("endTime", endDate + " " + endTime
                    + ":00");
            obj.put("icon", ".jpg");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // userSendString always begins with the current user's id, followed by ",id" for each
        // selected friend. Each selected circle adds ",id" to groupSendString, which is then
        // appended to groupId. For example, groupId "g1" with circles "c2" and "c3" sends
        // "g1,c2,c3".
        StringBuffer userSendString = new StringBuffer();
        userSendString.append(App.getCurrentUserId());
        StringBuilder groupSendString = new StringBuilder();
        for (int i = 0; i < selectedList.size(); i++) {
            Object object = selectedList.get(i);
            if (object instanceof CircleInfo) {
                CircleInfo circleInfo = (CircleInfo) object;
                groupSendString.append("," + circleInfo.getCircleId());
            } else if (object instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) object;
                userSendString.append("," + userInfo.getUserId());
            }
        }
        try {
            obj.put("groupId", groupId + (groupSendString.toString()));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The creation result does not come back from this call. It arrives later in the handler's
        // "ACTION_INTENT_CREATE_ACTIVITY" branch, which dismisses the loading dialog.
        XmppManager.getInstance().sendCreateActivity(obj.toString(),
                userSendString.toString(), imagePath);
        loadingDialog.show();
        Log.d("liu", "qingqiu le ");

    }

    // 回收软键盘
    private void hideSoftKeyboard() {
        // Uses nameEdit's window token. Every field on this screen shares that window, so the
        // keyboard is hidden whichever field has focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_movement);
        loadingDialog = new LoadingDialog(this);
        groupId = getIntent().getStringExtra("groupId");
        calendar = Calendar.getInstance();
        int min = calendar.get(Calendar.MINUTE);
        // Rounds the minute up to the next multiple of five, and an exact multiple still moves
        // forward. For example, 42 gives (47 / 5) * 5 = 45 and 45 gives 50. 57 gives 60, which the
        // lenient Calendar rolls over to minute 0 of the next hour.
        min = ((min + 5) / 5) * 5;
        calendar.set(Calendar.MINUTE, min);
        startDate = formatTwoDigits(calendar.get(Calendar.YEAR)) + "-"
                + formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-"
                + formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
        startTime = formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + formatTwoDigits(calendar.get(Calendar.MINUTE));
        // Adding three days relies on the Calendar being lenient. For example, day 30 of a 30-day
        // month becomes day 3 of the next month.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) + 3);
        endDate = formatTwoDigits(calendar.get(Calendar.YEAR)) + "-"
                + formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-"
                + formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
        endTime = formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + formatTwoDigits(calendar.get(Calendar.MINUTE));
        // Takes the three days back off, so that calendar again holds the rounded "now" that
        // onWheelPicked uses as its lower bound.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) -3);
        initViews();
        // The circle that is already the target through groupId is filtered out, because
        // submitActivity always adds that id on its own.
        ArrayList<CircleInfo> circleListAll = CircleStore.queryAllCircles(0);
        circleList = new ArrayList<CircleInfo>();
        for(CircleInfo circleInfo:circleListAll){
            if(!circleInfo.getCircleId().equals(groupId)){
                circleList.add(circleInfo);
            }
        }
        friendList = UserRelationTable.getFriendList();
        friendAdapter = new MemberAdapter(this // 获取context对象，一般为当前activity
                , friendList, true);
        circleAdapter = new MemberAdapter(this // 获取context对象，一般为当前activity
                , circleList, true);
        friendGrid.setAdapter(friendAdapter);
        circleGrid.setAdapter(circleAdapter);
        // When XMPP is offline, a dialog is shown that cannot be cancelled by back or an outside
        // touch. Its single button closes the screen, because the creation request could not be
        // sent anyway.
        if (!XmppStatus.getInstance().isOnline()) {
            AlertDialog dialog = DialogUtil.createDialog(this,
                    getString(R.string.wanka_131),
                    getString(R.string.wanka_226),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                finish();
                            }
                        }
                    }, new String[]{getString(R.string.wanka_16)});
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Pads values below 10 with a zero. For example, 7 gives "07" and 12 gives "12". Years are
     * longer and pass through unchanged.
     */
    String formatTwoDigits(int i) {
        return i < 10 ? ("0" + i) : (i + "");
    }

    @Override
    public void onPhotoPicked(File file) {
        // The file path is kept so that submitActivity can pass it to XmppManager with the
        // request. The whole file is decoded into the preview.
        imagePath = file.getPath();
        headImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        imageSet = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_layout:
                hideSoftKeyboard();
                PhotoPicker.show(CreateMovementActivity.this, true);
                break;
            case R.id.strattimeLayout:
                hideSoftKeyboard();
                // Refreshes calendar to the rounded current time, so the lower bound that
                // onWheelPicked checks is up to date. The year wheel spans the current year plus
                // twenty. The day wheel always runs from 1 to 31; a day past the month's end rolls
                // into the next month in onWheelPicked.
                calendar = Calendar.getInstance();
                int minute = calendar.get(Calendar.MINUTE);
                minute = ((minute + 5) / 5) * 5;
                calendar.set(Calendar.MINUTE, minute);
                yearPicker = new NumberRange(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.YEAR) + 20, true,
                        calendar.get(Calendar.YEAR));
                monthPicker = new NumberRange(1, 12, true,
                        (calendar.get(Calendar.MONTH) + 1));
                dayPicker = new NumberRange(1, 31, true,
                        (calendar.get(Calendar.DAY_OF_MONTH)));

                hourPicker = new NumberRange(0, 23, true,
                        (calendar.get(Calendar.HOUR_OF_DAY)));
                Log.d("liu",
                        "calendar.get(Calendar.HOUR_OF_DAY)="
                                + calendar.get(Calendar.HOUR_OF_DAY));
                // The minute read here has already been normalized. A rounding up to 60 reads back
                // as 0, so the initial value stays inside 0 to 55.
                minutePicker = new NumberRange(0, 55, true,
                        (calendar.get(Calendar.MINUTE)), 5);
                WheelPickerDialog.show(CreateMovementActivity.this,
                        0x00000003, yearPicker,
                        monthPicker, dayPicker, hourPicker, minutePicker);
                startPicking = true;
                break;
            case R.id.button_2:
                // Passes the current start time with its colon turned into a dot, as "HH.mm". The
                // picked value comes back through onHeightOrWeightSelected, which uses
                // startPicking to route it to the start.
                HeightOrWeightPickerFragment.showWeightPicker(
                        CreateMovementActivity.this, 0, 25,
                        startTime.replace(":", "."));
                startPicking = true;
                break;
            case R.id.button_3:
                // The chosen end date comes back through onDateSelected. Clearing startPicking
                // here also sends any later time pick to the end until a start control is used
                // again.
                DatePickerFragment.show(CreateMovementActivity.this, endDate,
                        0);
                startPicking = false;
                break;
            case R.id.button_4:

                HeightOrWeightPickerFragment.showWeightPicker(
                        CreateMovementActivity.this, 0, 25,
                        endTime.replace(":", "."));
                startPicking = false;
                break;
            case R.id.add_member_ok:
                addFriendLayout.setVisibility(View.VISIBLE);
                gridLayout.setVisibility(View.GONE);
                break;
            case R.id.open_circles_btn:
                hideSoftKeyboard();
                MemberPickerFragment.show(CreateMovementActivity.this, false,
                        circleList, getRemainingScreenHeight(), 0x0001);
                break;
            case R.id.open_friends_btn:
                hideSoftKeyboard();
                MemberPickerFragment.show(CreateMovementActivity.this, false,
                        friendList, getRemainingScreenHeight(), 0x0002);
                break;
            case R.id.invitation_btn:
                // The lengths are measured after trimming, so a name of "  a  " fails the
                // two-character minimum. Passing both checks does not submit yet; it only requests
                // the activity count.
                if (nameEdit.getText().toString().trim().length() < MIN_MOVEMENT_NAME_LENGTH) {
                    ToastHelper.showToast(R.string.max_lenght_tow_name);
                    break;
                }
                if (infoEdit.getText().toString().trim().length() < MIN_MOVEMENT_INFO_LENGTH) {
                    ToastHelper.showToast(R.string.max_lenght_tow_info);
                    break;
                }
                App.getInstance();
                requestActivityCount(App.getCurrentUserId());
                break;
        }
    }

    /**
     * Sends the user's id under "username" with the method name "getActivityCount". The reply is
     * read by the handler branch matching that name's hash, which decides whether submitActivity
     * runs.
     */
    public void requestActivityCount(String userId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HessianTask().execute(obj.toString(), "getActivityCount");
    }

    @Override
    public void onMembersPicked(ArrayList datas) {

        if (datas.size() >= 1) {
            selectedList = new ArrayList<Object>();
            Log.d("liu", "datas.size()" + datas.size());
            Object object = datas.get(0);
            Log.d("liu", "datas.size()" + datas.size());
            if (object instanceof CircleInfo) {
                circleList = new ArrayList<CircleInfo>();
                // Selected entries move to the front in reverse order, and unselected ones keep
                // their order. For example, selected A then B, with C unselected, gives B, A, C.
                for (int i = 0; i < datas.size(); i++) {
                    CircleInfo circleInfo = (CircleInfo) (datas.get(i));
                    if (circleInfo.isSelected()) {

                        circleList.add(0, circleInfo);
                    } else {

                        circleList.add(circleInfo);
                    }
                }
                Log.d("liu", "circles,size=" + circleList.size());

                // The field and the adapter now share the same new list. This matters because the
                // grid click handler reads circleList by position.
                circleAdapter.setData(circleList);
                circleAdapter.notifyDataSetChanged();
            } else if (object instanceof UserInfo) {
                friendList = new ArrayList<UserInfo>();
                for (int i = 0; i < datas.size(); i++) {
                    UserInfo friend = (UserInfo) (datas.get(i));
                    if (friend.isSelected()) {

                        friendList.add(0, friend);
                    } else {

                        friendList.add(friend);
                    }
                }

                friendAdapter.setData(friendList);
                Log.d("liu", "userInfos.size()" + friendList.size());
                friendAdapter.notifyDataSetChanged();
            }

            // selectedList is rebuilt from the selection flags of both lists, circles first and
            // then friends. This discards the order built up by earlier grid taps.
            for (int i = 0; i < circleList.size(); i++) {
                CircleInfo circleInfo = circleList.get(i);
                if (circleInfo.isSelected()) {
                    selectedList.add(circleInfo);
                    Log.d("liu", "circle=" + circleInfo.getCircleId());
                }
            }
            for (int i = 0; i < friendList.size(); i++) {
                UserInfo userInfo = friendList.get(i);
                if (userInfo.isSelected()) {
                    selectedList.add(userInfo);
                    Log.d("liu", "userInfo=" + userInfo.getUserId());
                }
            }

            Log.d("liu", "userInfos.size()" + friendList.size());
        }
    }

    @Override
    public void onWheelPicked(String[] values) {
        Log.d("liu", values.toString());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Integer.parseInt(values[0]),
                Integer.parseInt(values[1]) - 1, Integer.parseInt(values[2]),
                Integer.parseInt(values[3]), Integer.parseInt(values[4]));
        // A pick earlier than the rounded time computed on the last tap is rejected with a toast,
        // and nothing changes. For example, with calendar at 10:45 a pick of 10:40 is refused.
        if (calendar.after(calendar2)) {
            ToastHelper.showToast(getString(R.string.wanka_229));

        } else {
            startDate = formatTwoDigits(calendar2.get(Calendar.YEAR)) + "-"
                    + formatTwoDigits(calendar2.get(Calendar.MONTH) + 1) + "-"
                    + formatTwoDigits(calendar2.get(Calendar.DAY_OF_MONTH));
            startTime = formatTwoDigits(calendar2.get(Calendar.HOUR_OF_DAY))
                    + ":" + formatTwoDigits(calendar2.get(Calendar.MINUTE));
            // Accepting a start always resets the end to the same time three days later, replacing
            // any end the user chose before.
            calendar2.set(Calendar.DAY_OF_MONTH,
                    calendar2.get(Calendar.DAY_OF_MONTH) + 3);
            endDate = formatTwoDigits(calendar2.get(Calendar.YEAR)) + "-"
                    + formatTwoDigits(calendar2.get(Calendar.MONTH) + 1) + "-"
                    + formatTwoDigits(calendar2.get(Calendar.DAY_OF_MONTH));
            endTime = formatTwoDigits(calendar2.get(Calendar.HOUR_OF_DAY))
                    + ":" + formatTwoDigits(calendar2.get(Calendar.MINUTE));
            startTimeTv.setText(startDate + " " + startTime);
            startDateBtn.setText(startDate);
            startTimeBtn.setText(startTime);
            endDateBtn.setText(endDate);
            endTimeBtn.setText(endTime);
        }
    };

    /**
     * The end date picked from button_3; the date is the part before DatePickerFragment's
     * "dafecdf" marker.
     */
    @Override
    public void onDateSelected(String date) {
        // Takes the text before the marker. If the marker is absent, split returns the whole
        // string, which becomes the end date.
        endDate = date.split("dafecdf")[0];
        endDateBtn.setText(endDate);
    }

    /**
     * A time picked from button_2 (start) or button_4 (end), given as "HH.mm".
     */
    @Override
    public void onHeightOrWeightSelected(String value, int mode) {
        // The dot is escaped because split takes a regex. For example, "9.5" gives "09:05". Only a
        // start time also refreshes the startTimeTv summary.
        String[] parts = value.split("\\.");
        String time = formatTwoDigits(Integer.parseInt(parts[0])) + ":"
                + formatTwoDigits(Integer.parseInt(parts[1]));
        if (startPicking) {
            startTime = time;
            startTimeBtn.setText(startTime);
            startTimeTv.setText(startDate + " " + startTime);
        } else {
            endTime = time;
            endTimeBtn.setText(endTime);
        }
    }

    @Override
    protected Handler createHandler() {
        // Tells replies apart by comparing msg.what with the hashCode of a key string. Each
        // message, whatever its kind, first dismisses the loading dialog.
        return new Handler() {
            @SuppressLint("NewApi")
            public void handleMessage(android.os.Message msg) {
                loadingDialog.dismiss();
                if (msg.what == "ACTION_INTENT_CREATE_ACTIVITY"
                        .hashCode()) {
                    // An empty body, "time_out", "0", "300" or "500" is treated as a failure. A
                    // toast is shown and the screen stays open so the user can retry.
                    if ("".equals(msg.obj.toString())
                            || "time_out".equals(msg.obj.toString())
                            || "0".equals(msg.obj.toString())
                            || "300".equals(msg.obj.toString())
                            || "500".equals(msg.obj.toString())) {
                        ToastUtils.showToast(CreateMovementActivity.this,
                                R.string.wanka_227, Toast.LENGTH_SHORT);
                        return;
                    }
                    ToastHelper.showToast(R.string.activity_create_succeed);
                    Log.d("liu", msg.toString());
                    try {
                        // Any other body is parsed as the created activity. It is stored locally
                        // with status 1, and its id is returned to the caller. finish still runs
                        // if the parse fails, and then no result has been set.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        ActivityInfo createdActivity = new ActivityInfo(jsonObject);
                        createdActivity.setStatus(1);
                        ActivityDao.save(createdActivity);
                        CreateMovementActivity.this.setResult(RESULT_OK,
                                new Intent().putExtra("id", createdActivity.getId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                } else if (msg.what == "getActivityCount".hashCode()) {
                    if ("".equals(msg.obj.toString())
                            || "time_out".equals(msg.obj.toString())
                            || "0".equals(msg.obj.toString())
                            || "300".equals(msg.obj.toString())
                            || "500".equals(msg.obj.toString())) {
                        ToastUtils.showToast(CreateMovementActivity.this,
                                R.string.wanka_227, Toast.LENGTH_SHORT);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Both counts start at -1. If either key is missing, the method returns
                        // without submitting or showing anything.
                        int allActivity = -1;
                        int haveActivity = -1;
                        if (jsonObject.has("allActivity")) {
                            allActivity = jsonObject.getInt("allActivity");
                        }
                        if (jsonObject.has("haveActivity")) {
                            haveActivity = jsonObject.getInt("haveActivity");
                        }
                        if (allActivity == -1 || haveActivity == -1) {
                            return;
                        }
                        // Reaching the limit blocks creation. For example, 5 used of 5 shows the
                        // dialog with both counts, while 4 of 5 goes on to submitActivity.
                        if (haveActivity >= allActivity) {
                            DialogUtil.createDialog(
                                    CreateMovementActivity.this,
                                    getString(R.string.wanka_131),
                                    String.format(
                                            getString(R.string.wanka_228,
                                                    "%d/%d"), haveActivity,
                                            allActivity), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            // Only the positive button acts; it opens
                                            // IntegralRulesActivity.
                                            if (which == Dialog.BUTTON_POSITIVE) {
                                                Intent intent = new Intent(
                                                        CreateMovementActivity.this,
                                                        IntegralRulesActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    }, new String[]{getString(R.string.wanka_221),
                                    getString(R.string.wanka_70)}).show();

                        } else if (haveActivity < allActivity) {
                            submitActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            };
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so that broadcasts are only handled while the
        // screen is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume. This is why onPause must remove the
        // previous one.
        registerCreateReceiver();
    }
}
