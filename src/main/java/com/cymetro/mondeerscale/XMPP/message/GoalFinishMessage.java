package com.cymetro.mondeerscale.XMPP.message;

/**
 * Reports a finished goal or a share ("goalFinish", "shareXL", "shareWX") so the service can
 * award points; it answers with the new total and the points added.
 */
public class GoalFinishMessage extends XmppMessage {

    public GoalFinishMessage(String tag) {
        super(TYPE_GOAL_FINISH);
        put("tag", tag);
    }
}
