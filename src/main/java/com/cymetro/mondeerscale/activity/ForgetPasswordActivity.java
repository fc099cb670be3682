/*
 * Lets a user ask for a password reset by email or by SMS code from a single input field. A tap on
 * the send layout runs validateInput and then routes by whether the trimmed, lowercased input
 * contains "@": emails go to the "findpswByEmail" call and everything else to "sendSms". The
 * handler from createHandler matches msg.what against the hash of each method name and reads
 * msg.obj as a status string. A successful SMS send opens ResetPwdBySmsCodeActivity with the phone
 * number under request code 256, and that screen returning result 256 finishes this one.
 */
package com.cymetro.mondeerscale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.common.dialog.LoadingDialog;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.cymetro.mondeerscale.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseSupportActivity implements View.OnClickListener {

    LoadingDialog loadingDialog;

    private EditText userNameEdit;
    private LinearLayout sendCodeLayout;
    /**
     * The number the SMS code was last requested for, kept apart from the edit field so that a
     * later edit does not change which number the next screen receives.
     */
    private String smsPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showTimeoutTip = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        initViews();

        loadingDialog = new LoadingDialog(this);

    }

    /**
     * 第一次设置布局
     */
    private void initViews() {
        setTitleText(getResources().getString(R.string.forgrtPwd_title));
        setTitleBg(R.drawable.top_bg);
        setLeftImageBtnBg(R.drawable.back);

        userNameEdit = (EditText) findViewById(R.id.user_name_edt_forgetPwd);
        userNameEdit.setHint(DensityUtils.formatHint(getString(R.string.forgrtPwd_user_name_hint)));
        sendCodeLayout = (LinearLayout) findViewById(R.id.sent_code_layout_forgetPwd);
        sendCodeLayout.setOnClickListener(this);
    }

    private void requestResetByEmail(String email) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            // Only the email request carries versionLog; the SMS request sends the phone number
            // alone.
            jsonObject.put("versionLog", App.getVersionLog());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A JSON error is only printed, and the request still goes out with whatever fields were
        // added before it.
        new HessianTask().execute(jsonObject.toString(), "findpswByEmail");
    }

    /**
     * 发送验证码
     */
    private void requestResetBySms(String phone) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        smsPhone = phone;
        new HessianTask().execute(jsonObject.toString(), "sendSms");
    }

    private String getInputAccount() {
        return (userNameEdit.getText().toString().trim()).toLowerCase();
    }

    /**
     * 简单的验证用户输入
     */
    private boolean validateInput() {

        String account = getInputAccount();

        // Empty or all-space input fails here, before any format check.
        if ("".equals(account)) {
            ToastUtils.showToast(this, getResources().getString(R.string.forgrtPwd_user_name_hint),
                    Toast.LENGTH_SHORT);
            return false;
        }

		/** 只能输入 email或手机号，简单验证 */
        if (App.isEmailOnlyVersion()) {
            if (!isEmailAddress(account)) {
                ToastUtils.showToast(this, getString(R.string.wanka_136),
                        Toast.LENGTH_SHORT);
                return false;
            }
        } else {
            if (!isPhoneNumber(account) && !isEmailAddress(account)) {
                ToastUtils.showToast(this,
                        getString(R.string.wanka_136), Toast.LENGTH_SHORT);
                return false;
            }
        }

        return true;
    }

    /**
     * 是否是手机号码
     */
    private boolean isPhoneNumber(String s) {
        char[] chars;
        if ("".equals(s))
            return false;
        // Accepts exactly 11 ASCII digits with a leading 1: "13800138000" passes, while
        // "23800138000" and "1380013800a" fail.
        if (s.length() == 11 && s.startsWith("1")) {

            chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {

                if (chars[i] > '9' || chars[i] < '0') {

                    return false;

                }

            }
            return true;
        }
        return false;
    }

    /**
     * 是否是email地址格式
     */
    private boolean isEmailAddress(String email) {
        if ("".equals(email))
            return false;

        // 判断邮箱格式
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.find();
    }

    @Override
    public void finish() {

        // Cancels any open loading dialog before finishing, so it is not left on a closing window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }

        super.finish();
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == "findpswByEmail".hashCode()) {
                    Log.e("dev", "msg.obj.toString()=" + msg.obj.toString());
                    // Only "1" counts as success and closes the screen; "0", "2" and any other
                    // reply show their own toast and keep the screen open.
                    if ("0".equals(msg.obj.toString())) {
                        ToastUtils.showToast(ForgetPasswordActivity.this,
                                getString(R.string.wanka_132) , Toast.LENGTH_SHORT);
                    } else if ("1".equals(msg.obj.toString())) {
                        ToastUtils.showToast(ForgetPasswordActivity.this,
                                getString(R.string.wanka_133) , Toast.LENGTH_SHORT);
                        finish();
                    } else if ("2".equals(msg.obj.toString())) {
                        ToastUtils.showToast(ForgetPasswordActivity.this, getString(R.string.email_cot_register), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showToast(ForgetPasswordActivity.this,
                                getString(R.string.time_out), Toast.LENGTH_SHORT);
                    }
                } else if (msg.what == "sendSms".hashCode()) {
                    // Only "1" and "2" are handled; any other reply gives no feedback.
                    if ("1".equals(msg.obj.toString())) {
                        ToastUtils.showToast(ForgetPasswordActivity.this,
                                getString(R.string.wanka_134) , Toast.LENGTH_SHORT);

                        // Uses the number the code was sent to, not the current input field.
                        String account = smsPhone;
                        // 发送验证码成功，跳到修改密码界面
                        Intent intent = new Intent(ForgetPasswordActivity.this,
                                ResetPwdBySmsCodeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", account);
                        intent.putExtras(bundle);
                        // The dialog is shown and cancelled around startActivityForResult within
                        // the same call, so it is on screen only for that moment.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        startActivityForResult(intent, 256);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }

                    } else if ("2".equals(msg.obj.toString())) {
                        ToastUtils.showToast(ForgetPasswordActivity.this,
                                getString(R.string.wanka_135) , Toast.LENGTH_SHORT);
                    }
                }

            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes only when both the request code and the result code are 256, the code used to
        // open the reset screen.
        if (requestCode == resultCode && resultCode == 256) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sent_code_layout_forgetPwd: {

                if (validateInput()) {
                    String account = getInputAccount();
                    // email地址
                    if (account.contains("@")) {
                        requestResetByEmail(account);
                    }
                    // 手机号码
                    else {
                        requestResetBySms(account);
                    }
                }

            }
            break;

            default:
                break;
        }

    }

}
