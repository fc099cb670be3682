/*
 * Drives the WeChat sport bind page inside ThridPartyOAuthActivity through its login, state query,
 * subscribe and unbind steps. The saved token in WeChatEventDispatcher and the nullable bound flag
 * decide the page in refreshBindState. With no token the page shows loginState. With a token but
 * bound unknown it shows queryState while a SubscribeStateRequest runs, then unbindState or
 * subscribeState. Login goes out through the SDK's sendReq, and the fragment registers with
 * WeChatEventDispatcher so that onResp can exchange the auth code for a unionid, save it as the
 * token and redraw. onResume resets bound so every return to the page queries the state again.
 */
package com.cymetro.mondeerscale.activity.thrid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.thrid.ThridPartyOAuthActivity.BindState;
import com.cymetro.mondeerscale.net.task.ApiException;
import com.cymetro.mondeerscale.net.task.ApiTask;
import com.cymetro.mondeerscale.wechat.WeChatEventDispatcher;
import com.cymetro.mondeerscale.wechat.api.AccessTokenRequest;
import com.cymetro.mondeerscale.wechat.api.SubscribeStateRequest;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.FileUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信运动绑定页面。
 * 微信运动绑定有几个步骤。
 * <br> 1 获取token
 * <br> 2 检查token是否绑定过。
 * <br> 3 进行绑定。
 *
 *
 */
public class WeChatFragment extends Fragment implements View.OnClickListener, IWXAPIEventHandler {
    /**
     * Both tasks are kept in fields so that onDestroy can release them.
     */
    private ApiTask<String> unionIdTask;
    private ApiTask<String> stateTask;

    /**
     * 绑定状态,为null表示尚未查询。
     */
    private Boolean bound;

    private IWXAPI wxApi;
    private BindState loginState, subscribeState, unbindState, queryState;

    /**
     * Builds the unbind text from a string resource that may carry styling. The first span found
     * is replaced by a red, non-underlined ClickableSpan over the same range, which opens the
     * official account. If the string has no spans, it is returned as plain text.
     */
    private Spannable buildUnbindText() {
        CharSequence text = getText(R.string.wechat_unbind_info);
        Spannable ssb = new SpannableString(text);
        Object[] spans = ssb.getSpans(0, ssb.length(), Object.class);
        if (spans.length > 0) {
            Object span = spans[0];

            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);

            // The original span is removed first so that its styling does not remain under the
            // link.
            ssb.removeSpan(span);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View temp) {
                    openOfficialAccount();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.red));// 设置超链接颜色
                    ds.setUnderlineText(false); // 取消超链接的下划线
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private void refreshBindState() {
        final ThridPartyOAuthActivity activity = (ThridPartyOAuthActivity) getActivity();
        if (activity != null) {
            //微信运动的绑定有几个步骤
            //首先是注册登录,获取到access token
            //然后根据access token获取绑定状态
            //根据绑定状态设置显示的信息。

            final String accessToken = WeChatEventDispatcher.getToken();
            // A null or empty token both count as not logged in.
            if (TextUtils.isEmpty(accessToken)) {
                //未获取到access token
                //显示登录信息
                activity.applyState(loginState);
            } else if (bound == null) {
                //已经获取到access token
                //等到bound != null再设置。
                stateTask = new ApiTask<String>() {
                    @Override
                    protected void onPreExecute() {
                        activity.applyState(queryState);
                    }

                    @Override
                    protected void onPostExecute(String value) {
                        try {
                            // The response must be JSON with a boolean state; any parse failure
                            // counts as not bound, so the page moves to subscribeState instead of
                            // staying on queryState.
                            bound = new JSONObject(value).getBoolean("state");
                        } catch (JSONException e) {
                            e.printStackTrace();

                            bound = false;
                        }

                        // bound is now non-null, so this call shows unbindState or subscribeState
                        // without starting another query. If the token was cleared meanwhile, it
                        // shows loginState.
                        refreshBindState();
                    }

                    @Override
                    public void onFailure(ApiException error, String msg) {
                        // A request failure is treated the same as not bound.
                        bound = false;

                        refreshBindState();
                    }

                    @Override
                    public String request() throws ApiException {
                        return new SubscribeStateRequest(accessToken).send();
                    }
                };
                // Each refresh made while bound is null starts a new task and replaces stateTask.
                stateTask.execute();
            } else if (bound) {
                //已经绑定。
                //于是设置解绑的界面
                activity.applyState(unbindState);
            } else {
                //还未绑定啊,赶紧绑定去,
                activity.applyState(subscribeState);
            }
        }
    }

    /**
     * Asks the SDK to open the account profile. It serves both the bind button and the link in the
     * unbind text.
     */
    private void openOfficialAccount() {
        JumpToBizProfile.Req params = new JumpToBizProfile.Req();

        params.toUserName = "YOUR_OFFICIAL_ACCOUNT_ID";
        params.profileType = 1;
        params.extMsg = "http://we.qq.com/d/YOUR_DEVICE_QRCODE_ID";
        wxApi.sendReq(params);
    }

    /**
     * The reply arrives through onResp(BaseResp), which handles only this login response
     * type.
     */
    private void loginWeChat() {
        SendAuth.Req params = new SendAuth.Req();

        params.scope = "snsapi_userinfo";
        params.state = "login_wx";

        // The scope asks for user info, which the unionid lookup in onResp relies on.
        wxApi.sendReq(params);
    }

    //微信事件回调接口///////////////////////////////////////////////////////////

    /**
     * 不用以下。不过还是实现了。
     *
     * @param baseReq
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * 在这里只处理授权登录(UnionId)
     *
     * @param baseResp
     */
    @Override
    public void onResp(final BaseResp baseResp) {
        // Only responses of type SendAuth.Resp whose errCode is 0 start the unionid
        // lookup. All other responses are ignored.
        if ((baseResp instanceof SendAuth.Resp) && baseResp.errCode == 0) {
            // Turns the login code into a unionid off the page flow and shows queryState while
            // waiting.
            unionIdTask = new ApiTask<String>() {
                @Override
                protected void onPreExecute() {
                    ((ThridPartyOAuthActivity) getActivity()).applyState(queryState);
                }

                @Override
                protected void onPostExecute(String value) {
                    try {
                        // The unionid becomes the stored token. If the key is missing, the
                        // exception is printed and the earlier token stays.
                        WeChatEventDispatcher.saveToken(new JSONObject(value).getString("unionid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // If bound is still null, this refresh goes on to the state query using the
                    // new token.
                    refreshBindState();
                }

                @Override
                public void onFailure(ApiException error, String msg) {
                    // The token is left unchanged; the page is only redrawn.
                    refreshBindState();
                }

                @Override
                public String request() throws ApiException {
                    // The code of the login response is what AccessTokenRequest sends.
                    return new AccessTokenRequest(((SendAuth.Resp) baseResp).code).send();
                }
            };
            unionIdTask.execute();
        }
    }
    //生命周期相关方法/////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_unbind: {
                // With a token but bound still null, the query is running and a press does
                // nothing.
                if (TextUtils.isEmpty(WeChatEventDispatcher.getToken())) {
                    //未登录。进行登录
                    loginWeChat();

                } else if (bound != null) {
                    //已登录,进行绑定(打开第三方应用)或者解绑(将本地access token置空)

                    if (bound) {
                        //解绑
                        WeChatEventDispatcher.saveToken("");

                        // The token is now empty, so this shows loginState.
                        refreshBindState();
                    } else {
                        //绑定
                        openOfficialAccount();
                    }
                }

                break;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object is created and registered with the configured app id before any sendReq
        // is made.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), AppConfig.wechatAppId, false);
        wxApi.registerApp(AppConfig.wechatAppId);
        // Without WeChat installed, a dialog offers the download page or cancel. Setup below still
        // runs, so the states exist while the dialog is open.
        if (!wxApi.isWXAppInstalled()) {
            //未安装微信
            AlertDialog dialog = DialogUtil.createDialogWithResIds(getActivity(), R.string.no_install_wechat, R.string.weixin_no_install_my, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Opens the download page in a browser through a plain VIEW intent.
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("http://weixin.qq.com/m")));
                            break;

                        default:
                            break;
                    }
                }
            }, new int[]{R.string.wanka_317, R.string.MainActivity_quXiao});
            // Any dismissal, including after the download button, finishes the host, so the page
            // never stays open without WeChat.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });

            dialog.show();

        }

        loginState = new BindState(R.string.title_we_chat, R.drawable.wechat_login, R.string.wechat_login_info, R.string.login_we_chat);
        subscribeState = new BindState(R.string.title_we_chat, R.drawable.wechat_bind, R.string.wechat_subscribe_info, R.string.we_chat_subscribe);
        // The unbind state carries the spannable built above; buildUnbindText needs resources,
        // which are available once onCreate runs.
        unbindState = new BindState(R.string.title_we_chat, R.drawable.wechat_bind, buildUnbindText(), R.string.we_chat_unbind);
        // Reuses the subscribe text; only the button label shows that a query is in progress.
        queryState = new BindState(R.string.title_we_chat, R.drawable.wechat_bind, R.string.wechat_subscribe_info, R.string.we_chat_query_bind_state_ing);

        // Registration is what delivers onResp to this fragment; onDestroy undoes it.
        WeChatEventDispatcher.getInstance().registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Either task may never have been created and still be null here.
        FileUtil.releaseResources(unionIdTask, stateTask);
        WeChatEventDispatcher.getInstance().unregisterObserver(this);
        wxApi.detach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forgets the old result so that coming back, for example after subscribing in WeChat,
        // checks the bind state again.
        bound = null;
        refreshBindState();
    }
}
