package com.cymetro.mondeerscale.activity.circle;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.adapter.ListItemsAdapter;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.ChatMessage;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.sql.dao.ChatDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The chat of a circle (extra "circle", a CircleInfo; extra "title"). It lists the circle's stored
 * chatMessages, marks them read, sends new ones through XmppManager and reloads when
 * ACTION_INTENT_GET_NEW_MSG arrives. The opened item, with no unread left, is left in App for
 * CircleofFriendsActivity to refresh its list on return.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The chat group: a circle's group id, or an activity's uid.
     */
    protected String groupId;
    /**
     * 1 circle chat, 2 activity chat (what ChatDao.countUnreadByDestType counts).
     */
    protected int destType = 1;

    private final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private ListView listView;
    private EditText inputEdit;
    private ChatAdapter adapter;
    private MessageBroadcastReceiver receiver;

    protected void readTarget() {
        CircleInfo circle = (CircleInfo) getIntent().getSerializableExtra("circle");
        groupId = circle.getGroupId();
        circle.setUnreadCount(0);
        App.getInstance().setChangedCircleItem(circle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIncludeTopBar(R.layout.activity_circle_conversation);
        setTitle(getIntent().getStringExtra("title"));
        readTarget();
        if (destType == 1) {
            // A circle's chat opens the circle's activities (MovementListActivity), where new ones are created.
            showRightImageButton();
            setRightImageBtnBg(R.drawable.add);
        }
        listView = (ListView) findViewById(R.id.lv_conversation);
        inputEdit = (EditText) findViewById(R.id.et_conversation_input);
        ((Button) findViewById(R.id.btn_conversation_send)).setOnClickListener(this);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        receiver = new MessageBroadcastReceiver(mHandler);
        reload();
    }

    private void reload() {
        messages.clear();
        // A circle and an activity can share an id: each chat keeps its own kind.
        for (ChatMessage message : ChatDao.listByGroup(groupId)) {
            if (message.getDestType() == destType) {
                messages.add(message);
            }
        }
        ChatDao.markAllRead(messages);
        adapter.notifyDataSetChanged();
        listView.setSelection(Math.max(0, messages.size() - 1));
    }

    @Override
    protected void onRightImageBtnClick() {
        startActivity(new Intent(this, MovementListActivity.class).putExtra("groupid", groupId));
    }

    @Override
    public void onClick(View v) {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        ChatMessage chat = new ChatMessage();
        chat.setMessageId(UUID.randomUUID().toString());
        chat.setGroupId(groupId);
        chat.setFromWho(App.getCurrentUserId());
        chat.setToWho(groupId);
        chat.setContent(text);
        chat.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        chat.setIcon(App.getInstance().getUserProfile().getIcon());
        chat.setFromType(1);
        chat.setIsRead(1);
        chat.setDestType(destType);
        XmppManager.getInstance().with(this).sendChat(chat);
        inputEdit.setText("");
        reload();
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == "ACTION_INTENT_GET_NEW_MSG".hashCode()) {
                    reload();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.registerPrivateReceiver(this, receiver, new IntentFilter("ACTION_INTENT_GET_NEW_MSG"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * One row per message: sender and time, then the text; a failed send (is_success 2) is marked.
     */
    private class ChatAdapter extends ListItemsAdapter<ChatMessage> {
        ChatAdapter() {
            super(messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ChatMessage chat = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(chat.getFromWho() + "  " + chat.getTime()
                    + (chat.getIsSuccess() == 2 ? "  " + getString(R.string.chat_send_failed) : ""));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(chat.getContent());
            return convertView;
        }
    }
}
