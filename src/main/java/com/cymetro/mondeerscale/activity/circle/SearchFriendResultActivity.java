/*
 * Shows users found by keyword in a sectioned list, and tapping one sends either a friend request
 * or a family-join invitation over XMPP. onCreate reads the intent extras and builds the sections:
 * friends, contacts and network results in family mode, network results alone otherwise. It then
 * runs initViews, updateSearchView and registerUserReceiver in that order. The section lists in
 * resultGroups are shared state: the search methods, the Hessian callbacks and the handler all
 * change them in place and then call notifyDataSetChanged. Each pending server request raises the
 * adapter's header count by one, and its reply lowers it again.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.base.BaseActivity.HessianTask;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.packet.XmppMessage;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.FamilyStore.MemberMatcher;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.util.ContactUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.view.EmptyRecyclerView;
import com.cymetro.mondeerscale.wankahessian.HessianThreadHelper;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendResultActivity extends BaseActivity {
    /**
     * Maps each section key to a string resource id. The keys must match, character for character,
     * the names given to SectionList and findSection.
     */
    public static final Map<String, Integer> searchTypeResIds;

    static {
        searchTypeResIds = new HashMap<>();
        searchTypeResIds.put("My Friends", R.string.search_type_friend);
        searchTypeResIds.put("My Contacts", R.string.search_type_contacts);
        searchTypeResIds.put("The whole network search results", R.string.search_type_all);
    }

    /**
     * Set from the intent extra "key" and used only for the single network search made outside
     * family mode.
     */
    String searchKey = "";
    MessageBroadcastReceiver userReceiver;
    private View searchLayout;
    private EmptyRecyclerView resultList;
    private TextView emptyView;
    UserListAdapter.SectionList resultGroups;
    UserListAdapter resultAdapter;
    private EditText searchInput;
    private ArrayList<UserInfo> contacts;      //联系人
    private ArrayList<UserInfo> localFriends;  //小秤友
    private boolean joinFamilyOrAddFriend;     //加入家庭/添加好友
    /**
     * Also takes 2, for adding phone contacts. It is read only when joinFamilyOrAddFriend is true.
     */
    private int familyShowType;    //1添加小秤友,0查找用户

    /**
     * Chooses between the search bar and the title bar. Only family mode with type 0 shows the
     * search bar and asks for the soft keyboard. Types 1 and 2 set their own title and empty-list
     * text, and non-family mode uses the search-result title. Any other type in family mode leaves
     * an empty title with the default empty text.
     */
    private void updateSearchView() {
        View titleView = findViewById(R.id.titleView);
        String pageTitle = "", emptyText = getString(R.string.no_result);
        boolean showSearch = false;

        if (joinFamilyOrAddFriend) {
            setTitleBgColor(getResources().getColor(R.color.red_scale));
            switch (familyShowType) {
                case 0:
                    showSearch = true;
                    break;
                case 1:
                    pageTitle = getString(R.string.add_wanka_friend);
                    emptyText = getString(R.string.no_wanka_friend);
                    break;
                case 2:
                    pageTitle = getString(R.string.add_contacts);
                    emptyText = getString(R.string.contacts_have_not_wanka_user);
                    break;
            }
        } else {
            pageTitle = getString(R.string.search_result);
        }

        searchLayout.setVisibility(showSearch ? View.VISIBLE : View.GONE);
        titleView.setVisibility(showSearch ? View.GONE : View.VISIBLE);
        setTitle(pageTitle);
        emptyView.setText(emptyText);
        if (showSearch) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_HIDDEN);
        }
    }

    //发送添加好友请求
    private void sendFriendRequest(UserInfo userInfo) {
        XmppMessage xmppMessage = new XmppMessage(userInfo.getUserId(), App.getInstance()
                .getUserProfile().getNickname(), App.getCurrentUserId());
        Log.d("rd62", "send message" + xmppMessage.toXML());
        XmppManager.getInstance().with(this).send(xmppMessage);
    }

    /**
     * Picks the sources for the current type. Type 0 also skips contacts in custom builds. Only
     * the local friend filter finishes before the notify at the end; network and contact results
     * notify again when their replies arrive. An unknown type only refreshes the list.
     */
    private void searchKeyword(String keyword) {
        switch (familyShowType) {
            case 0://查找小秤友
                searchNetwork(keyword, true);
                filterLocalFriends(keyword);
                if (!App.isCustomBuild()) {
                    searchContacts(keyword);
                }
                break;
            case 1://添加好友
                filterLocalFriends(keyword);
                break;
            case 2://添加联系人
                searchContacts(keyword);
                break;
        }
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Reads pendingKeyword when it runs, not when it is posted, so the most recent keyword given
     * to scheduleSearch is the one searched.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchKeyword(pendingKeyword);
        }
    };
    private String pendingKeyword = "";

    /**
     * Debounces input by cancelling any queued search before posting a new one. For example,
     * typing "ab" and then "abc" 300 ms later runs a single search for "abc" about 1300 ms after
     * the first keystroke. The keyboard search action uses a delay of 0.
     */
    private void scheduleSearch(String keyword, long delayTime) {
        pendingKeyword = keyword;
        mHandler.removeCallbacks(searchRunnable);
        mHandler.postDelayed(searchRunnable, delayTime);
    }

    /**
     * Clears the network section at once so stale results vanish while the request is running.
     * Only calls with scheduled set raise the header count.
     */
    private void searchNetwork(String keyword, boolean scheduled) {
        if (scheduled)
            resultAdapter.addHeaderCount(1);
        resultGroups.findSection("The whole network search results").getUsers().clear();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", keyword);
            jsonObject.put("pageNum", 1);
            jsonObject.put("pageRow", 10);
            jsonObject.put("username", App.getCurrentUserId());
            // Asks for page 1 with 10 rows. The action name "getUsers" is what the handler
            // matches, through its hashCode, when the reply arrives.
            new HessianTask().execute(jsonObject.toString(), "getUsers");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs resultGroups to exist already, because the adapter wraps it. In family mode it loads
     * the friend list and phone contacts once per activity, and tags each friend with an
     * isFamilyMember extra.
     */
    private void initViews() {
        resultAdapter = new UserListAdapter(resultGroups);
        resultList = (EmptyRecyclerView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.empty_view);
        resultList.setEmptyView(emptyView);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(resultAdapter);

        resultAdapter.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved against resultGroups. Only UserInfo items trigger a
                // request; any other item is ignored.
                Object item = resultGroups.getItem(position);
                if (item instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) item;
                    if (joinFamilyOrAddFriend) {
                        sendJoinFamilyRequest(userInfo.getUserId());
                    } else {
                        sendFriendRequest(userInfo);
                    }
                }
            }
        });

        searchInput = (EditText) findViewById(R.id.et_search);
        searchLayout = findViewById(R.id.search_layout);
        if (joinFamilyOrAddFriend) {
            needShowLoading = false;
            localFriends = UserRelationTable.getFriendList();
            MemberMatcher memberMatcher = new MemberMatcher();
            for (UserInfo user : localFriends) {
                user.putExtra("isFamilyMember", memberMatcher.containsMember(user
                        .getUserId()));
            }
            contacts = ContactUtils.readPhoneContacts(this);
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Searches right away and hides the keyboard only when the trimmed text is
                    // non-empty. The search action is consumed even when the text is empty, so the
                    // keyboard stays up.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String keyword = v.getText().toString().trim();
                        if (!TextUtils.isEmpty(keyword)) {
                            scheduleSearch(keyword, 0);
                            InputMethodManager imm = (InputMethodManager) getSystemService
                                    (Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        }
                        return true;
                    }
                    return false;
                }
            });
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Blank or whitespace-only text schedules nothing, so clearing the box leaves
                    // the previous results on screen.
                    String keyword = s.toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        scheduleSearch(keyword, 1000);
                    }
                }
            });
            // Types 1 and 2 search once with an empty keyword, so results appear without typing.
            if (familyShowType != 0)//不是从查找入口进入时，直接显示全部结果
                searchKeyword("");
        } else {
            // Outside family mode no input listeners are attached; the only search is this one,
            // made with the intent keyword.
            searchNetwork(searchKey, false);
        }
    }

    /**
     * Rebuilds the friends section in place from localFriends, using UserInfo.matches. The caller
     * is responsible for notifying the adapter.
     */
    private void filterLocalFriends(String keyword) {
        List<UserInfo> result = resultGroups.findSection("My Friends").getUsers();
        result.clear();
        for (UserInfo lf : localFriends) {
            if (lf.matches(keyword)) {
                result.add(lf);
            }
        }
    }

    /**
     * Passes mHandler to the receiver for both actions. The handler tells them apart by comparing
     * msg.what with each action string's hashCode.
     */
    private void registerUserReceiver() {
        IntentFilter filter_user = new IntentFilter();
        filter_user.addAction("com.lvtech.userservice");
        filter_user.addAction("ACTION_REFRESH_INTERFACE");
        userReceiver = new MessageBroadcastReceiver(mHandler);
        App.registerPrivateReceiver(this, userReceiver, filter_user);
    }

    /**
     * Filters the local phone contacts, then asks the server which of their numbers belong to
     * registered users. If the matches contain no usable phone number, no request is sent and the
     * contacts section stays empty.
     */
    private void searchContacts(String keyword) {
        resultGroups.findSection("My Contacts").getUsers().clear();
        List<UserInfo> result = new ArrayList<>();
        for (UserInfo contact : contacts) {
            if (contact.matches(keyword)) {
                result.add(contact);
            }
        }
        final String phones = ContactUtils.joinPhoneNumbers(result, Integer.MAX_VALUE, 0);
        if (!TextUtils.isEmpty(phones)) {  //有有效的电话号码，向服务器申请查询
            resultAdapter.addHeaderCount(1);
            HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                @Override
                public String method() throws JSONException {
                    JSONObject json = new JSONObject();
                    json.put("phone", phones);
                    json.put("username", App.getCurrentUserId());
                    Logger.printAlways("上传的联系人列表：", json.toString());
                    return HessianUtil.getUService().getFriendByPhone(json.toString());
                }

                @Override
                public void onSuccess(HessianThreadHelper.Callback callback, String response) throws JSONException {
                    List<UserInfo> users = resultGroups.findSection("My Contacts").getUsers();
                    users.clear();
                    // This local list hides the field of the same name, which is why the loop
                    // below names SearchFriendResultActivity.this.contacts explicitly.
                    List<UserInfo> contacts = ContactUtils.parseContacts(response);

                    MemberMatcher memberMatcher = new MemberMatcher();
                    for (int i = 0; i < contacts.size(); i++) {
                        UserInfo user = contacts.get(i);
                        user.putExtra("isFamilyMember", memberMatcher.containsMember(user.getUserId()));
                        for (UserInfo contact : SearchFriendResultActivity.this.contacts) {
                            if (contact.getPhone().equals(user.getPhone())) {  //如果找到，做个标识
                                user.setSignature(getString(R.string.wanka_xx) + user.getNickname());
                                user.setNickname(contact.getName());
                                break;
                            }
                        }
                    }

                    users.addAll(contacts);
                    resultAdapter.addHeaderCount(-1);
                    resultAdapter.notifyDataSetChanged();
                }

                @Override
                public boolean onFail(final HessianThreadHelper.Callback callback, String msg) {
                    resultAdapter.addHeaderCount(-1);
                    resultAdapter.notifyDataSetChanged();
                    return false;
                }
            });
        }
    }

    /**
     * Builds the invitation from the current family's name and id, the target id, message type 30
     * and the user's own nickname. Type 30 is also the value the handler checks on
     * ACTION_REFRESH_INTERFACE.
     */
    private void sendJoinFamilyRequest(String toUserId) {
        Family family = FamilyStore.getCurrentFamily();
        XmppMessage xmppMessage = new XmppMessage(family.getName(), toUserId, 30,
                "" + family.getFamilyId(), App.getInstance().getUserProfile().getNickname());
        XmppManager.getInstance().with(this).send(xmppMessage);
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            // Scans the whole network section and keeps the last user whose id matches. That user
            // is removed and saved through UserInfoDao, and is returned, or null when none
            // matches. The adapter is notified in both cases.
            private UserInfo removeSearchResult(String userId) {
                List<UserInfo> users = resultGroups.findSection("The whole network search results").getUsers();
                UserInfo result = null;
                for (UserInfo user : users) {
                    result = user.getUserId().equals(userId) ? user : result;
                }
                if (result != null) {
                    users.remove(result);
                    UserInfoDao.saveUser(result);
                }
                resultAdapter.notifyDataSetChanged();
                return result;
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // Message kinds are told apart by the hashCode of their string keys. Missing
                    // nickname, icon, gender, points or signature fall back to the unknown string,
                    // "", 0, 0 and "". A missing username makes getString throw, and the catch
                    // below then drops the whole batch.
                    if (msg.what == "getUsers".hashCode()) {
                        JSONArray jsonArray = new JSONArray((String) msg.obj);
                        MemberMatcher memberMatcher = new MemberMatcher();
                        List<UserInfo> users = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserInfo item = new UserInfo();
                            JSONObject jsonObject = jsonArray
                                    .getJSONObject(i);
                            item.setUsername(jsonObject
                                    .getString("username"));
                            item.setNickname(jsonObject.has("nickname") ? jsonObject
                                    .getString("nickname") : App.getInstance()
                                    .getString(R.string.unknown));
                            item.setIcon(jsonObject.has("icon") ? jsonObject
                                    .getString("icon") : "");
                            item.setGender(jsonObject.has("gender") ? jsonObject
                                    .getInt("gender") : 0);
                            item.setPoints(jsonObject.has("points") ? jsonObject
                                    .getInt("points") : 0);
                            item.setSignature(jsonObject.has("signature") ? jsonObject
                                    .getString("signature") : "");
                            // The isFamilyMember tag is added only in family mode, where the rows
                            // show membership.
                            if (joinFamilyOrAddFriend) {
                                item.putExtra("isFamilyMember", memberMatcher.containsMember(item.getUserId()));
                            }
                            users.add(item);
                        }
                        List<UserInfo> searchResult = resultGroups.findSection("The whole network " +
                                "search results").getUsers();
                        searchResult.clear();
                        searchResult.addAll(users);
                        resultAdapter.addHeaderCount(-1);
                        resultAdapter.notifyDataSetChanged();
                    } else if (msg.what == "com.lvtech.userservice".hashCode()) {
                        UserInfo user = removeSearchResult((String) msg.obj);
                        if (user != null) {
                            UserRelationTable.updateContent2(user.getNickname(), user.getUserId());
                        }
                    } else if (msg.what == "ACTION_REFRESH_INTERFACE".hashCode()
                            && msg.getData().getInt("type", -1) == 30) {
                        String userId = msg.getData().getString("userId");
                        // The userId value "6" only shows the is-family-member toast and leaves
                        // the lists unchanged.
                        if ("6".equals(userId)) {
                            ToastHelper.showToast(R.string.is_family_member);
                        } else {
                            for (UserListAdapter.Section section : resultGroups.getSections()) {
                                List<UserInfo> users = section.getUsers();
                                // Removes every row with this id from every section. Decrementing
                                // k after a removal re-checks the element that shifted into slot
                                // k, so adjacent duplicates are not skipped.
                                for (int k = 0; k < users.size(); k++) {
                                    UserInfo user = users.get(k);
                                    if (user.getUserId().equals(userId)) {
                                        users.remove(k);
                                        --k;
                                    }
                                }
                            }

                            resultAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Plays the zoom-out exit animation only in family mode. It runs after super.finish, as the
     * transition override requires.
     */
    @Override
    public void finish() {
        super.finish();
        if (joinFamilyOrAddFriend) {
            overridePendingTransition(R.anim.no_anim, R.anim.zoom_out);
        }
    }

    /**
     * The order matters: resultGroups must exist before initViews builds the adapter, and
     * initViews must find searchLayout and emptyView before updateSearchView uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend_result);
        searchKey = getIntent().getStringExtra("key");
        joinFamilyOrAddFriend = getIntent().getBooleanExtra("isJoinFamilyOrAddFriend", false);
        familyShowType = getIntent().getIntExtra("FAMILY_SHOW", 0);
        if (joinFamilyOrAddFriend) {
            resultGroups = new UserListAdapter.SectionList("My Friends", "My Contacts", "The whole network search results");
        } else {
            resultGroups = new UserListAdapter.SectionList("The whole network search results");
        }
        initViews();
        updateSearchView();
        registerUserReceiver();
    }

    /**
     * Unregisters the receiver created in registerUserReceiver, so broadcasts no longer reach the
     * handler after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(userReceiver);
    }
}
