/*
 * Robolectric tests of the support screens reached from the settings hub. The first opens the
 * hotline list and reads the first region's group and child rows straight from the expandable
 * adapter. It then opens the website screen and checks that its loading dialog closes once the
 * page reports progress. The second gives the side letter bar a fixed size and sends touches to
 * it, checking the popup letter, the list selection and that the popup hides when the finger
 * lifts.
 */
package com.cymetro.mondeerscale.activity.setting;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.view.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class TechniqueSupportActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
    }

    @Test
    public void supportLeadsToTheHotlineListAndTheWebsite() {
        SetsAboutActivity hub = click(startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        TechniqueSupportActivity support = click(hub, R.id.ll_technique_support, TechniqueSupportActivity.class);

        OfficialPhoneActivity phones = click(support, R.id.ll_official_phone, OfficialPhoneActivity.class);
        ExpandableListView list = phones.findViewById(R.id.list_phone);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Four region groups, each headed by its initial. The first, Brazil, has one support line
        // under it.
        assertEquals(4, adapter.getGroupCount());
        View brazil = adapter.getGroupView(0, false, null, list);
        assertEquals("Brazil", text(brazil, R.id.tv_region_name));
        assertEquals("0800 000 0001", text(brazil, R.id.tv_phone_num));
        assertEquals("B", text(brazil, R.id.tv_first_letter));
        assertEquals(1, adapter.getChildrenCount(0));
        View child = adapter.getChildView(0, 0, true, null, list);
        assertEquals("Support", text(child, R.id.tv_region_name));
        assertEquals("0800 000 0011", text(child, R.id.tv_phone_num));

        OfficialWebSiteActivity site = click(support, R.id.ll_official_website, OfficialWebSiteActivity.class);
        WebView web = site.findViewById(R.id.webView);
        assertEquals(site.getString(R.string.web_url), shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A progress report of 20 is enough to close the loading dialog.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 20);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sideBarLetterSelectsTheFirstRegionWithThatInitial() {
        SetsAboutActivity hub = click(startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        TechniqueSupportActivity support = click(hub, R.id.ll_technique_support, TechniqueSupportActivity.class);
        OfficialPhoneActivity phones = click(support, R.id.ll_official_phone, OfficialPhoneActivity.class);
        SideBar bar = phones.findViewById(R.id.side_bar);
        TextView popup = phones.findViewById(R.id.tv_model);
        ExpandableListView list = phones.findViewById(R.id.list_phone);
        // A height of 500 gives each of the five cells 100 px: y 10 falls in B's cell, 250 in M's,
        // and 490 in the star's.
        bar.layout(0, 0, 40, 500);
        // Letters B, I, M, R and the star share the height: the top cell is B, the middle one M.
        touch(bar, MotionEvent.ACTION_DOWN, 10);
        assertEquals("B", popup.getText().toString());
        touch(bar, MotionEvent.ACTION_MOVE, 250);
        assertEquals("M", popup.getText().toString());
        // M selects list position 2, the first region starting with M.
        assertEquals(2, list.getSelectedItemPosition());
        touch(bar, MotionEvent.ACTION_MOVE, 490);
        assertEquals("☆", popup.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, 490);
        // Lifting the finger leaves the popup invisible rather than gone.
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    /**
     * Sends one touch at x 10 and the given y, with both down time and event time set to now and
     * no meta state.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /**
     * Reads the text of the TextView with this id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
