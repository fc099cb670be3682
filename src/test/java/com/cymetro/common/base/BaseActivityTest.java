/*
 * Robolectric tests of behaviour shared by the base screens: hosting the layout under the title
 * bar, the back button, and the first-run choice of display language. screenLocale fakes the
 * system language through the JVM default locale, builds a FeedbackActivity, and reads the locale
 * that the screen's resources ended up with. The choice is saved in the
 * "SYSTEM_GLOBAL_PARAM_SETTING" preferences and wins on later runs, so cases that need a first run
 * clear those preferences first.
 */
package com.cymetro.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.setting.FeedbackActivity;
import com.cymetro.mondeerscale.activity.thrid.ThridPartyActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * AppTestRunner keeps Hessian on the test's class loader and hands out the XMPP service binder
 * before each test.
 */
@RunWith(AppTestRunner.class)
public class BaseActivityTest {

    /**
     * This preference file holds the saved choice under the keys defaultLanguage and
     * defaultLanguageCountry.
     */
    private static SharedPreferences languagePrefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("SYSTEM_GLOBAL_PARAM_SETTING", Context.MODE_PRIVATE);
    }

    /** The locale a BaseActivity screen gets when the system locale is {@code system}. */
    private static Locale screenLocale(Locale system) {
        // The default is set before the screen is built so that the screen's creation sees it as
        // the system language.
        Locale.setDefault(system);
        Activity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The first locale in the configuration is the one the screen's text resources resolve
        // with.
        return screen.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void screensHostTheirLayoutUnderTheTitleBar() {
        // BaseSupportActivity: setContentViewIncludeTopBar + setTitle(int).
        ThridPartyActivity list = Robolectric.buildActivity(ThridPartyActivity.class).setup().get();
        // The title text comes from the screen's setTitle, and the back image button finishes the
        // screen.
        assertEquals(list.getString(R.string.thrid_parth_service),
                ((TextView) list.findViewById(R.id.titleView)).getText().toString());
        assertTrue(list.findViewById(R.id.ll_qq_health).isShown());
        list.findViewById(R.id.base_left_imagebtn).performClick();
        assertTrue(list.isFinishing());

        // BaseActivity: a layout that includes the bar, title set before onStart finds it.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(feedback.getString(R.string.wanka_304),
                ((TextView) feedback.findViewById(R.id.titleView)).getText().toString());
        assertTrue(feedback.findViewById(R.id.base_right_btn).isShown());
        feedback.findViewById(R.id.base_left_imagebtn).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void firstRunChineseOutsideMainlandGivesTraditionalAndSticks() {
        // Chinese with the Hong Kong region is shown as zh-TW, and that language and country are
        // saved.
        assertEquals(new Locale("zh", "TW"), screenLocale(new Locale("zh", "HK")));
        assertEquals("zh", languagePrefs().getString("defaultLanguage", ""));
        assertEquals("TW", languagePrefs().getString("defaultLanguageCountry", ""));

        // The saved choice wins over a later system language.
        assertEquals(new Locale("zh", "TW"), screenLocale(Locale.FRANCE));
    }

    @Test
    public void firstRunPicksSupportedSystemLanguageElseEnglish() {
        // Clearing the saved choice makes each case below a first run.
        languagePrefs().edit().clear().commit();
        // A supported language keeps only its language code: pt-BR becomes pt with no country.
        assertEquals(new Locale("pt"), screenLocale(new Locale("pt", "BR")));

        languagePrefs().edit().clear().commit();
        // Japanese is not supported, so English is used and saved.
        assertEquals(new Locale("en"), screenLocale(Locale.JAPAN));
        assertEquals("en", languagePrefs().getString("defaultLanguage", ""));

        languagePrefs().edit().clear().commit();
        assertEquals(new Locale("zh"), screenLocale(Locale.CHINA));
        // Mainland Chinese saves no country, and getString returns its "" default.
        assertEquals("", languagePrefs().getString("defaultLanguageCountry", ""));

        // A saved language with no country is used as given, whatever the system language is.
        languagePrefs().edit().clear().putString("defaultLanguage", "de").commit();
        assertEquals(new Locale("de"), screenLocale(Locale.FRANCE));
    }
}
