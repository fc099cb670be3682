/*
 * Robolectric tests of the language screen reached from the settings hub. Picking a radio button
 * stores a language code (and for Chinese, a country) and starts the home screen again with
 * clear-top. The screens started after that use the chosen locale, which the tests check through
 * the configuration and the hub's texts. The first test goes from English to German and back. The
 * second starts from a stored zh with TW and shows that picking simplified Chinese keeps zh but
 * stores the country CN.
 */
package com.cymetro.mondeerscale.activity.setting;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.next;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LanguageChangeActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
    }

    @Test
    public void pickedLanguageIsStoredAndAppliedToTheNextScreens() {
        SetsAboutActivity hub = click(startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        // With default settings the hub shows English.
        assertEquals("English", languageText(hub));
        LanguageChangeActivity languages = click(hub, R.id.ll_set_language, LanguageChangeActivity.class);
        assertTrue(((RadioButton) languages.findViewById(R.id.rb_en)).isChecked());

        languages.findViewById(R.id.rb_de).performClick();
        assertEquals("de", SettingsStore.getInstance().getDefaultLanguage());
        // peek leaves the intent in the queue, so next() below can still build the home from it.
        Intent back = shadowOf(languages).peekNextStartedActivity();
        // With FLAG_ACTIVITY_CLEAR_TOP set, the activities above the existing home are cleared
        // rather than a new home being stacked on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ElectronicScaleActivity home = next(languages, ElectronicScaleActivity.class);
        // The home built after the choice runs in the German locale.
        assertEquals("de", language(home));
        hub = click(home, R.id.base_left_imagebtn, SetsAboutActivity.class);
        assertEquals("de", language(hub));
        // The hub's own title and rows read in German, and in English again once English is chosen.
        assertEquals("Einstellungen Sprache Deutsch", texts(hub));
        languages = click(hub, R.id.ll_set_language, LanguageChangeActivity.class);
        languages.findViewById(R.id.rb_en).performClick();
        hub = click(next(languages, ElectronicScaleActivity.class), R.id.base_left_imagebtn, SetsAboutActivity.class);
        assertEquals("Settings Language English", texts(hub));
    }

    /**
     * Joins the hub title, the first child of the language row and the current language label with
     * single spaces, so one string checks all three.
     */
    private static String texts(SetsAboutActivity hub) {
        ViewGroup row = (ViewGroup) hub.findViewById(R.id.ll_set_language);
        return ((TextView) hub.findViewById(R.id.titleView)).getText() + " "
                + ((TextView) row.getChildAt(0)).getText() + " " + languageText(hub);
    }

    @Test
    public void traditionalChineseSharesTheZhCodeAndIsToldApartByCountry() {
        // Both values are stored before any screen starts, so the first hub already uses zh_TW.
        SettingsStore.getInstance().setDefaultLanguage("zh");
        SettingsStore.getInstance().setDefaultLanguageCountry("TW");
        SetsAboutActivity hub = click(startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        // A Locale's toString joins language and country with an underscore, as in zh_TW.
        assertEquals("zh_TW", hub.getResources().getConfiguration().getLocales().get(0).toString());
        assertEquals(hub.getString(R.string.language_zh_tw), languageText(hub));

        LanguageChangeActivity languages = click(hub, R.id.ll_set_language, LanguageChangeActivity.class);
        assertTrue(((RadioButton) languages.findViewById(R.id.rb_zh_tw)).isChecked());
        languages.findViewById(R.id.rb_zh).performClick();
        // Picking simplified Chinese changes the country to CN while the language code stays zh.
        assertEquals("CN", SettingsStore.getInstance().getDefaultLanguageCountry());
        ElectronicScaleActivity home = next(languages, ElectronicScaleActivity.class);
        assertEquals("zh_CN", home.getResources().getConfiguration().getLocales().get(0).toString());
    }

    /**
     * Takes only the language part of the first locale, so de matches whatever country comes with
     * it.
     */
    private static String language(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private static String languageText(SetsAboutActivity hub) {
        return ((TextView) hub.findViewById(R.id.tv_language)).getText().toString();
    }
}
