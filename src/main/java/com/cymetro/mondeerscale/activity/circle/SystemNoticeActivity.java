/*
 * Lists system notices stored locally, keeps them in step with the server, and lets the user act
 * on, delete or clear them. onCreate loads the notices from SystemNoticeDao and marks them read;
 * each onResume registers a broadcast receiver and requests newer notices through HessianTask, and
 * onPause unregisters the receiver. Acting on a notice records it in selectedMessage and sends an
 * XMPP request. Replies arrive as broadcasts or task results in the handler from createHandler,
 * which switches on msg.what and updates the DAO, the notice count and the adapter.
 * selectedMessage carries the acted-on notice from the action to its reply, and the XMPP reply
 * branches clear it.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.message.XmppMessage;
import com.cymetro.mondeerscale.adapter.ItemActionListener;
import com.cymetro.mondeerscale.adapter.MessageAdapter;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.SocialMessage;
import com.cymetro.mondeerscale.sql.dao.SystemNoticeDao;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemNoticeActivity extends BaseActivity {

    private MessageBroadcastReceiver receiver;
    ArrayList<SocialMessage> messages;
    ListView listView;
    MessageAdapter adapter;
    /**
     * Notice whose action is waiting for a reply, or null when none is; set in onAction, then read
     * and cleared by the handler.
     */
    SocialMessage selectedMessage = null;

    private void reloadMessages() {
        // Replaces the list with a fresh one from the DAO, so later handler branches work on the
        // reloaded list.
        messages = SystemNoticeDao.getAllNotices();
        adapter.setMessages(messages);
    }

    private void sendProcessRequest(int type, String id) {

        // type is a request code chosen in onAction and id is the notice's id.
        XmppMessage message = new XmppMessage(type, id);
        XmppManager.getInstance().with(this).send(message);
    }

    private void updateMessageOnServer(String id) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            // Sends one id, or comma-joined ids, to updateUserMessageByID; the handler branch of
            // that name deletes whichever ids the reply returns.
            new HessianTask().execute(params.toString(), "updateUserMessageByID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initList() {

        messages = SystemNoticeDao.getAllNotices();
    	listView = (ListView) findViewById(R.id.listview);
        adapter = new MessageAdapter(this,messages);
        listView.setAdapter(adapter);

        //响应事件
        adapter.setOnItemActionListener(new ItemActionListener() {
            @Override
            public void onAction(Object... params) {
                final SocialMessage message = (SocialMessage)params[0];
                // Remembered so the handler can tell which notice a later XMPP reply belongs to.
                selectedMessage = message;

                if (message.getType() == 1) {
                    // Type 1 notices send a message request to the creator instead of a processing
                    // request.
                    sendMessageRequest(message.getCreateUsername());
                } else {

                    // Maps the notice type to a request type: 3 to 8, 2 to 6, 30 to 32, and
                    // anything else to 0; for example, a type 2 notice is sent at once as request
                    // 6.
                    final int type;
                    if (message.getType() == 3) {
                        type = 8;
                    } else if (message.getType() == 2) {
                        type = 6;
                    } else if (message.getType() == 30) {
                        type = 32;
                    } else {
                        type = 0;
                    }

                    final String id = message.getId();

                    // Request 32 first shows a confirm dialog naming the creator and title, and
                    // only the positive button sends it; cancelling leaves selectedMessage set.
                    if (type == 32) {
                        DialogUtil.createDialog(SystemNoticeActivity.this,
                                SystemNoticeActivity.this.getString(R.string.join_xx) + message.getTitle(),
                                String.format(
                                        SystemNoticeActivity.this.getString(R.string.yes_or_no_join_new_family),
                                        message.getCreateNickname(),
                                        message.getTitle()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE){
                                            sendProcessRequest(type, id);
                                        }
                                    }
                                },

                                new String[]{SystemNoticeActivity.this.getString(R.string.join), SystemNoticeActivity.this.getString(R.string.cancel)}
                                ).show();

                    } else {
                        sendProcessRequest(type, id);

                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final SocialMessage message;

                try {

                    // Any exception while building the dialog is logged, and the press still
                    // counts as handled.
                    message = messages.get(i);

                    String operationType = getString(R.string.wanka_207);
                    // The delete button reads wanka_253 when the notice still has a pending action
                    // and an empty operation type; otherwise it reads wanka_207.
                    if (message.hasPendingAction() && "".equals(message.getOperationType())) {
                        operationType = getString(R.string.wanka_253);
                    }

                    // The positive button has no listener and only closes the dialog; the negative
                    // button does the deletion.
                    new AlertDialog.Builder(SystemNoticeActivity.this).setTitle(getString(R.string.wanka_131))
                            .setPositiveButton(getString(R.string.wanka_70), null)
                            .setNegativeButton(operationType,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Deletes the notice locally first, then tells the server,
                                    // then reloads the list from the DAO.
                                    SystemNoticeDao.deleteNotice(message.getId());
                                    updateMessageOnServer(message.getId());
                                    messages =  SystemNoticeDao.getAllNotices();
                                    adapter.setMessages(messages);
                                }
                            }).show();

                } catch(Exception e){
                    e.printStackTrace();
                }
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });

        // Everything loaded at creation is counted as read.
        SystemNoticeDao.markAllRead();
    }

    private void sendMessageRequest(final String userName){
        // 请求发送消息
        XmppMessage request = new XmppMessage(UserRelationTable.findMessageId(userName));
        Log.d("rd62", "send message" + request.toXML());
        XmppManager.getInstance().with(this).send(request);
    }

    private void registerNoticeReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_INTERFACE");
        filter.addAction("com.lvtech.userservice");
        filter.addAction("ACTION_SYSTEM_MESSAGE_PROCESS_FAIL");
        // The receiver is given mHandler, whose branches compare msg.what with the hashCode of
        // these action names.
        receiver = new MessageBroadcastReceiver(mHandler);
        App.registerPrivateReceiver(this, receiver, filter);

    }

    private void fetchMessagesFromServer(){

        JSONObject params = new JSONObject();
        try {
            // createTime is the value saveLastTime stored after the previous merge, so each
            // request starts from that point.
            String updateTime = SettingsStore.getInstance().getLastUpdateTime();
            params.put("username", App.getCurrentUserId());
            params.put("createTime", updateTime);

            //调获取消息列表的接口
            new HessianTask().execute(params.toString(), "getMessageByUserName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins all ids with commas and drops the trailing one, so ids a and b give "a,b"; messages
     * must not be empty, which onRightBtnClick checks before calling.
     */
    private String joinMessageIds(){
        StringBuilder sb = new StringBuilder();
        for(SocialMessage msg : messages){
            sb.append(msg.getId()).append(',');
        }
        return sb.subSequence(0, sb.length()-1).toString();
    }

    /**
     * Sets status on every loaded notice that isSameRequest matches and saves just those, so
     * copies of one request share its outcome.
     */
    public void processMessage(SocialMessage message, String status) {
        ArrayList<SocialMessage> relateSavedMessages = new ArrayList<SocialMessage>();
        // update related messages
        for(SocialMessage o : messages) {
            if(o.isSameRequest(message)) {
                o.setOperationType(status);
                relateSavedMessages.add(o);
            }
        }
        SystemNoticeDao.saveAll(relateSavedMessages);
    }

    public void saveLastTime( ArrayList<SocialMessage> list){
        // Starting from the empty string lets any non-empty time win; with an empty list, the
        // stored time becomes empty.
        String newTime = "";
        for(SocialMessage o : list){
            // Times compare as strings, so the kept value is the lexicographically greatest:
            // "0930" against "1015" keeps "1015".
            newTime = (o.getCreateTime().compareTo(newTime) > 0) ? o.getCreateTime() : newTime;
        }
        SettingsStore.getInstance().setLastUpdateTime(newTime);
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Broadcast actions and server method names are both matched through their
                // hashCode in msg.what.
                if (msg.what == "com.lvtech.userservice".hashCode()) {

                    if (selectedMessage != null) {
                    	
                        // Success reply: related notices are saved as processed, the selected one
                        // is deleted, the list is reloaded and the notice count drops by one.
                        processMessage(selectedMessage, App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_OK));
                        SystemNoticeDao.deleteNotice(selectedMessage.getId());
                        messages = SystemNoticeDao.getAllNotices();
                        adapter.setMessages(messages);

                        SettingsStore.getInstance().decrementNoticeNum();		//这个地方要减一

                        try {
                            // Removes relation rows of types 2 and 3 for the notice's creator; a
                            // failure here is logged and the rest of the branch still completes.
                            UserRelationTable.deleteRelationOfType(selectedMessage.getCreateUsername(),2);
                            UserRelationTable.deleteRelationOfType(selectedMessage.getCreateUsername(),3);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        selectedMessage = null;
                        
                    }                 
                    
                } else if (msg.what == "ACTION_SYSTEM_MESSAGE_PROCESS_FAIL".hashCode()) {
                	
                    if (selectedMessage != null) {
                        // Failure reply: the notice stays and is saved as failed; because that
                        // object sits in messages, setting the same list again shows the new
                        // state.
                        selectedMessage.setOperationType(App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_FAIL));
                        SystemNoticeDao.saveNotice(selectedMessage);
                        adapter.setMessages(messages);
                        selectedMessage = null;
                    }
                    
                } else if (msg.what == "ACTION_REFRESH_INTERFACE".hashCode()) {
                	
                	 if (selectedMessage != null) {
                   	
                         try {

                        	 // type defaults to -1 when the broadcast carries none.
                        	 int type = msg.getData().getInt("type", -1);
                        	 String text = msg.getData().getString("text");
                           
                             // Request 32 answered with text "5": the notice is deleted with a
                             // toast, but the notice count is not lowered.
                             if ( type == 32 && "5".equals(text)) {
                            	 
                            	 ToastHelper.showToast(R.string.add_failed_member_pass_8);
                 				SystemNoticeDao.deleteNotice(selectedMessage.getId());
                 				reloadMessages();
                            	 
                             } else {       
                            	 
                                 // Any other refresh reply is handled like the userservice success
                                 // branch, without touching relations, and is confirmed by a
                                 // toast.
                                 processMessage(selectedMessage, App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_OK));
                                 SystemNoticeDao.deleteNotice(selectedMessage.getId());
                                 SettingsStore.getInstance().decrementNoticeNum();
                                 reloadMessages();
                                 Toast.makeText(SystemNoticeActivity.this, getString(R.string.wanka_209), Toast.LENGTH_SHORT).show();
                             
                             }
                         } catch (Exception e){}
                         
                         // Cleared even when the block above threw, since its catch swallows the
                         // exception.
                         selectedMessage = null;
                     }
                    
                }else if (msg.what == "getMessageByUserName".hashCode()) {
                	
                    // A "300" or "500" reply shows an error toast, and parsing below still runs on
                    // that text.
                    if("300".equals(msg.obj.toString())||"500".equals(msg.obj.toString())){
                        Toast.makeText(SystemNoticeActivity.this, getString(R.string.wanka_254), Toast.LENGTH_SHORT).show();
                    }
                	
                     List<SocialMessage> newMessages = SocialMessage.parseList(msg.obj.toString());

                     for(SocialMessage m : newMessages){
                     	// contains, indexOf and remove rely on SocialMessage equality, so a
                     	// re-sent notice replaces the loaded copy and moves to the end of the
                     	// list.
                     	if(messages.contains(m)){
                            if(m.getType() == 1){
                                int pi = messages.indexOf(m);
                                // For type 1 notices, the locally stored operation type is carried
                                // over to the fresh copy.
                                m.setOperationType(messages.get(pi).getOperationType());
                            }

                            messages.remove(m);
                     	}
                         messages.add(m);
                     }

                    // After the merge, the whole list sets the next fetch time, is saved locally
                    // and is marked read.
                    adapter.setMessages(messages);
                    
                    //更新消息的时间为最新的
                    saveLastTime(messages);
                    //本地保存 
                    SystemNoticeDao.saveAll(messages);
                    //消息全部设置成已读
                    SystemNoticeDao.markAllRead();
                    
                }else if(msg.what == "updateUserMessageByID".hashCode()){
                	   // Same error toast check as above; for those replies the JSON parse below
                	   // throws and the exception is only logged.
                	   if("300".equals(msg.obj.toString())||"500".equals(msg.obj.toString())){
                           Toast.makeText(SystemNoticeActivity.this, getString(R.string.wanka_255), Toast.LENGTH_SHORT).show();
                       }
                       try {
                           JSONObject result = new JSONObject(msg.obj.toString());
                           // The reply's id field holds comma-separated ids; for example, "a,b"
                           // deletes notices a and b.
                           String ids = result.getString("id");
                           String[] idlist = ids.split(",");
                           
                           for (String i : idlist) {
                               SystemNoticeDao.deleteNotice(i);
                           }
                           
                           messages = SystemNoticeDao.getAllNotices();
                           
                           // The count is set to the number of notices left rather than
                           // decremented.
                           SettingsStore.getInstance().setNoticeNum(messages.size());                       
                           adapter.setMessages(messages);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_notice);
        setTitle(getString(R.string.inform));
        initList();
        // The right button clears all notices through onRightBtnClick.
        setRigthBtnText(getString(R.string.wanka_250));
        showRightBtn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, which creates a new receiver on each resume.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNoticeReceiver();	                
        // Runs on every resume, so returning to the screen pulls in notices newer than the stored
        // time.
        fetchMessagesFromServer();    
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();

        // With nothing to clear, a toast replaces the dialog, which also keeps joinMessageIds from
        // ever seeing an empty list.
        if (messages == null || messages.size() == 0) {
            Toast.makeText(this, getString(R.string.wanka_251), Toast.LENGTH_SHORT).show();
            return;
        }

        DialogUtil.createDialog(this
                , getString(R.string.wanka_131), getString(R.string.wanka_252),
                
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            // Sends every loaded id at once; local removal happens when the
                            // updateUserMessageByID reply arrives.
                            updateMessageOnServer(joinMessageIds());
                        }
                    }
                },
                new String[]{getString(R.string.wanka_16), getString(R.string.wanka_70)}).show();
    }
}
