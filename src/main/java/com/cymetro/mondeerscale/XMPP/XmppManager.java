/*
 * Owns one Smack TCP connection to the user service and is registered on it both as the connection
 * listener and as the stanza listener. The service thread calls with(...) and then login, which
 * connects, authenticates and turns on automatic reconnection. The lifecycle callbacks then keep
 * XmppStatus and the login broadcasts in step. Screens call with(context, replyOnFailure) before a
 * send. Incoming stanzas pass the sender check in processPacket and are routed by message type to
 * the chat, notice or reply handler, each of which stores data, broadcasts, or both.
 */
package com.cymetro.mondeerscale.XMPP;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.XMPP.message.XmppMessage;
import com.cymetro.mondeerscale.model.ChatMessage;
import com.cymetro.mondeerscale.model.SocialMessage;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.ChatDao;
import com.cymetro.mondeerscale.sql.dao.SystemNoticeDao;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * The XMPP link to the user service at AppConfig's server host, port 5222, with the service name
 * of that host. Requests (XmppMessage) go to the service as normal messages; its replies come back
 * as normal messages and become the broadcasts the screens listen for. Notices pushed as headline
 * messages are stored in systemNotice, and chat messages in chatMessages.
 * Login states are broadcast as ACTION_LOGIN_MESSAGE with "what": 0 online, -3 connecting,
 * 401 wrong password, 409 logged in elsewhere, -47 login failed, 502 server unreachable,
 * 502401 state changed (read XmppStatus).
 */
public class XmppManager implements ConnectionListener, StanzaListener {
    public static final int PORT = 5222;
    public static final String SERVICE_USER = "userservice";

    /**
     * Created lazily under the class lock in getInstance; every caller shares this instance and
     * therefore the one connection, context and replyOnFailure flag.
     */
    private static XmppManager instance;

    /**
     * Replaced by each login that is not already this user's session and set to null by logout;
     * sendStanza checks it for null and for authentication before every send.
     */
    private XMPPTCPConnection connection;
    /**
     * Context from the latest with call; broadcast falls back to App.getInstance() while it is
     * still null, that is before any with call.
     */
    private Context context;
    /**
     * One-shot: send reads it and then clears it, so it covers only the first send after
     * with(context, true).
     */
    private boolean replyOnFailure;

    public static synchronized XmppManager getInstance() {
        if (instance == null) {
            instance = new XmppManager();
        }
        return instance;
    }

    /**
     * The next request's failure (not sent) is broadcast as reply "500" only when replyOnFailure
     * is set, so a screen waiting on the reply is released.
     */
    public XmppManager with(Context context, boolean replyOnFailure) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to the calling activity or service.
        this.context = context.getApplicationContext();
        this.replyOnFailure = replyOnFailure;
        return this;
    }

    public XmppManager with(Context context) {
        return with(context, false);
    }

    /**
     * Bare JID of the user service, "userservice@" followed by the server host; outgoing requests
     * and the sender check in processPacket both use it, so both follow a change of host.
     */
    private String serviceJid() {
        return SERVICE_USER + "@" + AppConfig.getServerHost();
    }

    private void broadcast(Intent intent) {
        (context != null ? context : App.getInstance()).sendBroadcast(intent);
    }

    private void broadcastLogin(int what) {
        broadcast(new Intent("ACTION_LOGIN_MESSAGE").putExtra("what", what));
    }

    /**
     * Connects and logs in; blocking, so it runs on the service's thread.
     */
    public synchronized void login(String user, String password) {
        // The started service outlives a logout: another user's login replaces that session.
        if (connection != null && connection.isAuthenticated() && connection.getUser().startsWith(user + "@")) {
            // Already authenticated as this user, so a second call (onCreate and onStartCommand
            // both log in) returns at once. The "@" in the prefix keeps user "12" from matching a
            // session of "123@host".
            return;
        }
        // Plain TCP with TLS off, to AppConfig's host on PORT; the resource makes the full JID
        // user@host/android.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setHost(AppConfig.getServerHost())
                .setPort(PORT)
                .setServiceName(AppConfig.getServerHost())
                .setUsernameAndPassword(user, password)
                .setResource("android")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build();
        if (connection != null) {
            // Closing the old connection first stops it from delivering stanzas and callbacks to
            // this listener next to the new one. Its connectionClosed callback sets OFFLINE, and
            // the line that follows moves the state on to CONNECTING.
            connection.disconnect();
        }
        connection = new XMPPTCPConnection(config);
        connection.addConnectionListener(this);
        // Only normal, chat and headline messages reach processPacket, which is why it can cast
        // each stanza to Message.
        connection.addAsyncStanzaListener(this, MessageTypeFilter.NORMAL_OR_CHAT_OR_HEADLINE);
        // State and the -3 broadcast go out before the blocking connect, so listeners see
        // "connecting" while it runs.
        XmppStatus.getInstance().setState(XmppStatus.CONNECTING);
        broadcastLogin(-3);
        try {
            connection.connect();
        } catch (Exception e) {
            // A failed connect leaves this unconnected connection in the field; the next login
            // finds it unauthenticated, so it builds a fresh one.
            Logger.wXmpp("connect failed", e);
            XmppStatus.getInstance().setState(XmppStatus.OFFLINE);
            broadcastLogin(502);
            return;
        }
        try {
            connection.login();
            // Reconnection is enabled only after login succeeds; a failed login never enables it.
            // On success the authenticated callback sets ONLINE and broadcasts 0.
            ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
        } catch (SASLErrorException e) {
            // SASL refused the credentials: broadcast 401. The disconnect fires connectionClosed,
            // which sets OFFLINE.
            connection.disconnect();
            broadcastLogin(401);
        } catch (Exception e) {
            // Any other login failure is broadcast as -47 after the same disconnect.
            Logger.wXmpp("login failed", e);
            connection.disconnect();
            broadcastLogin(-47);
        }
    }

    public synchronized void logout() {
        // With the field set to null, later sends fail in sendStanza and the next login builds a
        // new connection; the state becomes OFFLINE even when there was no connection.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        XmppStatus.getInstance().setState(XmppStatus.OFFLINE);
    }

    /**
     * True only when the stanza was handed to an authenticated connection. A null connection, an
     * unauthenticated one, or one that throws gives false, which send turns into reply "500" and
     * sendChat into isSuccess 2.
     */
    private boolean sendStanza(Message stanza) {
        try {
            if (connection != null && connection.isAuthenticated()) {
                connection.sendStanza(stanza);
                return true;
            }
        } catch (Exception e) {
            Logger.wXmpp("send failed", e);
        }
        return false;
    }

    public void send(XmppMessage message) {
        // The failure reply reuses the request's own type, so handleReply picks the same broadcast
        // as a real answer. For example, a create-circle request that cannot be sent yields
        // ACTION_INTENT_CREATE_GROUP with result "500". The flag is cleared whether or not the
        // send worked.
        boolean sent = sendStanza(message.toStanza(serviceJid()));
        if (!sent && replyOnFailure) {
            handleReply(message.getType(), "500", new JSONObject());
        }
        replyOnFailure = false;
    }

    private static String readBase64(String path) {
        try {
            // The whole file is read into memory and encoded without line breaks; a read failure
            // is logged and gives "", the same value sent when no image path is given.
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.wXmpp("read image failed", path, e);
            return "";
        }
    }

    /**
     * Creates an activity: its JSON, the invited user ids (comma separated) and its picture.
     */
    public void sendCreateActivity(String activityJson, String userIds, String imagePath) {
        // The "image" key is always present, holding either base64 content or "".
        send(new Request(XmppMessage.TYPE_CREATE_ACTIVITY)
                .with("activity", activityJson)
                .with("users", userIds)
                .with("image", TextUtils.isEmpty(imagePath) ? "" : readBase64(imagePath)));
    }

    /**
     * Creates a circle from its JSON; the reply is the created circle's JSON, or "500".
     */
    public void sendCreateCircle(String circleJson) {
        send(new Request(XmppMessage.TYPE_CREATE_CIRCLE).with("circle", circleJson));
    }

    /**
     * Changes the profile; the twelve slots are sent as given ([0] nickname, [1] introduction,
     * [3] weight, [5] sex, [6] height, [7] birthday, [9] avatar file, empty = unchanged) and the
     * avatar file's content goes along. The reply is "1", the new avatar URL, or "500".
     */
    public void modifyUserInfo(String... fields) {
        // fields[9] is read whatever the length, so callers must pass at least ten slots; fewer
        // throws ArrayIndexOutOfBoundsException before anything is sent.
        JSONArray array = new JSONArray();
        for (String field : fields) {
            array.put(field);
        }
        send(new Request(XmppMessage.TYPE_MODIFY_USER_INFO)
                .with("fields", array)
                .with("image", TextUtils.isEmpty(fields[9]) ? "" : readBase64(fields[9])));
    }

    /**
     * Sends a chat message of a circle or an activity and stores it; a failed send is marked so.
     */
    public void sendChat(ChatMessage chat) {
        // Unlike requests, which go as normal messages, chats go as chat-type stanzas; handleChat
        // reads incoming chats by the same JSON keys.
        Message stanza = new Message(serviceJid(), Message.Type.chat);
        JSONObject body = new JSONObject();
        try {
            body.put("messageId", chat.getMessageId());
            body.put("groupId", chat.getGroupId());
            body.put("fromwho", chat.getFromWho());
            body.put("content", chat.getContent());
            body.put("time", chat.getTime());
            body.put("icon", chat.getIcon());
            body.put("destType", chat.getDestType());
            body.put("chatMsgType", chat.getChatMsgType());
        } catch (JSONException e) {
            // All puts share one try, so a put that throws skips every later key; the body then
            // holds only the keys set before it.
            e.printStackTrace();
        }
        stanza.setBody(body.toString());
        // 1 marks sent and 2 failed; the message is stored in either case, carrying that mark.
        chat.setIsSuccess(sendStanza(stanza) ? 1 : 2);
        ChatDao.save(chat);
    }

    /**
     * Builder for the request types that have no public XmppMessage constructor; with returns this
     * so that fields can be chained.
     */
    private static class Request extends XmppMessage {
        Request(int type) {
            super(type);
        }

        Request with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    /**
     * Turns the service's answer to a request of the given type into the broadcast its screen
     * waits for.
     */
    private void handleReply(int type, String result, JSONObject reply) {
        // Reached from processPacket with the service's answer, and from send with "500" and an
        // empty JSONObject; for a goal finish the empty object makes both extras -1.
        Intent intent;
        switch (type) {
            case XmppMessage.TYPE_DELETE_FRIEND:
                // This intent carries no result, so its receivers get the same broadcast for
                // success and for "500".
                intent = new Intent("USER_SERVICE_DELETE_FRIEND");
                break;
            case XmppMessage.TYPE_DELETE_FAMILY_MEMBER:
                intent = new Intent("USER_SERVICE_DELETE_FAMILY_MEMBER").putExtra("text", result);
                break;
            case XmppMessage.TYPE_FAMILY_INVITE:
                // For a family invite the result travels under "userId", not "result".
                intent = new Intent("ACTION_REFRESH_INTERFACE").putExtra("type", type).putExtra("userId", result);
                break;
            case XmppMessage.TYPE_AGREE_FAMILY:
                intent = new Intent("ACTION_REFRESH_INTERFACE").putExtra("type", type).putExtra("text", result);
                break;
            case XmppMessage.TYPE_GOAL_FINISH:
                intent = new Intent("ACTION_POINTS_REWARD_NOTIFICATION")
                        .putExtra("totalPoints", reply.optInt("totalPoints", -1))
                        .putExtra("addPoint", reply.optInt("addPoint", -1));
                break;
            case XmppMessage.TYPE_CREATE_ACTIVITY:
                intent = new Intent("ACTION_INTENT_CREATE_ACTIVITY").putExtra("result", result);
                break;
            case XmppMessage.TYPE_CREATE_CIRCLE:
                intent = new Intent("ACTION_INTENT_CREATE_GROUP").putExtra("result", result);
                break;
            case XmppMessage.TYPE_MODIFY_USER_INFO:
                intent = new Intent("ACTION_INTENT_MODIFY_PERSONAL_DATA").putExtra("result", result);
                break;
            case XmppMessage.TYPE_FRIEND_REQUEST:
                intent = new Intent("com.lvtech.userservice").putExtra("result", result);
                break;
            default:
                // Accepting a friend request or a notice (4, 8, 6, 0).
                intent = "500".equals(result) ? new Intent("ACTION_SYSTEM_MESSAGE_PROCESS_FAIL")
                        : new Intent("com.lvtech.userservice").putExtra("result", result);
        }
        broadcast(intent);
    }

    /**
     * A notice pushed by the service: stored, counted, and applied to the relation table where it
     * changes a friendship; then the lists are told to refresh.
     */
    private void handleNotice(JSONObject json) {
        SocialMessage notice = new SocialMessage(json);
        // Saved before counting, so the new notice is included in countNotices.
        SystemNoticeDao.saveNotice(notice);
        // The profile's dot counts noticeNum - countNotices() + countUnread(): noticeNum is the
        // number of notices known, here all the stored ones.
        SettingsStore.getInstance().setNoticeNum(SystemNoticeDao.countNotices());
        // For example, with 5 stored notices of which 2 are unread, noticeNum becomes 5 and the
        // dot shows 5 - 5 + 2 = 2.
        UserInfo user = new UserInfo();
        user.setUserId(notice.getCreateUsername());
        user.setNickname(notice.getCreateNickname());
        // A friend request records the sender with relation type 3 along with the notice id; an
        // acceptance records type 0; a deletion removes the sender's type-0 relation. Other notice
        // types leave the table unchanged.
        if (notice.getType() == XmppMessage.TYPE_FRIEND_REQUEST) {
            user.setRelationType(3);
            UserRelationTable.dispatchRelation(user, notice.getId());
        } else if (notice.getType() == XmppMessage.TYPE_AGREE_FRIEND) {
            user.setRelationType(0);
            UserRelationTable.dispatchRelation(user);
        } else if (notice.getType() == XmppMessage.TYPE_DELETE_FRIEND) {
            UserRelationTable.deleteRelationOfType(notice.getCreateUsername(), 0);
        }
        // The first broadcast carries the notice type; the second is the general refresh, with no
        // extras.
        broadcast(new Intent("ACTION_MESSAGE_COME_REFRESH_INTERFACE").putExtra("result", notice.getType()));
        broadcast(new Intent("ACTION_REFRESH_INTERFACE"));
    }

    /**
     * Stores an incoming chat addressed to the current user as received, successful and unread; a
     * missing key becomes "" or 0 through optString and optInt.
     */
    private void handleChat(JSONObject json) {
        ChatMessage chat = new ChatMessage();
        chat.setMessageId(json.optString("messageId"));
        chat.setGroupId(json.optString("groupId"));
        chat.setFromWho(json.optString("fromwho"));
        chat.setToWho(App.getCurrentUserId());
        chat.setContent(json.optString("content"));
        chat.setTime(json.optString("time"));
        chat.setIcon(json.optString("icon"));
        chat.setDestType(json.optInt("destType"));
        chat.setChatMsgType(json.optInt("chatMsgType"));
        chat.setFromType(0);
        chat.setIsSuccess(1);
        chat.setIsRead(0);
        ChatDao.save(chat);
        broadcast(new Intent("ACTION_INTENT_GET_NEW_MSG").putExtra("msg", chat.getMessageId()));
    }

    @Override
    public void processPacket(Stanza packet) {
        // The filter set in login passes only messages, so the cast holds.
        Message message = (Message) packet;
        if (message.getBody() == null) {
            return;
        }
        String from = message.getFrom();
        // Only the user service counts as a sender: the resource after the first "/" is dropped
        // and case is ignored, so "UserService@host/x" matches. A missing sender is dropped.
        if (from == null || !serviceJid().equalsIgnoreCase(from.split("/", 2)[0])) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message.getBody());
            // Chats and headlines are routed by stanza type; a normal message is handled only when
            // it carries "reply", and any other is ignored.
            if (message.getType() == Message.Type.chat) {
                handleChat(json);
            } else if (message.getType() == Message.Type.headline) {
                handleNotice(json);
            } else if (json.has("reply")) {
                handleReply(json.getInt("reply"), json.optString("result"), json);
            }
        } catch (JSONException e) {
            // A body that is not JSON, or whose "reply" is not an int, is logged and dropped.
            Logger.wXmpp("bad message", message.getBody(), e);
        }
    }

    @Override
    public void connected(XMPPConnection connection) {
        // Socket open but not yet authenticated, so the state stays at connecting.
        XmppStatus.getInstance().setState(XmppStatus.CONNECTING);
        broadcastLogin(502401);
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        // Also runs for a resumed session, which is reported as online in the same way.
        XmppStatus.getInstance().setState(XmppStatus.ONLINE);
        broadcastLogin(0);
    }

    @Override
    public void connectionClosed() {
        // Also reached through the disconnect calls in login and logout.
        XmppStatus.getInstance().setState(XmppStatus.OFFLINE);
        broadcastLogin(502401);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        XmppStatus.getInstance().setState(XmppStatus.OFFLINE);
        // A conflict stream error is broadcast as 409; any other error as 502401, after which
        // automatic reconnection, once enabled, may start.
        if (e instanceof XMPPException.StreamErrorException && ((XMPPException.StreamErrorException) e)
                .getStreamError().getCondition() == StreamError.Condition.conflict) {
            broadcastLogin(409);
        } else {
            broadcastLogin(502401);
        }
    }

    @Override
    public void reconnectionSuccessful() {
        // Only broadcasts; the state is left as the other callbacks set it.
        broadcastLogin(502401);
    }

    @Override
    public void reconnectingIn(int seconds) {
        // Runs while a reconnection is pending and marks the link as connecting each time.
        XmppStatus.getInstance().setState(XmppStatus.CONNECTING);
        broadcastLogin(-3);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        // Reconnection gave up: offline, reported as server unreachable (502).
        XmppStatus.getInstance().setState(XmppStatus.OFFLINE);
        broadcastLogin(502);
    }
}
