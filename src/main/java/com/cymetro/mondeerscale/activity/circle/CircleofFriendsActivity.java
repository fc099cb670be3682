/*
 * Hosts four tabs (my circles, hot circles, friends and hot activities) and keeps the lists that
 * their fragments display. Friends and my circles are first loaded from local storage on a
 * background thread, which then posts message 1001. The handler then refreshes the fragments and
 * sends three remote requests through HessianTask. The handler recognises each reply by a `what`
 * equal to the hashCode of the method name given to HessianTask. It merges the reply into the
 * shared lists and pushes the result to the matching fragment through DataCallback.onDataResult.
 * Codes 0 to 3 carry data and code 4 reports a timeout. The broadcast receiver is registered in
 * onResume and unregistered in onPause, and the XMPP service is bound in onCreate and unbound in
 * onDestroy.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppConnectionService;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.ActivityInfo;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.model.CircleItem;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.CircleStore;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.util.CollectionUtils;
import com.cymetro.mondeerscale.util.DataCallback;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.SearchView;
import com.cymetro.mondeerscale.view.ViewLayoutHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面:好友圈，新好友，热门圈,热门活动
 */
public class CircleofFriendsActivity extends BaseSupportActivity implements
		SearchView.OnSearchListener {

	private TabWidget tabWidget;
	private LinearLayout contentLayout;
	private TextView friendListTab, myCircleTab, hotCircleTab, hotActivityTab;
	private XmppConnectionService xmppService;
	/**
	 * Starts as "circle" because that tag is the first tab added. It is kept in step with the tab
	 * host by onTabChanged and read by onRightImageBtnClick.
	 */
	private String currentTab = "circle";
	private MessageBroadcastReceiver messageReceiver;
	private SearchView searchView;
	/**
	 * These lists are shared with the fragments through the getters below, and the handler appends
	 * to or replaces entries in them in place.
	 */
	ArrayList<UserInfo> friends = new ArrayList<UserInfo>();
	ArrayList<CircleInfo> myCircles = new ArrayList<CircleInfo>();
	ArrayList<CircleInfo> hotCircles = new ArrayList<CircleInfo>();
	ArrayList<CircleInfo> searchResults = new ArrayList<CircleInfo>();
	ArrayList<ActivityInfo> hotActivities = new ArrayList<ActivityInfo>();

	/**
	 * Paging counters start at 1 and advance only when a reply brings at least one item. An empty
	 * page therefore leaves the counter unchanged, and the next request asks for the same page
	 * again.
	 */
	int hotCirclePage = 1;
	int searchPage = 1;
	int hotActivityPage = 1;

	/**
	 * Counts onStart calls so that the first start skips reloading, since onCreate already loads
	 * local data asynchronously.
	 */
	private int startCount = 0;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cached service is later used by the handler's 502401 case, which reads its state
			// only after this connection has run.
			CircleofFriendsActivity.this.xmppService = ((XmppConnectionService.LocalBinder) service)
					.getService();
			showErrorTip(xmppService.getConnectionState());
		}
	};

	/**
	 * A new receiver is built on every call. Each call is paired with the unregisterReceiver in
	 * onPause, so the two must stay in onResume and onPause.
	 */
	private void registerMessageReceiver() {

		messageReceiver = new MessageBroadcastReceiver(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REFRESH_INTERFACE");
		filter.addAction("ACTION_INTENT_GET_NEW_MSG");
		filter.addAction("ACTION_LOGIN_MESSAGE");
		App.registerPrivateReceiver(this, messageReceiver, filter);
	}

	private void initTitle() {
		setTitleText(getResources().getString(
				R.string.item_friend_circle));
		contentLayout = (LinearLayout) ViewUtils.findView(this, R.id.linear_layout);
	}

	private void initTabs() {
		// The tab tags "circle", "hot_circle", "friends" and "hot_activity" double as fragment
		// tags for findFragmentByTag and as currentTab values. Renaming one means changing every
		// lookup.
		final FragmentTabHost tabHost = (FragmentTabHost) ViewUtils.findView(this, android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.fl_real_content);
		tabWidget = tabHost.getTabWidget();

		View friendsListView = getLayoutInflater().inflate(
				R.layout.circle_tab, null);
		friendListTab = (TextView) friendsListView
				.findViewById(R.id.textView1);
		friendListTab.setText(R.string.friend_list);
		View myCircleView = getLayoutInflater()
				.inflate(R.layout.circle_tab, null);
		myCircleTab = (TextView) myCircleView.findViewById(R.id.textView1);
		myCircleTab.setText(R.string.my_circle);
		View hotCircleView = getLayoutInflater().inflate(
				R.layout.circle_tab, null);
		hotCircleTab = (TextView) hotCircleView.findViewById(R.id.textView1);
		hotCircleTab.setText(R.string.hot_circle);
		View hotActivityView = getLayoutInflater().inflate(
				R.layout.circle_tab, null);
		hotActivityTab = (TextView) hotActivityView
				.findViewById(R.id.textView1);
		hotActivityTab.setText(R.string.hot_ancticity);

		tabHost.addTab(
				tabHost.newTabSpec("circle").setIndicator(myCircleView),
				MyCircleFragment.class, null);
		tabHost.addTab(
				tabHost.newTabSpec("hot_circle").setIndicator(hotCircleView),
				HotCircleFragment.class, null);
		tabHost.addTab(
				tabHost.newTabSpec("friends").setIndicator(friendsListView),
				FriendListFragment.class, null);
		tabHost.addTab(
				tabHost.newTabSpec("hot_activity").setIndicator(hotActivityView),
				HotActivityFragment.class, null);
		tabHost.getTabWidget()
				.setDividerDrawable(
						getResources().getDrawable(R.drawable.line_01));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Only the friends and circle tabs re-request data when selected. The hot tabs
				// keep whatever pages they have already loaded.
				currentTab = tabId;
				Logger.printAlways("切换到:", currentTab);
				// Loading is shown for the friends and circle tabs while their data are fetched
				// again (the reply ends it), and hidden for the two hot tabs.
				if ("friends".equals(tabId) || "circle".equals(tabId)) {
					showLoading();
					requestLoginInfo();
				} else if ("hot_circle".equals(tabId)) {
					dismisLoading();
				} else if ("hot_activity".equals(tabId)) {
					dismisLoading();
				}
			}
		});

	}

	// 通知对应的Fragment更新数据
	private void notifyFragment(Fragment f, int what, Object... objects) {
		if (f != null) {
			((DataCallback) f).onDataResult(what, objects);
		}
	}

	private void adjustContentPadding(View view, boolean isAnim) {
		final ViewLayoutHelper vs = new ViewLayoutHelper(contentLayout);
		if (isAnim) {
			// ObjectAnimator drives ViewLayoutHelper through setPaddingTop(int), so renaming that
			// setter breaks the animation. The padding is the content height minus the search view
			// height, for example 1200 - 150 = 1050.
			ObjectAnimator
					.ofInt(vs, "PaddingTop", contentLayout.getHeight() - view.getHeight())
					.setDuration(500).start();
		} else {
			vs.setPaddingTop(contentLayout.getHeight() - view.getHeight());
		}
	}

	/**
	 * Returns the content to zero top padding, animated over 500 ms or set at once.
	 */
	private void resetContentPadding(boolean isAnim) {
		if (isAnim) {
			final ViewLayoutHelper vs = new ViewLayoutHelper(contentLayout);
			ObjectAnimator.ofInt(vs, "PaddingTop", 0).setDuration(500).start();
		} else {
			new ViewLayoutHelper(contentLayout).setPaddingTop(0);
		}
	}

	/**
	 * Maps connection states 0, 1 and 2 to title strings. Any other code leaves the title
	 * unchanged.
	 */
	private void showErrorTip(int code) {
		switch (code) {
		case 0:

			setTitleText(this.getString(R.string.wanka_212));
			break;
		case 1:

			setTitleText(this.getString(R.string.wanka_211));
			break;
		case 2:

			setTitleText(this.getString(R.string.wanka_210));
			break;
		default:
			break;
		}
	}


	public ArrayList<CircleInfo> getSearchResults() {
		return searchResults;
	}

	public ArrayList<ActivityInfo> getHotActivities() {
		return hotActivities;
	}

	@Override
	public void onSearchClosed(SearchView view) {
		searchView = null;
		resetContentPadding(false);
	}

	@Override
	public void onSearchResults(List results, String query) {

	}

	@Override
	public void onSearchOpened(SearchView view) {
		searchView = view;
		adjustContentPadding(view, false);
	}

	/**
	 * Requests page `searchPage` with 15 rows. The reply is appended to searchResults, which is
	 * never cleared here.
	 */
	public void searchGroup(String condition) {
		JSONObject req = new JSONObject();
		try {
			req.put("condition", condition);
			req.put("pageNum", searchPage);
			req.put("pageRow", 15);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HessianTask().execute(req.toString(), "serachGroup");
	}

	@Override
	public void onQueryChanged(String query) {
	}

	@Override
	protected void onTitleClick() {

	}

	/**
	 * These setters let callers restart paging, for example back to 1, before the next request.
	 */
	public void setHotCirclePage(int hotCirclePage) {
		this.hotCirclePage = hotCirclePage;
	}

	/**
	 * Only the friends and circle tabs open another screen. The hot tabs do nothing beyond the
	 * base behaviour.
	 */
	@Override
	protected void onRightImageBtnClick() {
		super.onRightImageBtnClick();
		if ("friends".equals(currentTab)) {
			startActivity(new Intent(this, InviteFriendsActivity.class));
		} else if ("circle".equals(currentTab)) {
			startActivity(new Intent(this, CreateCircleForTypeActivity.class));
		}
	}

	public void setSearchPage(int searchPage) {
		this.searchPage = searchPage;
	}

	public void setHotActivityPage(int hotActivityPage) {
		this.hotActivityPage = hotActivityPage;
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Logger.printAlways("msg.what", msg.what);
				// The status switch runs first and is independent of the if-chain below, so every
				// message passes through both.
				switch (msg.what) {
				case 0:
					showErrorTip(2);
					break;
				case -47:
				case 401:
				case 502:
					showErrorTip(0);
					break;
				// This case refreshes the title from the live service state, and only after
				// onServiceConnected has stored the service.
				case 502401:
					if (xmppService != null)
						showErrorTip(xmppService.getConnectionState());
					break;
				case -3:
					showErrorTip(1);
					break;
				default:
					break;
				}
				// Message 1001 comes from loadLocalDataAsync once the local lists are filled.
				// Showing local data first and then requesting all three remote sources keeps the
				// order "storage, then network".
				if (msg.what == 1001) {
					// 加载从本地存储中获取的数据,显示到界面
					try {
						notifyFragment(getSupportFragmentManager().findFragmentByTag("circle"), 0);
						notifyFragment(getSupportFragmentManager().findFragmentByTag("friends"), 0);
						requestLoginInfo();
						requestHotActivities();
						requestHotCircles();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == ("getLoginInfo".hashCode())) {
					try {
						// A reply of "time_out" sends code 4 to both fragments and stops, leaving
						// the lists untouched.
						if ("time_out".equals((String) msg.obj)) {
							notifyFragment(getSupportFragmentManager().findFragmentByTag("circle"), 4);
							notifyFragment(getSupportFragmentManager().findFragmentByTag("friends"), 4);
							return;
						}
						JSONObject json = new JSONObject((String) msg.obj);

						// 获取新好友
						JSONArray array = json.getJSONArray("friend");
						Logger.printAlways("friend list", array);
						List<UserInfo> list = UserInfo.fromJsonArray(array, 0);
						// An entry equal to the received one, by UserInfo.equals, is removed and
						// the new one appended. This replaces stale data instead of duplicating
						// it, and moves the entry to the end of the list.
						for (UserInfo userInfo : list) {
							if (friends.contains(userInfo))
								friends.remove(userInfo);
							friends.add(userInfo);
						}
						// The whole merged list is persisted, not just the received entries.
						UserRelationTable.saveRelations(friends, new Object[0]);
						// 获取我的圈子
						array = json.getJSONArray("myGroup");
						ArrayList<CircleInfo> receivedGroups = CircleInfo.fromJsonArray(array);
						UserRelationTable.updateMemberRelations(receivedGroups, 4);
						for (CircleInfo group : receivedGroups) {
							if (myCircles.contains(group))
								myCircles.remove(group);
							myCircles.add(group);
						}
						// Saves the merged circle list before notifying, so storage matches what
						// the fragments show.
						CircleStore.saveAllCircles(myCircles);
						// 更新到主页面
						notifyFragment(getSupportFragmentManager().findFragmentByTag("circle"), 0);
						notifyFragment(getSupportFragmentManager().findFragmentByTag("friends"), 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == ("getHotActivity".hashCode())) {
					try {
						if ("time_out".equals((String) msg.obj)) {
							notifyFragment(getSupportFragmentManager().findFragmentByTag("hot_activity"),
									4);
							return;
						}
						// For example, if page 1 returns 15 activities, they are appended and
						// hotActivityPage becomes 2. If it returns none, the page stays at 1.
						JSONArray array = new JSONArray((String) msg.obj);
						ArrayList<ActivityInfo> datas = ActivityInfo.fromJsonArray(array);
						if (datas.size() > 0) {
							hotActivities.addAll(datas);
							hotActivityPage++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This notify sits outside the try, so the fragment gets the current list even
					// when parsing failed.
					notifyFragment(getSupportFragmentManager().findFragmentByTag("hot_activity"),
							3, hotActivities);
				} else if (msg.what == ("getHotGroup".hashCode())) {
					try {
						if ("time_out".equals((String) msg.obj)) {
							notifyFragment(getSupportFragmentManager().findFragmentByTag("hot_circle"),
									4);
							return;
						}
						ArrayList<CircleInfo> datas = CircleInfo
								.fromJsonArray(new JSONArray((String) msg.obj));
						if (datas.size() > 0) {
							hotCircles.addAll(datas);
							hotCirclePage++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notifyFragment(getSupportFragmentManager().findFragmentByTag("hot_circle"),
							1, hotCircles);
				} else if (msg.what == ("serachGroup".hashCode())) {
					try {
						if ("time_out".equals((String) msg.obj)) {
							notifyFragment(getSupportFragmentManager().findFragmentByTag("hot_circle"),
									4);
							return;
						}
						ArrayList<CircleInfo> datas = CircleInfo
								.fromJsonArray(new JSONArray((String) msg.obj));
						if (datas.size() > 0) {
							searchResults.addAll(datas);
							searchPage++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notifyFragment(getSupportFragmentManager().findFragmentByTag("hot_circle"),
							2, searchResults);
				} else if (msg.what == ("ACTION_REFRESH_INTERFACE"
						.hashCode())) {
					// Reloads both lists from storage on the UI thread, replacing the merged
					// in-memory contents.
					loadFriends();
					loadMyCircles();
					refreshTabs();
				} else if (msg.what == "ACTION_INTENT_GET_NEW_MSG"
						.hashCode()) {
					// A new message reloads circles only, but both tabs are still refreshed.
					loadMyCircles();
					refreshTabs();
				}
			}
		};
	}

	@Override
	public void onBackPressed() {

		// Result 1998 is set before anything else, so it holds even when the press only closes an
		// open search view.
		this.setResult(1998);
		try {
			// While search is open, back closes the search (which triggers onSearchClosed) instead
			// of finishing the activity.
			if (searchView != null && searchView.isOpened()) {
				searchView.close();

			} else {
				this.setResult(1998);
				 super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and tabs need the content view, so setContentView must come first. Loading
		// stays visible until a fragment reply or tab change dismisses it.
		setContentView(R.layout.activity_circle_of_friends);
		Log.d("liu", "circleOfFriendsOcreate");
		initTitle();
		initTabs();
		showTimeoutTip = false;
		setRightImageBtnBg(R.drawable.circle_add);
		showRightImageButton();
		showLoading();
		loadLocalDataAsync();

		Intent intent = new Intent(this, XmppConnectionService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(serviceConnection);
	}

	/**
	 * Matches the registration in onResume. Moving either one breaks the pairing and the receiver
	 * is unregistered twice or leaked.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 检查是否有变更的项目，更新UI
		CircleItem selected = App.getInstance().getChangedCircleItem();
		if (selected != null) {
			if (selected instanceof ActivityInfo) {
				// The fragment is notified only when replaceIfContains reports a match.
				if (CollectionUtils.replaceIfContains(hotActivities,
						(ActivityInfo) selected)) {
					notifyFragment(getSupportFragmentManager().findFragmentByTag("hot_activity"), 3, hotActivities);
				}
			} else if (selected instanceof CircleInfo) {
				if (CollectionUtils.replaceIfContains(hotCircles, (CircleInfo) selected)) {
					notifyFragment(getSupportFragmentManager().findFragmentByTag("hot_circle"), 1, hotCircles);
				}
			}
			App.getInstance().setChangedCircleItem(null);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		registerMessageReceiver();
		Log.d("liu", "circleOfonResume");
	}

	@Override
	protected void onStart() {
		// Post-increment makes the first call compare 0 and skip, and every later start reloads
		// from storage.
		if (startCount++ > 0) {
			loadFriends();
			loadMyCircles();
			refreshTabs();
		}
		super.onStart();
	}

	@Override
	protected boolean isNeedShowLoading() {
		return App.getInstance().consumeFirstRun();
	}


	/**
	 * An empty UserInfo is inserted first, so the list is never empty and stored friends start at
	 * index 1.
	 */
	public void loadFriends() {
		friends.clear();
		friends.add(new UserInfo());
		friends.addAll(UserRelationTable.getFriendList());
	}

	public void loadMyCircles() {
		myCircles.clear();
		myCircles.addAll(CircleStore.queryAllCircles(0));
	}

	public void refreshTabs() {
		this.notifyFragment(getSupportFragmentManager().findFragmentByTag("circle"), 0);
		this.notifyFragment(getSupportFragmentManager().findFragmentByTag("friends"), 0);
	}

	/**
	 * Both lists are filled off the main thread. The 1001 message then moves the follow-up work
	 * onto the handler's thread.
	 */
	public void loadLocalDataAsync() {
		new Thread() {
			@Override
			public void run() {
				loadFriends();
				loadMyCircles();
				handler.sendEmptyMessage(1001);
			}
		}.start();
	}

	/**
	 * Sends the user id with the newest stored group and user update times. The reply is merged
	 * into the existing lists rather than replacing them.
	 */
	public void requestLoginInfo() {
		JSONObject req = new JSONObject();
		try {
			req.put("username", App.getCurrentUserId());
			req.put("groupUpdateTime", CircleStore.getLatestUpdateTime());
			req.put("userUpdateTime", UserInfoDao.latestModifiedTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HessianTask().execute(req.toString(), "getLoginInfo");
	}

	/**
	 * Asks for page hotCirclePage with 15 rows. The handler appends the reply and advances the
	 * page.
	 */
	public void requestHotCircles() {
		JSONObject req = new JSONObject();
		try {
			req.put("pageNum", hotCirclePage);
			req.put("pageRow", 15);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HessianTask().execute(req.toString(), "getHotGroup");
	}

	/**
	 * Like requestHotCircles, but also sends the current user id and uses hotActivityPage.
	 */
	public void requestHotActivities() {
		JSONObject req = new JSONObject();
		try {
			req.put("username", App.getCurrentUserId());
			req.put("pageNum", hotActivityPage);
			req.put("pageRow", 15);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HessianTask().execute(req.toString(), "getHotActivity");
	}


	public ArrayList<UserInfo> getFriends() {
		return friends;
	}

	public ArrayList<CircleInfo> getMyCircles() {
		return myCircles;
	}

	public ArrayList<CircleInfo> getHotCircles() {
		return hotCircles;
	}

	
}
