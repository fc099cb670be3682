/*
 * Robolectric check that a first start routes from the splash to the guide pager, and that the
 * last page's button ends the guide. The stored launch-show flag is set before the splash is
 * built, and the splash passes control to GuidePageActivity. The test then jumps to the final page
 * and clicks its button, which clears the flag and starts the scale home. enterButton finds a
 * page's button through the fragment manager rather than through the pager.
 */
package com.cymetro.mondeerscale.activity;

import static com.cymetro.mondeerscale.SettingsFlow.idle;
import static com.cymetro.mondeerscale.SettingsFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class GuidePageActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
    }

    /**
     * Matches fragments by their "page" argument. Only fragments the pager has already created are
     * in the manager, so a page that was never shown or preloaded ends in the AssertionError.
     */
    private static Button enterButton(GuidePageActivity guide, int page) {
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("page") == page) {
                return f.getView().findViewById(R.id.btn_experience_immediately);
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastPageEntersTheApp() {
        SettingsStore.getInstance().setLaunchShow(true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        GuidePageActivity guide = next(launch, GuidePageActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide_page);
        View dots = guide.findViewById(R.id.ll_guide_page_dot);
        // Five pages, so the last index is 4.
        assertEquals(5, pager.getAdapter().getCount());
        // The first page carries the same button but keeps it hidden.
        assertEquals(View.GONE, enterButton(guide, 0).getVisibility());

        // Passing false skips smooth scrolling, so the jump to the last page is immediate; the
        // idle that follows lets the page's fragment settle.
        pager.setCurrentItem(4, false);
        idle();
        assertEquals(View.GONE, dots.getVisibility());
        Button enter = enterButton(guide, 4);
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertFalse(enter.getText().toString().isEmpty());
        enter.performClick();
        // Clicking clears the flag, so a later start no longer shows the guide.
        assertFalse(SettingsStore.getInstance().isLaunchShow());
        assertEquals(ElectronicScaleActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
