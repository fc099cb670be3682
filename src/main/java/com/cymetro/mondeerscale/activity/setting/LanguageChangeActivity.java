/*
 * Lets the user pick the app language from a radio group. The current choice is checked from the
 * stored language and country. Any change stores the new language (and the country, for Chinese),
 * re-applies it through App.initLanguage and returns to ElectronicScaleActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.cymetro.mondeerscale.util.SettingsStore;

public class LanguageChangeActivity extends BaseActivity{
    private RadioGroup languageGroup;

    private RadioButton selectedButton;

    String languageCode="";
    String regionCode="";

    private String[] languageNames=new String[]{};

    private String[] languageCodes=new String[]{};


    private void returnToMain() {
        Intent intent = new Intent(LanguageChangeActivity.this, ElectronicScaleActivity.class);
        // CLEAR_TOP finishes the activities above an existing ElectronicScaleActivity in the task,
        // so the user lands back on the main screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_language);

        languageCode = SettingsStore.getInstance().getDefaultLanguage();
        regionCode = SettingsStore.getInstance().getDefaultLanguageCountry();

        languageNames = this.getResources().getStringArray(R.array.language_name);
        languageCodes = this.getResources().getStringArray(R.array.language_code);

        languageGroup = (RadioGroup) findViewById(R.id.rg_language);

        // The button id is found by name, so stored code en gives rb_en; a code with no matching
        // id yields null, hence the check.
        selectedButton = (RadioButton) findViewById(DensityUtils.getIdByName("rb_"+languageCode));
        if (selectedButton != null) selectedButton.setChecked(true);

        // Chinese with region TW overrides that choice with rb_zh_tw. These setChecked calls come
        // before the listener is attached, so restoring the state saves nothing and does not
        // restart the main screen.
        if (languageCode.equals("zh") && regionCode.equals("TW")){
            selectedButton = (RadioButton) findViewById(R.id.rb_zh_tw);
            selectedButton.setChecked(true);
        }

        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two Chinese buttons write a country; other languages leave the stored
                // country as it was. An unmatched id keeps the previous languageCode, which is
                // written back unchanged below.
                switch (checkedId) {
                    case R.id.rb_zh_tw:
                        languageCode = "zh";
                        SettingsStore.getInstance().setDefaultLanguageCountry("TW");
                        break;
                    case R.id.rb_en:
                        languageCode = "en";
                        break;
                    case R.id.rb_zh:
                        languageCode = "zh";
                        SettingsStore.getInstance().setDefaultLanguageCountry("CN");
                        break;
                    case R.id.rb_ru:
                        languageCode = "ru";
                        break;
                    case R.id.rb_it:
                        languageCode = "it";
                        break;
                    case R.id.rb_es:
                        languageCode = "es";
                        break;
                    case R.id.rb_fr:
                        languageCode = "fr";
                        break;
                    case R.id.rb_de:
                        languageCode = "de";
                        break;
                    case R.id.rb_pt:
                        languageCode = "pt";
                        break;
                }
                SettingsStore.getInstance().setDefaultLanguage(languageCode);
                App.getInstance().initLanguage();
                returnToMain();
            }
        });
    }
}
