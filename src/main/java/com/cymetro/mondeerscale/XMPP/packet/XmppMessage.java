/*
 * Adds nothing to the base request and forwards four of its constructors unchanged, so messages
 * built here serialize and send exactly like the base type; the (type, noticeId) notice form is
 * not forwarded.
 */
package com.cymetro.mondeerscale.XMPP.packet;

/**
 * The same request as XMPP.message.XmppMessage, under the package some screens import it from.
 */
public class XmppMessage extends com.cymetro.mondeerscale.XMPP.message.XmppMessage {

    public XmppMessage(String messageId) {
        super(messageId);
    }

    public XmppMessage(String toUserId, String myNickname, String myUserId) {
        super(toUserId, myNickname, myUserId);
    }

    public XmppMessage(String familyName, String toUserId, int type, String familyId, String myNickname) {
        super(familyName, toUserId, type, familyId, myNickname);
    }

    public XmppMessage(int type, String groupId, String userId) {
        super(type, groupId, userId);
    }
}
