/*
 * Runs one action per click: WeChat login requests, a step goal sent to the connected device over
 * Bluetooth, and jumps into WeChat. The shared WeChat API is created and registered in onCreate
 * and detached in onDestroy. The first login case and the mini-program jump rely on it.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.model.IntBytes;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class TestActivity extends Activity implements View.OnClickListener {

    private IWXAPI wxApi;

    private EditText stepsInput;
    private Button stepsButton;

    public void initViews() {

        // The step text is read fresh from this field each time the steps button is clicked; it is
        // not cached.
        stepsInput = (EditText)findViewById(R.id.et_steps);
        stepsButton = ((Button) findViewById(R.id.btn_steps));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_login: {
                // WeChat authorization request
                SendAuth.Req req = new SendAuth.Req();
                // Asks for the user-info scope. The state string comes back with the response, so
                // the reply can be matched to this request.
                req.scope = "snsapi_userinfo";
                req.state = "login_wx";
                wxApi.sendReq(req);
                break;
            }
            case R.id.wechat_login_public: {
                // Unlike the case above, this builds and registers a new API object on every
                // click, using a fixed id instead of the configured one.
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                api.registerApp("YOUR_WECHAT_APP_ID");

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "com.example";
                api.sendReq(req);

                break;
            }
            case R.id.btn_steps:
                int steps;
                try {
                    // Blank or non-numeric text throws, which ends the case with nothing sent. For
                    // example, " 8000 " is trimmed and sends a goal of 8000.
                    steps = Integer.parseInt(stepsInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    break;
                }
                BleManager.getInstance().getCommandSender().sendStepGoal(new IntBytes(steps));
                break;
            case R.id.btn_goto_wx_sport_intent: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://we.qq.com/d/YOUR_DEVICE_TICKET"));
                // Limiting the intent to the WeChat package keeps other apps from handling the
                // link. startActivity throws if that package is not installed.
                intent.setPackage("com.tencent.mm");
                startActivity(intent);
                break;
            }
            case R.id.btn_goto_wx_sport: {
                JumpToBizProfile.Req req = new JumpToBizProfile.Req();
                req.toUserName = "YOUR_MINI_PROGRAM_ID";//要打开的小程序id
                req.profileType = 1;
                req.extMsg = "http://we.qq.com/d/YOUR_DEVICE_TICKET";
                wxApi.sendReq(req);
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        initViews();

        // create and register the WeChat API
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId, false);
        // The API is created with signature checking off and registered under the configured app
        // id, before any click can use wxApi.
        wxApi.registerApp(AppConfig.wechatAppId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the API object created in onCreate.
        wxApi.detach();
    }
}
