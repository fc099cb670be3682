/*
 * Resets an account password with a text-message code, and runs a 600-second countdown on the "get
 * code" button. Both server calls go through HessianTask with a JSON string and a method name.
 * Their replies return to the handler from createHandler, which tells them apart by the hash code
 * of that method name. A Timer posts a tick to the same handler every second. The handler then
 * changes the button on the main thread, so the Timer's thread never touches views.
 */
package com.cymetro.mondeerscale.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.cymetro.mondeerscale.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ResetPwdBySmsCodeActivity extends BaseSupportActivity implements View.OnClickListener {
    private EditText smsCodeEdit, pwdEdit, secondPwdEdit;
    private Button smsButton;
    private LinearLayout finishLayout;

    /**
     * Phone number sent with both requests; taken from the "phone" extra in initViews and left
     * empty when the extra is absent.
     */
    private String phone = "";

    /**
     * Message codes the timer posts; they share the handler's what values with the server replies,
     * which use method-name hash codes.
     */
    private final int msgTick = 256;
    private final int msgTickEnd = 257;
    private final int tickPeriodMs = 1000;
    //重新获取验证码的倒计时（秒）
    private final int totalSeconds = 10 * 60;

    /**
     * Changed only by the handler: lowered once per tick and set back to totalSeconds after the
     * code is sent.
     */
    private int remainingSeconds = totalSeconds;

    Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread and only posts messages. From 600 the button shows 600, 599
     * and so on down to 0; at the next tick the value is -1, so msgTickEnd is posted, and it is
     * posted again every second after that.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                if (remainingSeconds >= 0) {
                    handler.sendEmptyMessage(msgTick);
                } else {
                    handler.sendEmptyMessage(msgTickEnd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 重置密码
     */
    private void resetPassword(String phone, String newPassword, String code) {
        // The JSON {phone, newPassword, code} goes out as "findpswBySms", and the handler finds
        // the reply by "findpswBySms".hashCode().
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("newPassword", newPassword);
            object.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HessianTask().execute(object.toString(), "findpswBySms");
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode(String phone) {
        // Sends only the phone number as "sendSms"; the countdown restarts only when that reply is
        // "1".
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HessianTask().execute(object.toString(), "sendSms");
    }

    private void initViews() {
        setTitleText(getResources().getString(R.string.resetPwd_title));
        setTitleBg(R.drawable.top_bg);
        setLeftImageBtnBg(R.drawable.back);

        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("phone")) {
            this.phone = bundle.getString("phone");
        }

        smsCodeEdit = (EditText) findViewById(R.id.sms_code_resetPwdBySms);
        pwdEdit = (EditText) findViewById(R.id.pwd_resetPwdBySms);
        secondPwdEdit = (EditText) findViewById(R.id.second_pwd_resetPwdBySms);
        smsButton = (Button) findViewById(R.id.get_smsCode_resetPwdBySms);
        finishLayout = (LinearLayout) findViewById(R.id.finish_resetPwdBySms);

        smsButton.setOnClickListener(this);
        finishLayout.setOnClickListener(this);

        // Delay 0 and period 1000 ms: the first tick runs at once, so the button starts disabled
        // and counting down from 600 before any code is requested.
        timer.schedule(timerTask,
                0,
                tickPeriodMs);

        pwdEdit.setHint(DensityUtils.formatHint(getString(R.string.resetPwd_input_pwd_hint)));
        secondPwdEdit.setHint(DensityUtils.formatHint(getString(R.string.resetPwd_input_pwdAgain_hint)));
    }

    /**
     * Checks run in this order and stop at the first failure, which shows its own toast: code
     * entered, password entered, password length, confirmation entered, and the two passwords
     * equal.
     */
    private boolean validateInput() {
        String code = smsCodeEdit.getText().toString().trim();
        if ("".equals(code)) {
            ToastUtils.showToast(this, getResources().getString(R.string.resetPwd_input_smsCode_hint), Toast.LENGTH_SHORT);
            return false;
        } else {
            String pwd = pwdEdit.getText().toString().trim();
            if ("".equals(pwd)) {
                ToastUtils.showToast(this, getResources().getString(R.string.resetPwd_input_pwd_hint), Toast.LENGTH_SHORT);
                return false;
            } else {
                // The trimmed length must be from 6 to 18 inclusive, so "abc12" (5) fails and
                // "abc123" (6) passes.
                if (pwd.length() < 6 || pwd.length() > 18) {
                    ToastUtils.showToast(this, getString(R.string.wanka_153), Toast.LENGTH_SHORT);
                    return false;
                } else {
                    String secondPwd = secondPwdEdit.getText().toString().trim();
                    if ("".equals(secondPwd)) {
                        ToastUtils.showToast(this, getResources().getString(R.string.resetPwd_input_pwdAgain_hint), Toast.LENGTH_SHORT);
                        return false;
                    } else {
                        if (!pwd.equals(secondPwd)) {
                            ToastUtils.showToast(this, getString(R.string.wanka_154), Toast.LENGTH_SHORT);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected Handler createHandler() {
        // Runs on the main thread, so it can update the button and the toasts that the background
        // timer and network task cannot touch.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A reply of "1" shows a toast and restarts the countdown at 600; "2" only shows a
                // toast; any other reply is ignored.
                if (msg.what == "sendSms".hashCode()) {
                    if ("1".equals(msg.obj.toString())) {
                        ToastUtils.showToast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_134), Toast.LENGTH_SHORT);
                        remainingSeconds = totalSeconds;
                    } else if ("2".equals(msg.obj.toString())) {
                        ToastUtils.showToast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_135), Toast.LENGTH_SHORT);
                    }
                } else if (msg.what == "findpswBySms".hashCode()) {
                    if ("1".equals(msg.obj.toString())) {
                        ToastUtils.showToast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_149), Toast.LENGTH_SHORT);
                    } else if ("2".equals(msg.obj.toString())) {
                        ToastUtils.showToast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_150), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showToast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_151), Toast.LENGTH_SHORT);
                        setResult(256);
                        finish();
                    }
                } else if (msg.what == msgTick) {
                    smsButton.setEnabled(false);
                    // The post-decrement shows the current value and then lowers it, so the button
                    // reads 600 while the field becomes 599.
                    smsButton.setText(String.format("%d" + getString(R.string.wanka_152), remainingSeconds--));
                } else if (msg.what == msgTickEnd) {
                    // Because msgTickEnd keeps arriving each second, this re-enables the button
                    // again and again until the code is resent.
                    smsButton.setEnabled(true);
                    smsButton.setText(getResources().getString(R.string.resetPwd_get_smsCode));
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_resetPwdBySms:
                // The fields are read again after validation; both values are trimmed, the same as
                // in validateInput.
                if (validateInput()) {
                    String pwd = pwdEdit.getText().toString().trim();
                    String code = smsCodeEdit.getText().toString().trim();
                    resetPassword(phone, pwd, code);
                }
                break;
            case R.id.get_smsCode_resetPwdBySms:
                requestSmsCode(phone);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_by_sms);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the task and the timer so that the timer thread posts nothing to the handler once
        // the activity is gone.
        timerTask.cancel();
        timer.cancel();
        super.onDestroy();
    }
}
