package com.cymetro.mondeerscale.model;

import java.io.Serializable;

/**
 * What the circle screens list and pick: a circle or an activity, with its unread chat count and
 * selection mark.
 */
public abstract class CircleItem implements Serializable {

    private int unreadCount;
    private boolean selected;

    /** The id this item stands under in table user_relation. */
    public abstract String getUserId();

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
