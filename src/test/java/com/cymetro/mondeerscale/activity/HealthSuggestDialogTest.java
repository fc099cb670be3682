/*
 * Checks the text and icon of the health suggestion dialog shown over the scale home for a single
 * weighing. Each grade call builds a BodyFatRecord, shows the dialog on the home's fragment
 * manager, runs the main looper and reads the dialog's content text. The weight, BMI and body fat
 * inputs are graded separately, and any value out of range gives the "bad" ending. ScaleFlow.reset
 * runs before and after each test.
 */
package com.cymetro.mondeerscale.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.model.BodyFatRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The grades of a weighing on the scale home, for the visitor (170 cm, male): weight against a
 * BMI of 18.5 to 24 at that height (53.5 to 69.4 kg), BMI on the dial's six levels, body fat
 * against 10 to 20 %.
 */
@RunWith(AppTestRunner.class)
public class HealthSuggestDialogTest {

    @Before
    @After
    public void reset() throws Exception {
        ScaleFlow.reset();
    }

    /**
     * Only weight, fat and BMI vary between calls; every other record field is fixed, so the
     * graded text depends on those three alone.
     */
    private static String grade(FragmentManager fm, double weight, double bmi, double fat) {
        HealthSuggestDialog.show(fm, new BodyFatRecord(0, 1, 0, 0, 1, weight, fat, 55, 3, 38, 7, 1500, bmi,
                System.currentTimeMillis(), 0, 0));
        // Running the main looper commits the dialog's fragment transaction, so its view exists
        // when the helper looks it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        HealthSuggestDialog dialog = (HealthSuggestDialog) fm.findFragmentByTag("HealthSuggestDialogFragment");
        return ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void weightBmiAndFatAreGradedLowNormalOrHigh() {
        ElectronicScaleActivity home = SettingsFlow.startLoggedIn();
        FragmentManager fm = home.getFragmentManager();
        String bad = home.getString(R.string.health_suggest_end_bad);

        // 50 kg is below 53.5, BMI 17.3 is underweight and 8 % is below 10, so all three are low.
        assertEquals("Weight: Low, BMI: Underweight, body fat: Low. " + bad, grade(fm, 50, 17.3, 8));
        // 84 kg is above 69.4, BMI 29.1 is overweight and 25 % is above 20, so all three are high.
        assertEquals("Weight: High, BMI: Overweight, body fat: High. " + bad, grade(fm, 84, 29.1, 25));
        // One value out of range is enough for the "unhealthy" verdict and icon.
        assertEquals("Weight: Normal, BMI: Slightly overweight, body fat: Normal. " + bad, grade(fm, 69, 24.5, 15));
        // The icon is read from the dialog of the mixed case just above, where BMI 24.5 is past
        // 24.
        ImageView icon = fm.findFragmentByTag("HealthSuggestDialogFragment").getView().findViewById(R.id.iv_type_icon);
        // getCreatedFromResId reports which drawable resource the image was loaded from.
        assertEquals(R.drawable.report_unhealth, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // 60 kg falls within 53.5 to 69.4, BMI 20.8 is normal, and 20 % still counts as normal, so
        // the upper fat bound is inclusive.
        assertEquals("Weight: Normal, BMI: Normal, body fat: Normal. " + home.getString(R.string.health_suggest_end_good),
                grade(fm, 60, 20.8, 20));
        assertEquals(R.drawable.report_health, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
