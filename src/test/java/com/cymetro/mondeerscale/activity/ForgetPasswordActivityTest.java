package com.cymetro.mondeerscale.activity;

import static com.cymetro.mondeerscale.AccountFlow.started;
import static com.cymetro.mondeerscale.AccountFlow.toast;
import static com.cymetro.mondeerscale.AccountFlow.type;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymetro.mondeerscale.AccountFlow;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

@RunWith(AppTestRunner.class)
public class ForgetPasswordActivityTest {

    /** Screens with countdown timers are opened through it, which closes them after the test. */
    @Rule
    public final SettingsFlow.Session session = new SettingsFlow.Session();

    /**
     * Opens a fresh login screen on every call, so one test can make several requests; it does not
     * wait, and the caller checks the toast.
     */
    private static ForgetPasswordActivity askFor(String account) {
        ForgetPasswordActivity forget = click(AccountFlow.openLogin(), R.id.user_forget_password_layout,
                ForgetPasswordActivity.class);
        type(forget, R.id.user_name_edt_forgetPwd, account);
        forget.findViewById(R.id.sent_code_layout_forgetPwd).performClick();
        return forget;
    }

    /**
     * Returns the same screen so a test can retry on it after a refusal.
     */
    private static ResetPwdBySmsCodeActivity reset(ResetPwdBySmsCodeActivity screen, String code, String pwd,
            String again) {
        type(screen, R.id.sms_code_resetPwdBySms, code);
        type(screen, R.id.pwd_resetPwdBySms, pwd);
        type(screen, R.id.second_pwd_resetPwdBySms, again);
        screen.findViewById(R.id.finish_resetPwdBySms).performClick();
        return screen;
    }

    @Test
    public void emailRequestMailsANewPassword() throws Exception {
        AccountFlow.registerEmail("amy@example.com", "secret1");
        // The mixed-case address must still match the account registered in lower case.
        ForgetPasswordActivity forget = askFor("Amy@Example.com");
        toast(R.string.wanka_133);
        assertTrue(forget.isFinishing());
        // On the email path the mailed code works as the new password.
        String mailed = BackendServer.lastCode("amy@example.com");
        assertEquals("amy@example.com", AccountFlow.profile("amy@example.com", mailed).getString("email"));
    }

    @Test
    public void smsCodeSetsTheNewPassword() throws Exception {
        AccountFlow.registerPhone("13800000004", "secret1");
        ForgetPasswordActivity forget = askFor("13800000004");
        toast(R.string.wanka_134);
        // started(forget) is the intent the forgotten-password screen sent.
        ResetPwdBySmsCodeActivity screen = session.open(ResetPwdBySmsCodeActivity.class, started(forget));
        reset(screen, BackendServer.lastCode("13800000004"), "newpass1", "newpass1");
        toast(R.string.wanka_149);
        // Using newpass1 for the profile shows the reset took effect.
        assertEquals("13800000004", AccountFlow.profile("13800000004", "newpass1").getString("phoneNumber"));
    }

    @Test
    public void badAccountsUnknownAccountsAndBadResetsAreTurnedBack() throws Exception {
        AccountFlow.registerPhone("13800000004", "secret1");
        // Three refusals, each with its own toast: a malformed address, an unregistered email and
        // an unregistered phone.
        askFor("amy@example");
        toast(R.string.wanka_136);
        askFor("amy@example.com");
        toast(R.string.email_cot_register);
        askFor("13800000005");
        toast(R.string.wanka_135);

        ForgetPasswordActivity forget = askFor("13800000004");
        ResetPwdBySmsCodeActivity screen = session.open(ResetPwdBySmsCodeActivity.class, started(forget));
        String sent = BackendServer.lastCode("13800000004");
        // Each bad reset reuses the valid code so one field is at fault: a short password, then
        // two that differ.
        reset(screen, sent, "short", "short");
        toast(R.string.wanka_153);
        reset(screen, sent, "newpass1", "newpass2");
        toast(R.string.wanka_154);
        reset(screen, sent.equals("000000") ? "111111" : "000000", "newpass1", "newpass1");
        toast(R.string.wanka_150);
        // A refused reset leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
