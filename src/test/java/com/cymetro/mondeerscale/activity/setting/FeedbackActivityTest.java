/*
 * Robolectric test of the feedback screen reached from the settings hub. Sending with an empty
 * field shows the wanka_305 toast. Sending typed text reaches the test server, after which the
 * wanka_306 toast shows and the screen finishes.
 */
package com.cymetro.mondeerscale.activity.setting;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.EditText;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Setup and teardown for the test, including the server the login uses, come from this rule.
     */
    @Rule
    public final SettingsFlow.Session session = new SettingsFlow.Session();

    @Test
    public void feedbackReachesTheServerAndClosesTheScreen() throws Exception {
        SettingsFlow.loginNewUser("feedback-user");
        SetsAboutActivity hub = click(startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        FeedbackActivity feedback = click(hub, R.id.ll_suggestion_layout, FeedbackActivity.class);

        feedback.findViewById(R.id.base_right_btn).performClick();
        assertEquals(feedback.getString(R.string.wanka_305), ShadowToast.getTextOfLatestToast());

        // The editor is the first child of the text container, not the container itself.
        EditText text = (EditText) ((ViewGroup) feedback.findViewById(R.id.text)).getChildAt(0);
        text.setText("Please add a dark theme");
        feedback.findViewById(R.id.base_right_btn).performClick();
        // Waits for the screen to finish, because sending completes after the click returns.
        SettingsFlow.await(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.wanka_306), ShadowToast.getTextOfLatestToast());
    }
}
