/*
 * Checks, through AddMemberActivity, that FragmentUtil.getActiveFragments finds the one active
 * platform fragment and that a click in the host reaches it. The click on member_normal_layout
 * must lead to ModifyMemberInfoActivity being started.
 */
package com.cymetro.mondeerscale.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.scale.family.AddMemberActivity;
import com.cymetro.mondeerscale.activity.scale.family.ModifyMemberInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class FragmentUtilTest {

    /** AddMemberActivity hands its clicks to the active platform fragments FragmentUtil finds. */
    @Test
    public void activeFragmentsReceiveTheHostsClicks() {
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // before it is counted.
        AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        assertEquals(1, FragmentUtil.getActiveFragments(add.getFragmentManager()).size());

        add.findViewById(R.id.member_normal_layout).performClick();
        // Robolectric records the started intent instead of launching it, and the intent's
        // component names the target activity.
        assertEquals(ModifyMemberInfoActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
