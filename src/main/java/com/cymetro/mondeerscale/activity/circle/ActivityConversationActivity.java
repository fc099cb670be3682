package com.cymetro.mondeerscale.activity.circle;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.ActivityInfo;

/**
 * The chat of a circle activity: the "circle" extra is an ActivityInfo, whose uid is the chat
 * group.
 */
public class ActivityConversationActivity extends ConversationActivity {

    @Override
    protected void readTarget() {
        ActivityInfo activity = (ActivityInfo) getIntent().getSerializableExtra("circle");
        groupId = activity.getUid();
        destType = 2;
        activity.setUnreadCount(0);
        App.getInstance().setChangedCircleItem(activity);
    }
}
