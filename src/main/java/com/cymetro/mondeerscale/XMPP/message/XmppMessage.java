package com.cymetro.mondeerscale.XMPP.message;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the user service. It travels as a normal XMPP message whose body is a JSON object
 * with the request "type" and its fields; the service answers with a body holding "reply" (the
 * same type) and "result", which XmppManager turns into the broadcast the screens wait for.
 * Request types reuse the notice types of SocialMessage where one exists.
 */
public class XmppMessage {
    public static final int TYPE_FRIEND_REQUEST = 1;
    public static final int TYPE_AGREE_FRIEND = 4;
    public static final int TYPE_DELETE_FRIEND = 10;
    public static final int TYPE_FAMILY_INVITE = 30;
    public static final int TYPE_DELETE_FAMILY_MEMBER = 31;
    public static final int TYPE_AGREE_FAMILY = 32;
    public static final int TYPE_GOAL_FINISH = 40;
    public static final int TYPE_CREATE_ACTIVITY = 41;
    public static final int TYPE_MODIFY_USER_INFO = 42;
    public static final int TYPE_CREATE_CIRCLE = 43;

    protected final int type;
    protected final JSONObject body = new JSONObject();
    protected final Message stanza = new Message();

    protected XmppMessage(int type) {
        this.type = type;
        put("type", type);
    }

    /**
     * Delete a friend (10: group "", friend id) or a family member (31: family id, user id).
     */
    public XmppMessage(int type, String groupId, String userId) {
        this(type);
        put("groupId", groupId);
        put("userId", userId);
    }

    /**
     * Process a notice: 8 accept an activity, 6 a circle, 32 a family invitation, 0 other.
     */
    public XmppMessage(int type, String noticeId) {
        this(type);
        put("id", noticeId);
    }

    /**
     * Accept the friend request stored under messageId.
     */
    public XmppMessage(String messageId) {
        this(TYPE_AGREE_FRIEND);
        put("messageId", messageId);
    }

    /**
     * Ask toUserId to become my friend.
     */
    public XmppMessage(String toUserId, String myNickname, String myUserId) {
        this(TYPE_FRIEND_REQUEST);
        put("to", toUserId);
        put("nickname", myNickname);
        put("from", myUserId);
    }

    /**
     * Invite toUserId into my family (type 30).
     */
    public XmppMessage(String familyName, String toUserId, int type, String familyId, String myNickname) {
        this(type);
        put("title", familyName);
        put("to", toUserId);
        put("groupId", familyId);
        put("nickname", myNickname);
    }

    public int getType() {
        return type;
    }

    protected void put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stanza addressed to the given service, with the JSON body.
     */
    public Message toStanza(String to) {
        stanza.setTo(to);
        stanza.setType(Message.Type.normal);
        stanza.setBody(body.toString());
        return stanza;
    }

    public CharSequence toXML() {
        stanza.setBody(body.toString());
        return stanza.toXML();
    }
}
