/*
 * Robolectric test that goes from a logged-in scale home through the settings hub to the scale FAQ
 * screen and checks what its list holds. A scale-flow reset runs before and after the test. The
 * rows are read straight from the list's adapter, so the test does not scroll.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.setting.SetsAboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The scale FAQ from the settings hub. */
@RunWith(AppTestRunner.class)
public class ScaleHelpActivityTest {

    /**
     * Both annotations run the same reset, so the test starts from a fresh scale flow and leaves
     * one behind.
     */
    @Before
    @After
    public void reset() throws Exception {
        ScaleFlow.reset();
    }

    @Test
    public void hubOpensTheThirteenQuestionsWithTheirAnswers() {
        SetsAboutActivity hub = click(SettingsFlow.startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        ScaleHelpActivity help = click(hub, R.id.ll_scales_help, ScaleHelpActivity.class);
        ListView list = help.findViewById(R.id.listview);
        // The FAQ list holds thirteen entries.
        assertEquals(13, list.getAdapter().getCount());
        // Position 8 is the ninth row. Calling getView with a null convertView inflates a new row,
        // whose title and content are compared with the string resources ending in 18.
        View ninth = list.getAdapter().getView(8, null, list);
        assertEquals(help.getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai_18),
                ((TextView) ninth.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(help.getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai_content_18),
                ((TextView) ninth.findViewById(R.id.tv_content)).getText().toString());
    }
}
