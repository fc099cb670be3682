/*
 * Shows a group's activities, or a friend's, in two tabs: ongoing (which also carries upcoming)
 * and ended. loadActivities asks the remote service for one page of one tab through HessianTask.
 * The handler built in createHandler reads the reply, which it matches by the hash code of the
 * method name. It saves the page through ActivityDao, records the ids in activityIds, then
 * refreshLists reloads every known id from the database and sorts it into upcoming, ongoing or
 * ended by comparing its times with the server time. Each list is then pushed to its tab fragment
 * through DataCallback. The refresh broadcasts reach the same handler while the screen is resumed.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.ActivityInfo;
import com.cymetro.mondeerscale.sql.dao.ActivityDao;
import com.cymetro.mondeerscale.util.DataCallback;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 * 
 */
public class MovementListActivity extends BaseSupportActivity implements
		View.OnClickListener {
	/**
	 * 当前显示的选项卡ID
	 */
	private String currentTab = "A";
	/**
	 * Taken from the "groupid" extra and sent as "groupId" both in every request and to the create
	 * screen; it is null if the extra is missing.
	 */
	private String groupid = "";
	/**
	 * These tab tags are also the fragment tags that refreshOngoingFragment and refreshEndFragment
	 * look up with findFragmentByTag.
	 */
	private String ongoingTag = "ongoing";
	private String endedTag = "end";
	/**
	 * Next page number to request for each tab. It moves only when a reply arrives, to the reply's
	 * pageNum plus one.
	 */
	private int ongoingPageNum = 1;
	private int endPageNum = 1;
	private int pageRow = 10;
	/**
	 * Size of the last page received for each tab. Both start equal to pageRow, so isLastPageShort
	 * returns false until a reply comes in.
	 */
	private int ongoingCount = 10;
	private int endCount = 10;
	// 好友ID
	private String User_id = "";
	/**
	 * The systemTime of the last reply. refreshLists uses it as "now" in place of the device
	 * clock.
	 */
	private String systime = "";
	
	/**
	 * 从服务器加载的所有的活动Id
	 */
	private List<String> activityIds = new ArrayList<String>();
	
	private TextView onGoingText;
	private TextView endText;
	
	/**
	 * Filled by refreshLists and handed to the fragments as the same list objects, so later clears
	 * and adds change what the fragments hold.
	 */
	public ArrayList<ActivityInfo> endedActivities = new ArrayList<ActivityInfo>();
	public ArrayList<ActivityInfo> upcomingActivities = new ArrayList<ActivityInfo>();
	public ArrayList<ActivityInfo> ongoingActivities = new ArrayList<ActivityInfo>();
	
	/**
	 * A null fragment, meaning the tab host has not created that tab yet, is skipped. Any fragment
	 * that is found must implement DataCallback, or the cast throws.
	 */
	private void notifyFragment(Fragment fragment, int what, Object... arg){
		if(fragment != null) {
			((DataCallback) fragment).onDataResult(what, arg);
		}
	}
	
	/**
	 * 向activityIds中添加没有记录过的Id
	 * @param acitivityInfos
	 */
	private void addActivityIds(List<ActivityInfo> acitivityInfos) {
		// The linear contains check keeps each id once, in the order it first arrived, which is
		// the order refreshLists walks.
		for (ActivityInfo ai : acitivityInfos) {
			if(!activityIds.contains(ai.getId())) {
				activityIds.add(ai.getId());
			}
		}
	}

	private void initActionBar() {
		setTitleText(getResources().getString(R.string.movement));
		// The add button is shown only when viewing your own activities; its image is set either
		// way.
		if (isSelfView())
			showRightImageButton();
		setRightImageBtnBg(R.drawable.add);
	}


	/**
	 * 刷新界面的广播接收器
	 */
	private MessageBroadcastReceiver movementReceiver;
	
	/**
	 * 注册必要的监听器
	 */
	private void registerRefreshReceiver() {
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("ACTION_REFRESH_INTERFACE");
		refreshFilter
				.addAction("ACTION_MESSAGE_COME_REFRESH_INTERFACE");
		
		// The receiver forwards both actions to the handler, which matches them by the hash code
		// of the action string.
		App.registerPrivateReceiver(this, movementReceiver, refreshFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movement_list);
		// The receiver has to exist before onResume registers it.
		movementReceiver = new MessageBroadcastReceiver(handler);
		groupid = getIntent().getStringExtra("groupid");
		User_id = getIntent().getStringExtra("User_id");
		initTabs();
		initActionBar();
		// Requests the first page of both tabs on creation, ongoing (1) first and then ended (0).
		loadActivities(1);
		loadActivities(0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts are handled only while the screen
		// is in front.
		unregisterReceiver(movementReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the lists from the database for the ids already known before any new reply
		// arrives.
		refreshLists();
		registerRefreshReceiver();
		Log.d("liu","movement_acticity_onResume");
		
	}

	private void initTabs() {
		FragmentTabHost tabHost = (FragmentTabHost) ViewUtils.findView(this, android.R.id.tabhost);
		tabHost.setup(MovementListActivity.this, getSupportFragmentManager(), R.id.fl_real_content);
		View ongoingTabView = getLayoutInflater().inflate(R.layout.circle_tab, null);
		onGoingText = (TextView) ongoingTabView.findViewById(R.id.textView1);
		onGoingText.setText(R.string.movement_ongoing);
		View endTabView = getLayoutInflater().inflate(R.layout.circle_tab, null);
		endText = (TextView) endTabView.findViewById(R.id.textView1);
		endText.setText(R.string.movement_end);
		

		tabHost.addTab(tabHost
				.newTabSpec(ongoingTag).setIndicator(ongoingTabView),
				com.cymetro.mondeerscale.activity.circle.OngoingActivitiesFragment.class,null);
		tabHost.addTab(tabHost
				.newTabSpec(endedTag).setIndicator(endTabView),
				com.cymetro.mondeerscale.activity.circle.EndActivityListFragment.class,null);
		tabHost.getTabWidget().setDividerDrawable(
				getResources().getDrawable(R.drawable.line_01));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Records the tag of the selected tab; both branches below are empty.
				currentTab = tabId;
				if (ongoingTag.equals(tabId)) {
				} else if (endedTag.equals(tabId)) {
				}
			}
		});

	}


	/**
	 * Type 0 checks the ended tab and type 1 the ongoing tab. It shows a toast and returns true
	 * when the last page came back short; for example, 7 items with pageRow 10 returns true. Any
	 * other type returns false.
	 */
	public boolean isLastPageShort(int type) {
		if (type == 0) {
			if (endCount < pageRow) {
				ToastHelper.showToast(getString(R.string.wanka_245));
				return true;
			}
		} else if (type == 1) {
			if (ongoingCount < pageRow) {
				ToastHelper.showToast(getString(R.string.wanka_245));
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onRightImageBtnClick() {
		Intent intent = new Intent(this, CreateMovementActivity.class);
		intent.putExtra("groupId", groupid);
		startActivityForResult(intent, 10123); // FragmentActivity takes 16-bit request codes only
	}

	/**
	 * isend 0 asks for ended activities with endPageNum, and any other value asks for ongoing ones
	 * with ongoingPageNum. The page number does not move here, so two calls made before a reply
	 * ask for the same page.
	 */
	public void loadActivities(int isend) {
		JSONObject searchjo = new JSONObject();
		try {
			searchjo.put("groupId", groupid);
			searchjo.put("pageRow", pageRow);
			searchjo.put("updateTime", "");
			searchjo.put("username", App.getCurrentUserId());
			if (isend == 0) {
				searchjo.put("isend", isend);
				searchjo.put("pageNum", endPageNum);
			} else {
				searchjo.put("isend", isend);
				searchjo.put("pageNum", ongoingPageNum);
			}
			Log.d("liu", "json=" + searchjo.toString());
			// Your own view calls getActivityByGroupId; a friend's view adds friendname and calls
			// getFriendActivity.
			if (isSelfView()) {
				new HessianTask().execute(searchjo.toString(),
						"getActivityByGroupId");
			} else {
				searchjo.put("friendname", User_id);
				new HessianTask().execute(searchjo.toString(),
						"getFriendActivity");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d("liu","msg="+msg.toString());
				try {
					// A message whose obj equals that string only pushes the current lists to both
					// fragments again.
					if (getString(R.string.wanka_244).equals(msg.obj)) {
						refreshEndFragment();
						refreshOngoingFragment();
					} else if (msg.what == "getActivityByGroupId".hashCode()
							|| msg.what == "getFriendActivity".hashCode()) {

						if (msg.what == "getActivityByGroupId".hashCode()) {
						}
						// The reply has to carry "activity", "systemTime", "isend" and "pageNum".
						// A missing key throws a JSONException, which the catch below handles.
						JSONObject obj = new JSONObject(msg.obj.toString());
						JSONArray jas = obj.getJSONArray("activity");
						
						systime = obj.getString("systemTime");

						Log.d("liu", jas.length() + "chang0");
						ArrayList<ActivityInfo> pageActivities = new ArrayList<ActivityInfo>();
						for (int i = 0; i < jas.length(); i++) {
							JSONObject ja = jas.getJSONObject(i);
							ActivityInfo info = new ActivityInfo(ja);
							pageActivities.add(info);
						}

						// The isend value sent back by the server, not the one requested, decides
						// which tab the page belongs to: "0" means ended, anything else means
						// ongoing.
						if (obj.get("isend").toString().equals("0")) {
							// For example, a reply with pageNum "2" makes the next ended request
							// ask for page 3.
							endPageNum = Integer.parseInt(obj
									.getString("pageNum")) + 1;
							endCount = jas.length();
							ActivityDao.saveAll(pageActivities);
							addActivityIds(pageActivities);
							// Reclassifies every known id, not just this page, because the time
							// boundaries may have moved.
							refreshLists();
							refreshEndFragment();
						} else {
							ongoingPageNum = Integer.parseInt(obj
									.getString("pageNum")) + 1;
							ongoingCount = jas.length();
							ActivityDao.saveAll(pageActivities);
							addActivityIds(pageActivities);
							refreshLists();
							refreshOngoingFragment();
						}

					}
					else if (msg.what == "ACTION_REFRESH_INTERFACE".hashCode()) {
						refreshLists();
						refreshEndFragment();
						refreshOngoingFragment();
						
					} else if (msg.what == "ACTION_MESSAGE_COME_REFRESH_INTERFACE"
							.hashCode()) {
						refreshLists();
						refreshEndFragment();
						refreshOngoingFragment();
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}

	/**
	 * Sends what=1 with the ongoing list first and the upcoming list second.
	 */
	private void refreshOngoingFragment() {
		notifyFragment(getSupportFragmentManager().findFragmentByTag(ongoingTag),
				1, ongoingActivities, upcomingActivities);
		
	}
	
	private void refreshEndFragment() {
		notifyFragment(getSupportFragmentManager().findFragmentByTag(endedTag),
				1, endedActivities);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new id is added to the end; the refreshLists in onResume, which runs after returning
		// from the create screen, will include it.
		if (resultCode == RESULT_OK && requestCode == 10123) {
			activityIds.add(data.getStringExtra("id"));
		}
	}

	@Override
	public void onClick(View v) {

	}

	public ArrayList<ActivityInfo> getEndedActivities() {
		return endedActivities;
	}

	public ArrayList<ActivityInfo> getUpcomingActivities() {
		return upcomingActivities;
	}

	public ArrayList<ActivityInfo> getOngoingActivities() {
		return ongoingActivities;
	}

	public boolean isSelfView() {
		// With no friend id, or only whitespace, the screen shows your own activities.
		return User_id == null || User_id.trim().equals("");
	}

	/**
	 * Scratch list that is cleared and refilled by each refreshLists call.
	 */
	private List<ActivityInfo> loadedActivities = new ArrayList<ActivityInfo>();
	public void refreshLists() {
		loadedActivities.clear();
		// When the viewed user is the current user, findManagerByUid is used and null results are
		// dropped. Otherwise findByUid results, nulls included, are added and then skipped in the
		// loop below.
		if (App.getCurrentUserId().equals(User_id)) {
			for (String activityId : activityIds) {
				ActivityInfo ai = ActivityDao
						.findManagerByUid(activityId);
				if (ai != null) {
					loadedActivities.add(ai);
				}
			}
		} else {
			for (String activityId : activityIds) {
				ActivityInfo ai = ActivityDao
						.findByUid(activityId);
				loadedActivities.add(ai);
				
			}
		}
		upcomingActivities.clear();
		endedActivities.clear();
		ongoingActivities.clear();
		
		// Falls back to the device clock until a reply has supplied systemTime.
		Date curDatetime = new Date();
		if(!TextUtils.isEmpty(systime)) {
			curDatetime = DateTimeUtils.parseDateTime(systime);
		}
		for (ActivityInfo ai : loadedActivities) {
			Logger.wBug("加载的活动：",ai);
			if (ai != null) {
				Date endDate = DateTimeUtils.parseDateTime(ai.getEndTime());
				// A start after now means upcoming; otherwise an end before now means ended;
				// anything else is ongoing, boundaries included. With now at 12:00, a 13:00 start
				// is upcoming, 10:00–11:00 is ended, and 10:00–12:00 is ongoing.
				if (DateTimeUtils.parseDateTime(ai.getStartTime()).after(
						curDatetime)) {
					upcomingActivities.add(ai);
				} else if (endDate.before(curDatetime)) {
					endedActivities.add(ai);
				} else {
					ongoingActivities.add(ai);
				}
			}

		}
		
	}
}
