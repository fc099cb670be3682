/*
 * Walks the registration screens against the stub backend. The email path goes from register to
 * set-password, and the phone path inserts a code screen in between. Codes are read back from
 * BackendServer.lastCode, the same code the stub sent. A finished registration closes the password
 * screen with result 3, and handing that result back closes each earlier screen in turn. The last
 * test runs every validation toast and a stopped server.
 */
package com.cymetro.mondeerscale.activity;

import static com.cymetro.mondeerscale.AccountFlow.started;
import static com.cymetro.mondeerscale.AccountFlow.toast;
import static com.cymetro.mondeerscale.AccountFlow.type;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.cymetro.mondeerscale.AccountFlow;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

    /** Screens with countdown timers are opened through it, which closes them after the test. */
    @Rule
    public final SettingsFlow.Session session = new SettingsFlow.Session();

    /**
     * Opens registration through the login screen's register link; click returns the
     * RegisterActivity that the link started.
     */
    private static RegisterActivity openRegister() {
        return click(AccountFlow.openLogin(), R.id.user_register_tv, RegisterActivity.class);
    }

    /** Sets the password (and the code the field asks for) and sends the registration. */
    private RegisterSetPassworkActivity setPassword(Intent intent, String code) {
        RegisterSetPassworkActivity screen = session.open(RegisterSetPassworkActivity.class, intent);
        type(screen, R.id.code_edt, code);
        type(screen, R.id.password1_edt, "secret1");
        type(screen, R.id.password2_edt, "secret1");
        screen.findViewById(R.id.finish_layout).performClick();
        return screen;
    }

    /** Waits for the screen to close with result 3, then hands that result to the screen before. */
    private static void closesWithResult3(Activity screen, Activity before, Intent intent) throws Exception {
        SettingsFlow.await(screen::isFinishing);
        assertEquals(3, shadowOf(screen).getResultCode());
        shadowOf(before).receiveResult(intent, 3, null);
        assertTrue(before.isFinishing());
    }

    @Test
    public void emailRegistrationSendsTheMailedCodeAndCreatesTheAccount() throws Exception {
        RegisterActivity register = openRegister();
        // The mixed-case address is passed on lowercased in the userEmail extra.
        type(register, R.id.user_name_edt_email, "Cat@Example.com");
        register.findViewById(R.id.user_register_layout).performClick();
        Intent next = started(register);
        assertEquals("cat@example.com", next.getStringExtra("userEmail"));

        RegisterSetPassworkActivity password = setPassword(next, BackendServer.lastCode("cat@example.com"));
        toast(R.string.wanka_148);
        closesWithResult3(password, register, next);
        // The account exists on the server under the lowercase address with the password
        // "secret1".
        assertEquals("cat@example.com", AccountFlow.profile("cat@example.com", "secret1").getString("email"));
    }

    @Test
    public void phoneRegistrationChecksTheTextedCodeAndCreatesTheAccount() throws Exception {
        RegisterActivity register = openRegister();
        // This layout switches the form from email to phone entry.
        register.findViewById(R.id.user_check_phone_or_email_layout).performClick();
        type(register, R.id.user_name_edt_phone, "13800000002");
        register.findViewById(R.id.user_register_layout).performClick();
        Intent codeIntent = started(register);
        RegisterCodeActivity code = session.open(RegisterCodeActivity.class, codeIntent);
        String sent = BackendServer.lastCode("13800000002");
        type(code, R.id.code_edt, sent);
        code.findViewById(R.id.yanzhen_layout).performClick();
        Intent passwordIntent = started(code);
        assertEquals("13800000002", passwordIntent.getStringExtra("userPhone"));

        // Result 3 closes the code screen first. Its own result code is then handed to the
        // register screen, which finishes as well.
        closesWithResult3(setPassword(passwordIntent, sent), code, passwordIntent);
        shadowOf(register).receiveResult(codeIntent, shadowOf(code).getResultCode(), null);
        assertTrue(register.isFinishing());
        assertEquals("13800000002", AccountFlow.profile("13800000002", "secret1").getString("phoneNumber"));
    }

    @Test
    public void badEntriesCodesPasswordsAndNoServerAreTurnedBack() throws Exception {
        AccountFlow.registerEmail("amy@example.com", "secret1");
        RegisterActivity register = openRegister();
        ((CheckBox) register.findViewById(R.id.agree_agerrment_chb)).setChecked(false);
        register.findViewById(R.id.user_register_layout).performClick();
        toast(R.string.register_agree_agreement);
        ((CheckBox) register.findViewById(R.id.agree_agerrment_chb)).setChecked(true);
        type(register, R.id.user_name_edt_email, "cat@example");
        register.findViewById(R.id.user_register_layout).performClick();
        toast(R.string.register_check_email_type);
        type(register, R.id.user_name_edt_email, "amy@example.com");
        register.findViewById(R.id.user_register_layout).performClick();
        toast(R.string.register_your_email_have_register);
        register.findViewById(R.id.user_check_phone_or_email_layout).performClick();
        // The ten-digit number is refused, while the eleven-digit one further down is accepted.
        type(register, R.id.user_name_edt_phone, "2380000000");
        register.findViewById(R.id.user_register_layout).performClick();
        toast(R.string.register_phone_ereer);
        // None of the refused entries started a screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.user_name_edt_phone, "13800000003");
        register.findViewById(R.id.user_register_layout).performClick();
        RegisterCodeActivity code = session.open(RegisterCodeActivity.class, started(register));
        // A five-digit code gets the six-digit message.
        type(code, R.id.code_edt, "12345");
        code.findViewById(R.id.yanzhen_layout).performClick();
        toast(R.string.register_must_six);
        // The wrong code is chosen to differ from the sent one: "000000", or "111111" if "000000"
        // was sent.
        String wrong = BackendServer.lastCode("13800000003").equals("000000") ? "111111" : "000000";
        type(code, R.id.code_edt, wrong);
        code.findViewById(R.id.yanzhen_layout).performClick();
        toast(R.string.register_yanzhen_failed);

        // The intent carries only the email extra, and "123456" is refused as the code for that
        // address.
        Intent mail = new Intent().putExtra("userEmail", "cat@example.com");
        RegisterSetPassworkActivity password = setPassword(mail, "123456");
        toast(R.string.register_yanzhen_failed);
        // Only the first password field is retyped, so the second still holds "secret1". "12345"
        // gets the length message, and "secret2" then gets the mismatch message.
        type(password, R.id.password1_edt, "12345");
        password.findViewById(R.id.finish_layout).performClick();
        toast(R.string.register_password_mast_4_to_10);
        type(password, R.id.password1_edt, "secret2");
        password.findViewById(R.id.finish_layout).performClick();
        toast(R.string.register_password_is_not_common);
        type(password, R.id.password1_edt, "secret1");
        // The entries now match, but with the server stopped the submit times out and the screen
        // stays open.
        SettingsFlow.stopServer();
        password.findViewById(R.id.finish_layout).performClick();
        toast(R.string.time_out);
        assertFalse(password.isFinishing());
    }
}
