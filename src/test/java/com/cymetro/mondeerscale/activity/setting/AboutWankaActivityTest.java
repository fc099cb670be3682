/*
 * Robolectric test that opens the about screen from the settings hub of a logged-in home and
 * checks its version label and title.
 */
package com.cymetro.mondeerscale.activity.setting;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AboutWankaActivityTest {

    /**
     * The same settings reset runs before and after, so the test starts from a fresh settings flow
     * and leaves one behind.
     */
    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
    }

    @Test
    public void aboutShowsTheAppVersion() {
        SetsAboutActivity hub = click(startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        AboutWankaActivity about = click(hub, R.id.ll_about_wanka_layout, AboutWankaActivity.class);
        // The version label is a v followed by the app version, which is 1.0 in this run.
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(about.getString(R.string.wanka_137), ((TextView) about.findViewById(R.id.titleView)).getText().toString());
    }
}
