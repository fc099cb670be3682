/*
 * Sends user feedback: the text from a size-limited edit box is wrapped in JSON with the current
 * user id and passed to HessianTask under the method name addUserIdea. The activity's handler then
 * turns the reply string into a toast or closes the screen. The send button and the title bar's
 * right button take the same path through onRightBtnClick.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.SizeLimitEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    private SizeLimitEditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        setTitle(getString(R.string.wanka_304));
        showRightBtn();
        setRigthBtnText(getString(R.string.wanka_26));
        contentEdit = (SizeLimitEditText) ViewUtils.findView(this, R.id.text);
        contentEdit.initLimit();
    }

    /**
     * A JSONException is only printed, and nothing is sent.
     */
    private void submitFeedback(String content) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("username", App.getCurrentUserId());
            obj.put("content", content);
            HessianTask ht = new HessianTask();
            ht.execute(obj.toString(), "addUserIdea");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what equals the hash of addUserIdea, the method name passed
                // to execute, are handled, so the two strings must stay equal.
                if (msg.what == "addUserIdea".hashCode()) {
                    Logger.printAlways(msg.obj);
                    // A reply of 0, or any value other than 1, 300 or 500, shows nothing; 1 closes
                    // the screen before showing its toast.
                    if ("0".equals(msg.obj)) {

                    } else if ("1".equals(msg.obj)) {//返回1,表示添加成功
                        finish();
                        ToastHelper.showToast(getString(R.string.wanka_306));
                    } else if ("300".equals(msg.obj)) {
                        ToastHelper.showToast(getString(R.string.wanka_307));
                    } else if ("500".equals(msg.obj)) {
                        ToastHelper.showToast(getString(R.string.wanka_308));
                    }
                }
            }
        };
    }

    @Override
    protected void onRightBtnClick() {
        String content = contentEdit.getText();
        // Empty text shows a prompt and sends nothing.
        if (TextUtils.isEmpty(content)) {
            ToastHelper.showToast(getString(R.string.wanka_305));
        } else {
            submitFeedback(content);
        }
    }

    /**
     * Only the send button is handled, and it goes through the same check as the title bar button.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send:
                onRightBtnClick();
                break;
            default:
                break;
        }
    }
}
