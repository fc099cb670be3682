package com.cymetro.mondeerscale.activity.setting;

import com.cymetro.mondeerscale.R;

/**
 * 联系我们: the technique support screen under the contact-us title, used by
 * App.isContactUsEdition() builds.
 */
public class ContactUsActivity extends TechniqueSupportActivity {

    @Override
    protected int getTitleRes() {
        return R.string.contact_us;
    }
}
