/*
 * Runs the login screen, which signs in with an account and password or through Facebook or
 * Twitter. A click or keyboard Done goes to validateAndLogin, or an SDK authorisation goes to
 * requestThirdPartyLogin. Either path makes a remote call through HessianThreadHelper, and its
 * callbacks answer by posting what-codes to the handler. On success, saveUserInfo stores the
 * profile first, then code 0 makes the handler save the credentials, start the family and data
 * fetches, and open either the profile setup or the scale screen. The account and password fields
 * carry the pending login from the request to the handler. Receivers are registered in onResume
 * and unregistered in onPause, so the two must stay paired.
 */
package com.cymetro.mondeerscale.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import com.cymetro.common.dialog.LoadingDialog;
import com.google.gson.JsonObject;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.firstlogin.SetSexActivity;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.common.RegisterXmppServiceActivity;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.cymetro.mondeerscale.util.NoOpLogger;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.util.ToastUtils;
import com.cymetro.mondeerscale.wankahessian.HessianThreadHelper;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login activity with the shared state and receivers used by the login flow.
 */
public class LoginAcitivty extends RegisterXmppServiceActivity implements View.OnClickListener {
    private EditText accountEdit,  // 用户编号
            passwordEdit;
    private TextView registerView;// 注册
    private LinearLayout forgetPasswordLayout,// 忘记密码
            loginLayout;// 登录
    /**
     * Credentials of the login in progress: validateAndLogin or the third-party success path sets
     * them, and the handler's success case saves them; the third-party path leaves password empty.
     */
    String account, password;
    LoadingDialog loadingDialog;
    /**
     * Static and public, so it is shared across instances; onCreate sets it, and onBackPressed and
     * the success branch read it.
     */
    public static int loginMode = 0;


    /**
     * The handler is built in a field initialiser on the main thread, so each code runs there even
     * when it is posted from network or SDK callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("liu", "msg.what=" + msg.what);

            // Codes 401, 409, -47 and 502 show a toast and then post 3 to hide the loading dialog;
            // 2 shows the dialog; 0 completes a login.
            switch (msg.what) {
                case 401:// 身份认证失败
                    ToastUtils.showToast(LoginAcitivty.this, R.string.SportWristletLoginActivity_authenticationFailed, Toast.LENGTH_SHORT);
                    handler.sendEmptyMessage(3);
                    break;
                case 409:// 重复登录
                    ToastUtils.showToast(LoginAcitivty.this, R.string.SportWristletLoginActivity_repeatLogin, Toast.LENGTH_SHORT);
                    handler.sendEmptyMessage(3);
                    break;
                case 0:// 登录成功
                    // The hide is only queued here, so it runs after this case, once finish() has
                    // been called; the isShowing test in case 3 still dismisses the dialog.
                    handler.sendEmptyMessage(3);
                    Intent loginIntent = new Intent();
                    // This runs after the callback stored the username with an empty password, so
                    // it replaces that with the account and password fields: the typed password
                    // for a normal login, and an empty string for a third-party one.
                    SettingsStore.getInstance().setLoginCredentials(account, password);
                    fetchFamilyInfo();
                    // The cloud pull of sleep (type 1) and sport (type 0) rows, as the sport paging in CallbackGetData asks.
                    HessianThreadHelper.run(new HessianThreadHelper.CallbackGetDataMaxUploadTime());
                    // Window in seconds, from one year back (365*24*3600 = 31,536,000 s) to one
                    // day ahead (86,400 s), measured from the current time.
                    HessianThreadHelper.run(new HessianThreadHelper.CallbackGetData(0, DateTimeUtils.nowMillis() / 1000 - 365 * 24 * 3600,
                            DateTimeUtils.nowMillis() / 1000 + 3600 * 24, SettingsStore.getInstance().getSportUpdateTime()));
                    App.getInstance().clearUserProfile();
                    // A stored weight of exactly 0 sends the user to SetSexActivity; any other
                    // weight opens ElectronicScaleActivity.
                    if (App.getInstance().getUserProfile().getWeight() == 0) {
                        ToastUtils.showToast(LoginAcitivty.this, getString(R.string.wanka_333),Toast.LENGTH_SHORT);
                        loginIntent.setClass(LoginAcitivty.this, SetSexActivity.class);
                        startActivity(loginIntent);
                        finish();
                        // The sensor enable is sent only on the setup route, and only if device 1
                        // exists and is connected.
                        if(BluetoothManager.getDevice(1) != null &&
                                BluetoothManager.getDevice(1).isConnected()) {
                            BleManager.getInstance().getCommandSender().sendEnableGsensor(true);
                        }
                    } else {
                        Log.d("liu", "userId=" + App.getCurrentUserId());
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 启动时，清除以上可能从以前存在的有无用的Activity
                        loginIntent.setClass(LoginAcitivty.this, ElectronicScaleActivity.class);
                        // The static loginMode is used as the request code.
                        startActivityForResult(loginIntent, loginMode);
                        finish();
                    }
                    break;
                case -47:
                    ToastUtils.showToast(LoginAcitivty.this, R.string.SportWristletLoginActivity_loginFail, Toast.LENGTH_SHORT);
                    handler.sendEmptyMessage(3);
                    break;
                case 502:// 服务器连接失败
                    ToastUtils.showToast(LoginAcitivty.this, R.string.SportWristletLoginActivity_networkError, Toast.LENGTH_SHORT);
                    handler.sendEmptyMessage(3);
                    break;
                case 2:// 显示进度条
                    loadingDialog.setLoadingVisible(true);
                    loadingDialog.show();
                    break;
                case 3:// 隐藏进度条
                    if (loadingDialog.isShowing()) {
                        loadingDialog.setLoadingVisible(false);
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private LogoutReceiver logoutReceiver;
    private MessageBroadcastReceiver loginMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginMode = getIntent().getIntExtra("intent_send_data", 0);
        // Whatever extra was passed, the static mode holds 3 once this line has run.
        LoginAcitivty.loginMode = 3;
        if (loginMode == 3) {
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        setContentView(R.layout.activity_login);
        initViews();
        // The handler dereferences the dialog without a null check, so it must exist before
        // onResume registers the message receiver or a click can post 2 or 3.
        loadingDialog = new LoadingDialog(this);
        NoOpLogger.logDebugNoOp("login_flag=" + loginMode);
        //获取权限
        if (this.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 31);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // The message receiver forwards login messages into the same handler, so they share its
        // what-codes.
        loginMessageReceiver = new MessageBroadcastReceiver(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOGIN_MESSAGE");
        App.registerPrivateReceiver(this, loginMessageReceiver, filter);
        logoutReceiver = new LogoutReceiver();
        IntentFilter logoutFilter = new IntentFilter();
        // In an ordered broadcast, LogoutReceiver aborts the logout, so lower-priority receivers
        // do not get it while this screen is resumed.
        logoutFilter.setPriority(1000);// 高优先级，先于其他接收者收到退出广播
        logoutFilter.addAction("LOG_OUT_CLEAR_DATA");
        App.registerPrivateReceiver(this, logoutReceiver, logoutFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each call removes the receiver objects that the last onResume made; a fresh pair is
        // created on every resume.
        unregisterReceiver(loginMessageReceiver);
        unregisterReceiver(logoutReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();
        // When the stored flag equals this marker, a one-button notice is shown once.
        if (SettingsStore.getInstance().getLoginOrThe().equals("isOrtheLogin")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.MainActivity_tishi));
            builder.setMessage(getResources().getString(R.string.login_orthe_place));
            builder.setPositiveButton(getResources().getString(R.string.MainActivity_queDing), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            if (builder != null) {
                // If show() throws, the exception is dropped, so resume goes on and the flag below
                // is still cleared.
                try {
                    builder.show();
                }catch (Exception e){

                }
            }
            // Clearing the flag keeps the notice from coming back on the next resume.
            SettingsStore.getInstance().setLoginOrThe("");
        }
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.login));
        setTitleBg(R.drawable.top_bg);
        setLiftImageBtnBg(R.drawable.back);
        accountEdit = (EditText) findViewById(R.id.user_name_edt);
        passwordEdit = (EditText) findViewById(R.id.user_pass_word_edt);
        TextView oneAccountView = (TextView) findViewById(R.id.tv_one_account);
        registerView = (TextView) findViewById(R.id.user_register_tv);
        forgetPasswordLayout = (LinearLayout) findViewById(R.id.user_forget_password_layout);
        loginLayout = (LinearLayout) findViewById(R.id.user_login_layout);
        accountEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPasswordLayout.setOnClickListener(this);
        accountEdit.setHint(DensityUtils.formatHint(getString(R.string.user_name_hint)));

        passwordEdit.setHint(DensityUtils.formatHint(getString(R.string.user_password_hint)));
        // Done on the password keyboard runs the same path as tapping the login layout; returning
        // false leaves the default editor action handling in place.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginAcitivty.this.onClick(loginLayout);
                }
                return false;
            }
        });
        if (App.isOemProduct()) {
            oneAccountView.setVisibility(View.GONE);
        }
        // The layout, icon and label of each social button all route to the same handler in
        // onClick.
        findViewById(R.id.ll_twitter).setOnClickListener(this);
        findViewById(R.id.iv_twitter).setOnClickListener(this);
        findViewById(R.id.tv_twitter).setOnClickListener(this);
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.iv_facebook).setOnClickListener(this);
        findViewById(R.id.tv_facebook).setOnClickListener(this);
    }

    /**
     * Sends the account, the password and the product name as JSON to the remote login call; the
     * reply is either a failure marker or the user's JSON.
     */
    private void requestLogin(String username, String password) {
        final JsonObject login = new JsonObject();
        login.addProperty("account", username);
        login.addProperty("password", password);
        login.addProperty("versionLog", App.getProductName());
        HessianThreadHelper.run(new HessianThreadHelper.Callback() {

            @Override
            public String method() {
                return HessianUtil.getUService().login(login.toString());
            }

            @Override
            public boolean onFail(HessianThreadHelper.Callback callback, String result) {
                // A failed call is reported as a server connection error.
                handler.sendEmptyMessage(502);
                return false;
            }

            @Override
            public void onSuccess(HessianThreadHelper.Callback callback, String result) throws JSONException {
                Log.e("rdp5", "login result is :" + result);

                String resultNO = "fail";
                // The reply is trimmed before the match, so " fail_account " maps to 401 and "
                // fail " maps to -47; any other reply must parse as JSON or a JSONException leaves
                // this method.
                if (result.trim().equals("fail_account")) {
                    handler.sendEmptyMessage(401);
                } else if (result.trim().equals(resultNO)) {
                    handler.sendEmptyMessage(-47);
                } else {
                    JSONObject jsonObj = new JSONObject(result);
                    HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily());
                    // 保存成功，然后提示，跳转界面
                    saveUserInfo(jsonObj);
                    SettingsStore.getInstance().setLoginCredentials(jsonObj.getString("username"), "");
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }


    /**
     * Unlike the password login, any reply that starts with "fail" is a general failure, and only
     * a reply that starts with "{" is parsed.
     */
    private void requestThirdPartyLogin(String thridId, String nickname) {
        final JsonObject loginThird = new JsonObject();
        loginThird.addProperty("id", thridId);
        loginThird.addProperty("nickname", nickname);
        loginThird.addProperty("versionLog", App.getProductName());
        HessianThreadHelper.run(new HessianThreadHelper.Callback() {
            @Override
            public String method() {
                return HessianUtil.getUService().loginThird(loginThird.toString());
            }

            @Override
            public boolean onFail(HessianThreadHelper.Callback callback, String result) {
                handler.sendEmptyMessage(502);
                return false;
            }

            @Override
            public void onSuccess(HessianThreadHelper.Callback callback, String result) throws JSONException {
                Log.e("rd95", "loginThird result is :" + result);
                if (result.trim().startsWith("fail")) {
                    handler.sendEmptyMessage(-47);
                } else if (result.trim().startsWith("{")) {
                    JSONObject jsonObj = new JSONObject(result);
                    // The account comes from the server's username, not from the id sent, and the
                    // empty password is what the handler's success case will store.
                    account = jsonObj.getString("username");
                    LoginAcitivty.this.password = "";
                    HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily());
                    // 保存成功，然后提示，跳转界面
                    saveUserInfo(jsonObj);
                    SettingsStore.getInstance().setLoginCredentials(jsonObj.getString("username"), "");
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(-47);
                }
            }
        });
    }

    /**
     * Shows the loading dialog and then starts Facebook authorisation in the SDK's own web flow;
     * the listener either hides the dialog or hands the user to requestThirdPartyLogin.
     */
    private void loginWithFacebook() {
        handler.sendEmptyMessage(2);
        Log.e("rd95", "--开始facebook 登录--");
        final Platform fbPlatform = ShareSDK.getPlatform(Facebook.NAME);
        fbPlatform.SSOSetting(false); //设置false表示不使用SSO授权方式
        fbPlatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int id, Throwable throwable) {
                Log.e("rd95", "facebook onError");
                handler.sendEmptyMessage(3);
                ToastUtils.showToast(LoginAcitivty.this, "authorize  failed", Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete(Platform platform, int id, HashMap<String, Object> hashMap) {
                Log.e("rd95", "onComplete");
                String userId = platform.getDb().getUserId();
                platform.getDb().getToken();
                String nickname = platform.getDb().getUserName();
                // The id sent is the platform name, then the product name, then the SDK user id,
                // joined with nothing between them.
                requestThirdPartyLogin("facebook" + App.getProductName() + userId, nickname);
                // Removing the account clears the SDK's stored authorisation, so the next tap asks
                // for authorisation again.
                fbPlatform.removeAccount(true);
            }

            @Override
            public void onCancel(Platform platform, int id) {
                Log.e("rd95", "onCancel");
                handler.sendEmptyMessage(3);
                ToastUtils.showToast(LoginAcitivty.this, "authorize  cancelled", Toast.LENGTH_SHORT);
            }
        });
        fbPlatform.authorize();
    }

    /**
     * Starts the family fetch and adds a toast when it fails; this override returns true where the
     * direct login callbacks return false.
     */
    private void fetchFamilyInfo() {
        HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily() {
			@Override
			public boolean onFail(HessianThreadHelper.Callback callback, String result) {
				super.onFail(callback, result);
				ToastHelper.showToast(LoginAcitivty.this.getResources().getString(R.string.do_not_get_member_info));
				return true;
			}
            
        });
    }

    /**
     * Works the same way as the Facebook flow, but for Twitter, and uses the "twitter" prefix in
     * the id.
     */
    void loginWithTwitter() {
        handler.sendEmptyMessage(2);
        Log.e("rd95", "--开始twitter 登录--");
        final Platform twPlatform = ShareSDK.getPlatform(Twitter.NAME);
        twPlatform.SSOSetting(false); //设置false表示不使用SSO授权方式
        twPlatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int id, Throwable throwable) {
                Log.e("rd95", "twitter onError");
                handler.sendEmptyMessage(3);
                ToastUtils.showToast(LoginAcitivty.this, "authorize  failed", Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete(Platform platform, int id, HashMap<String, Object> hashMap) {
                Log.e("rd95", "onComplete");
                String userId = platform.getDb().getUserId();
                platform.getDb().getToken();
                String nickname = platform.getDb().getUserName();
                requestThirdPartyLogin("twitter" + App.getProductName() + userId, nickname);
                twPlatform.removeAccount(true);
            }

            @Override
            public void onCancel(Platform platform, int id) {
                Log.e("rd95", "onCancel");
                handler.sendEmptyMessage(3);
                ToastUtils.showToast(LoginAcitivty.this, "authorize  cancelled", Toast.LENGTH_SHORT);
            }
        });
        twPlatform.authorize();
    }

    /**
     * 校验输入后登录
     */
    public void validateAndLogin(String username, String password) {
        // An empty account or an empty password gives one shared prompt; the account format is
        // checked only when both are present.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, R.string.SportWristletLoginActivity_enterUsername, Toast.LENGTH_SHORT);
        } else {
            if (!isValidAccount(username)) {
                ToastUtils.showToast(this, R.string.input_err, Toast.LENGTH_SHORT);
                return;
            }
            Log.d("liu", "username=" + username);
            // The dialog is shown and the fields are set before the request, because the handler's
            // success case reads these fields.
            handler.sendEmptyMessage(2);
            account = username;
            this.password = password;
            requestLogin(username, password);
        }
    }

    /**
     * 保存用户信息
     */
    public synchronized void saveUserInfo(JSONObject jsonObj) throws JSONException {
        try {
            UserInfo info = new UserInfo();
            // An existing local row keeps its saved preferences; a new user gets keys "1" to "5",
            // each with an empty value.
            UserInfo oldUser = UserInfoDao.findUser(jsonObj.getString("username"));
            if (oldUser == null) {
                JSONObject preferenceJson = new JSONObject();
                preferenceJson.put("1", "");
                preferenceJson.put("2", "");
                preferenceJson.put("3", "");
                preferenceJson.put("4", "");
                preferenceJson.put("5", "");
                info.setPreferenceJson(preferenceJson.toString());
            } else {
                info.setPreferenceJson(oldUser.getPreferenceJson());//保存原先的喜好设置
            }
            // Each key is required; if one is missing, or an int key holds text that cannot be
            // read as an int, a JSONException is thrown.
            info.setEquipment(jsonObj.getString("equipment"));
            info.setIcon(jsonObj.getString("icon"));
            info.setHeight(jsonObj.getInt("height"));
            info.setEmail(jsonObj.getString("email"));
            info.setNickname(jsonObj.getString("nickname"));
            info.setPhoneNumber(jsonObj.getString("phoneNumber"));
            info.setPoints(jsonObj.getInt("points"));
            info.setSportsType(jsonObj.getString("sportsType"));
            info.setGender(jsonObj.getInt("gender"));
            info.setSignature(jsonObj.getString("signature"));
            info.setUserType(jsonObj.getInt("userType"));
            // Weight is read as a string and then parsed; for example, "65.5" gives 65.5, and text
            // that is not a number throws NumberFormatException, which the catch below does not
            // handle.
            info.setWeight(Double.parseDouble(jsonObj.getString("weight")));
            info.setBirthday(jsonObj.getString("birthday"));
            info.setUsername(jsonObj.getString("username"));
            // The user row is saved before its username is stored as the logged-in id.
            UserInfoDao.saveUser(info);
            SettingsStore.getInstance().setLoginUserId(info.getUsername());
        } catch (JSONException e) {
            Log.e("rd95", "saveUserInfo error");
            e.printStackTrace();
            // The caller's success steps are skipped: the login fails.
            handler.sendEmptyMessage(-47);
            throw e;
        }
        Log.e("rd95", "saveUserInfo complete");
    }

    public boolean isValidAccount(String account) {
        if (App.isCustomBuild()) {
            if (Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}", account)) {
                return true;
            }//是否为邮箱
        } else {
            if (Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}", account)) {
                return true;//是否为邮箱
            } else if (Pattern.matches("^1\\d{10}$", account)) {
                return true;//是否为手机,简单校验
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // In mode 3, result code 3 is set and FINISH_ACTION is broadcast before the default back
        // handling closes the screen.
        if (loginMode == 3) {
            setResult(loginMode);
            sendBroadcast(new Intent(AppConfig.FINISH_ACTION));
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        Intent loginIntent;
        switch (view.getId()) {
            case R.id.user_login_layout:
                // The account is lowercased before it is validated and sent; the password is sent
                // exactly as typed.
                validateAndLogin(accountEdit.getText().toString().toLowerCase(), passwordEdit.getText().toString());
                break;
            case R.id.user_register_tv:
                loginIntent = new Intent(this, RegisterActivity.class);
                startActivity(loginIntent);
                break;
            case R.id.user_forget_password_layout:
                loginIntent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(loginIntent);
                break;
            case R.id.ll_facebook:
            case R.id.iv_facebook:
            case R.id.tv_facebook:
                loginWithFacebook();
                break;
            case R.id.ll_twitter:
            case R.id.iv_twitter:
            case R.id.tv_twitter:
                loginWithTwitter();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the logout broadcast at priority 1000 while the screen is resumed and aborts it.
     */
    class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("rd65", "logout2");
            abortBroadcast();
        }
    }

}
