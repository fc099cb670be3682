/*
 * Lists the stored user relations, adds names from the phone's contacts, and lets the user act on
 * an entry by sending an XMPP message that carries that user's stored message id. Contacts are
 * loaded before the relations in onCreate, because matching a relation to a contact needs the
 * phone map. When a "com.lvtech.userservice" broadcast arrives while the screen is resumed, the
 * handler removes the selected user from the list and marks the matching notice processed and
 * read. It also lowers the unread notice count and rewrites the relation in the table.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.dialog.LoadingDialog;
import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.packet.XmppMessage;
import com.cymetro.mondeerscale.adapter.FriendsAdapter;
import com.cymetro.mondeerscale.adapter.ItemActionListener;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.SystemNoticeDao;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewFriendsActivity extends BaseActivity {
    /**
     * 加载对话框
     */
    LoadingDialog progressDialog;

    /**
     * 好友关系
     */
    private ArrayList<UserInfo> friends;
    /**
     * 好友视图
     */
    private PullToRefreshListView friendListView;
    /**
     * 好友适配器
     */
    FriendsAdapter adapter;

    /*
   * <phone, info> 从通讯录中查询
   */
    private HashMap<String, UserInfo> contactsByPhone = new HashMap<>();
    /**
     * Set when an item is acted on and cleared once the broadcast has been handled. While it is
     * null, broadcasts are ignored.
     */
    UserInfo selectedFriend;
    /**
     * The message id looked up for the selected user. It is used both as the XMPP message id and
     * as the notice key in the handler.
     */
    private String requestId = "";
    /**
     * 接收器实例
     */
    MessageBroadcastReceiver userReceiver;

    /**
     * 去掉国家代码前缀，只保留数字
     */
    private String normalizePhone(String phone) {
        // Cuts the "+" and the two characters after it, then keeps only digits. For example, "+86
        // 138-1234-5678" becomes "13812345678". A value such as "+1" throws, and the per-row catch
        // in loadContacts absorbs it.
        if (phone.startsWith("+")) {
            phone = phone.substring(3);
        }
        StringBuilder sbPhone = new StringBuilder();
        char[] chars = phone.toCharArray();
        for (char c : chars) {
            if (c >= '0' && c <= '9') {
                sbPhone.append(c);
            }
        }
        return sbPhone.toString();
    }




    /**
     * 初始化好友列表视图
     */
    private void setupListView() {
        friendListView = (PullToRefreshListView) findViewById(R.id.listView);
        // Pull-to-refresh is turned off, so the list changes only through the adapter.
        friendListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // The adapter gets the same list that the handler later removes from and passes back
        // through setData.
        adapter = new FriendsAdapter(this, this.friends);
        friendListView.setAdapter(adapter);

        adapter.setOnItemActionListener(new ItemActionListener() {

            @Override
            public void onAction(Object... args) {
                // The adapter is expected to pass the UserInfo as the first argument.
                selectedFriend = (UserInfo) args[0];
                sendFriendRequest(selectedFriend);
            }
        });
    }

    /**
     * 发送好友请求
     *
     * @param user
     */
    private void sendFriendRequest(UserInfo user) {
        requestId = UserRelationTable.findMessageId(user.getUsername());
        XmppMessage xmppMessage = new XmppMessage(requestId);
        Log.d("rd62","send message"+xmppMessage.toXML());
        XmppManager.getInstance().with(this).send(xmppMessage);
    }


    /**
     * 从通讯录读取联系人
     */
    private void loadContacts() {
        // The columns are CONTACT_ID, DISPLAY_NAME and NUMBER in that order, which is why index 2
        // is read as the number and index 1 as the name.
        final Cursor phone = getContentResolver().query(
                Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                null,
                null,
                null);

        if (phone != null) {
            try {
                while (phone.moveToNext()) {
                    // The per-row catch lets one bad row be skipped without stopping the rest.
                    try {
                        String num = phone.getString(2);
                        String name = phone.getString(1);
                        if (TextUtils.isEmpty(num) || TextUtils.isEmpty(name)) {
                            continue;
                        }
                        String phoneNum = normalizePhone(num);
                        UserInfo user = new UserInfo(phoneNum, 0, name);
                        user.setType(10);
                        // If two contacts normalize to the same number, the later row replaces the
                        // earlier one.
                        contactsByPhone.put(phoneNum, user);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // Closed in finally, so the cursor is released even if the loop throws.
                phone.close();
            }
        }

    }

    private void registerUserReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lvtech.userservice");
        // A new receiver is made on every resume, and onPause unregisters that same instance.
        userReceiver = new MessageBroadcastReceiver(mHandler);
        App.registerPrivateReceiver(this, userReceiver, intentFilter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);
        setTitle(getString(R.string.wanka_248));

        progressDialog = new LoadingDialog(this);
        progressDialog.show();

        // If reading contacts fails, the map stays empty and the list is still shown without
        // contact names.
        try {
            loadContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }

        friends = UserRelationTable.getAllRelations();
        for (UserInfo user : friends) {
            // Type 3 is rewritten to 1 in the table only; the object in memory keeps 3. For type
            // 1, the stored phone has to be in the same digit-only form as the normalized keys for
            // a contact name to be found.
            if (user.getRelationType() == 3) {
                UserRelationTable.updateRelationType(1, user.getUsername());
            } else {
                if (user.getRelationType() == 1) {
                    if (contactsByPhone.containsKey(user.getPhone())) {
                        UserInfo contact = contactsByPhone.get(user.getPhone());
                        user.setContactName(contact.getContactName());
                    }
                }
            }
        }
        setupListView();

        // The dialog is shown and dismissed within the same onCreate call.
        progressDialog.dismiss();
    }

    @Override
    protected Handler createHandler() {

        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == "com.lvtech.userservice".hashCode()) {
                    if(selectedFriend == null){
                        return ;
                    }
                    // Decrementing i after a removal keeps the next element from being skipped, so
                    // every entry equal to the selected user is removed.
                    for (int i = 0; i < friends.size(); i++) {
                        if (friends.get(i).equals(selectedFriend))
                            friends.remove(i--);
                    }
                    adapter.setData(friends);
                    // 刷新UI之后需要将该通知置为已处理
                    SystemNoticeDao.updateOperation(SystemNoticeDao.findNotice(requestId),
                            App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_OK));
                    SystemNoticeDao.markRead(requestId);
                    SettingsStore.getInstance().decrementNoticeNum();

                    // The relation is updated with 2 and then with 3, in that order.
                    UserRelationTable.updateRelation(selectedFriend.getUsername(), 2);
                    UserRelationTable.updateRelation(selectedFriend.getUsername(), 3);
                    // Clearing the selection makes a repeat broadcast return early at the null
                    // check.
                    selectedFriend = null;

                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerUserReceiver in onResume.
        unregisterReceiver(userReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerUserReceiver();
    }

}
