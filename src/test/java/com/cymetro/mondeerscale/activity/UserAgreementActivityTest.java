/*
 * Follows the link from the registration screen to the user agreement and checks what it shows:
 * the agreement text in a TextView, the web view hidden and the agreement title.
 * SettingsFlow.reset runs before and after.
 */
package com.cymetro.mondeerscale.activity;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cymetro.mondeerscale.AccountFlow;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class UserAgreementActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
    }

    @Test
    public void registrationLinkShowsTheAgreementText() {
        RegisterActivity register = click(AccountFlow.openLogin(), R.id.user_register_tv, RegisterActivity.class);
        UserAgreementActivity agreement = click(register, R.id.agree_agreement_tv, UserAgreementActivity.class);
        TextView text = agreement.findViewById(R.id.tv_content_userAgreement);
        assertEquals(View.VISIBLE, text.getVisibility());
        // The web view is hidden because the agreement comes from local text, not a loaded page.
        assertEquals(View.GONE, agreement.findViewById(R.id.wb).getVisibility());
        // Only a phrase is matched, so the check does not depend on the full agreement wording.
        assertTrue(text.getText().toString().contains("terms of use"));
        assertEquals(agreement.getString(R.string.userAgreement_title),
                ((TextView) agreement.findViewById(R.id.titleView)).getText().toString());
    }
}
