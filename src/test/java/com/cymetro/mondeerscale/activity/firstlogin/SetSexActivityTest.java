/*
 * Runs the first-login wizard for a newly registered email user. After login, the sex screen is
 * built from the intent the login screen launched, and each next button opens the weight, height
 * and age screens in turn. The weight and height pickers are moved by synthetic touch drags. The
 * final next launches ElectronicScaleActivity. The chosen values are then checked in the server
 * profile fetched through AccountFlow and in the app's local UserInfo.
 */
package com.cymetro.mondeerscale.activity.firstlogin;

import static com.cymetro.mondeerscale.AccountFlow.started;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cymetro.mondeerscale.AccountFlow;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.activity.LoginAcitivty;
import com.cymetro.mondeerscale.model.UserInfo;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The first-login wizard: sex, weight, height and age, saved at the server and locally. */
@RunWith(AppTestRunner.class)
public class SetSexActivityTest {

    @Rule
    public final SettingsFlow.Session session = new SettingsFlow.Session();

    /** Drags the picker by the given number of items (one item is 24 sp times its spacing). */
    private static void drag(Activity screen, float items, boolean horizontal) {
        View picker = screen.findViewById(R.id.pickerView);
        // Pixels per item are 24 sp times scaledDensity times the spacing factor, 2.5 horizontal
        // and 1.8 vertical; at scaledDensity 1, six items horizontally is 6 × 24 × 2.5 = 360 px.
        // Negative counts drag left or up.
        float by = items * 24 * screen.getResources().getDisplayMetrics().scaledDensity * (horizontal ? 2.5f : 1.8f);
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp, and the single move jumps straight from the down
        // point to the target.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        float x = horizontal ? 300 + by : 300;
        float y = horizontal ? 300 : 300 + by;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void wizardSavesSexWeightHeightAndAgeThenOpensTheScaleHome() throws Exception {
        AccountFlow.registerEmail("amy@example.com", "secret1");
        LoginAcitivty login = AccountFlow.openLogin();
        AccountFlow.login(login, "amy@example.com", "secret1");
        // started(login) is the intent the login screen launched; building SetSexActivity from it
        // and calling setup() runs the screen through its start as if it had been launched.
        SetSexActivity sex = Robolectric.buildActivity(SetSexActivity.class, started(login)).setup().get();

        // Picking the boy image is what reads back as gender 0 on the server and sex 0 locally.
        sex.findViewById(R.id.boy_imageVIew).performClick();
        SetWeightActivity weight = click(sex, R.id.next_btn, SetWeightActivity.class);
        // Six items to the left must leave 56 shown.
        drag(weight, -6, true);
        assertEquals("56", ((TextView) weight.findViewById(R.id.weight_tv)).getText().toString());
        SetHeightActivity height = click(weight, R.id.next_btn, SetHeightActivity.class);
        // Two items down must leave 168 shown.
        drag(height, 2, false);
        assertEquals("168", ((TextView) height.findViewById(R.id.height_tv)).getText().toString());
        SetYoungActivity age = click(height, R.id.next_btn, SetYoungActivity.class);
        // Choosing linear_layout2 saves a birthday of January 1st, forty years before the current
        // year, as computed below.
        age.findViewById(R.id.linear_layout2).performClick();
        age.findViewById(R.id.next_btn).performClick();
        // The last next starts the scale home, read from the intent the age screen launched.
        assertEquals(ElectronicScaleActivity.class.getName(), started(age).getComponent().getClassName());

        // Built from the current year, so the expected birthday moves with the date of the run.
        String birthday = (Calendar.getInstance().get(Calendar.YEAR) - 40) + "-01-01";
        JSONObject server = AccountFlow.profile("amy@example.com", "secret1");
        assertEquals(0, server.getInt("gender"));
        assertEquals(56.0, server.getDouble("weight"), 0.01);
        assertEquals(168, server.getInt("height"));
        assertEquals(birthday, server.getString("birthday"));
        UserInfo local = App.getInstance().getUserProfile();
        // The local profile reads the value with getSex and the server calls it gender; both hold
        // 0.
        assertEquals(0, local.getSex());
        assertEquals(56.0, local.getWeight(), 0.01);
        assertEquals(168, local.getHeight());
        assertEquals(birthday, local.getBirthday());
    }
}
