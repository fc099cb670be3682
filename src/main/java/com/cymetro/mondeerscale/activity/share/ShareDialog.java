/*
 * Bottom dialog with two share buttons and a cancel button whose icons and labels depend on
 * App.isCustomBuild: Facebook and Twitter for custom builds, WeChat and Sina otherwise. A button
 * tap records which slot was picked in shareTarget and calls the ShareRequestListener; the host
 * then calls share, which routes by shareTarget and platformMode. WeChat Moments is shared
 * directly through ShareSDK with this dialog as the listener. The other three platforms open
 * ShareActivity with shareType 1, 2 or 3. The dialog's own callbacks post notification id 0 and,
 * on success, send a GoalFinishMessage.
 */
package com.cymetro.mondeerscale.activity.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.message.GoalFinishMessage;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class ShareDialog extends Dialog implements View.OnClickListener, PlatformActionListener {

    /**
     * 1 means the left button (share_wechar) and 2 the right one (share_sina); it stays 1 until a
     * button is tapped.
     */
    private int shareTarget = 1;

    /**
     * 分享平台
     * 1 微信、新浪
     * 2 Facebook、twitter
     */
    private int platformMode = 2;

    /**
     * Created and registered on the first WeChat share, then reused for this dialog instance.
     */
    private IWXAPI api;

    public ShareDialog(Activity activity) {
        super(activity, R.style.dialog_with_alpha);
        this.activity = activity;

        setContentView(R.layout.dialog_share);
        getWindow().setGravity(Gravity.BOTTOM);
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        getWindow().setWindowAnimations(R.style.dialog_window_animation);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView sharewchar = (TextView) findViewById(R.id.share_wechar);
        TextView shareSina = (TextView) findViewById(R.id.share_sina);
        TableLayout tableLayout = (TableLayout) findViewById(R.id.table_layout);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        sharewchar.setOnClickListener(this);
        shareSina.setOnClickListener(this);
        // Replaces the field's default, so the mode always follows the build: 2 for custom builds,
        // 1 otherwise.
        platformMode = App.isCustomBuild() ? 2 : 1;
        if (platformMode == 1) { // 微信，新浪
            Drawable wechatIcon = App.getInstance().getResources().getDrawable(R.drawable.share_wechar_ico);
            Drawable sinaIcon = App.getInstance().getResources().getDrawable(R.drawable.share_sina_ico);
            // Passing the icon as the top drawable puts it above the label.
            sharewchar.setCompoundDrawablesWithIntrinsicBounds(null, wechatIcon, null, null);
            shareSina.setCompoundDrawablesWithIntrinsicBounds(null, sinaIcon, null, null);
            sharewchar.setText(R.string.wanka_68);
            shareSina.setText(R.string.wanka_69);
        } else if (platformMode == 2) {
            Drawable facebookIcon = App.getInstance().getResources().getDrawable(R.drawable.logo_facebook);
            Drawable twitterIcon = App.getInstance().getResources().getDrawable(R.drawable.logo_twitter);
            sharewchar.setCompoundDrawablesWithIntrinsicBounds(null, facebookIcon, null, null);
            shareSina.setCompoundDrawablesWithIntrinsicBounds(null, twitterIcon, null, null);
            sharewchar.setText(R.string.facebook);
            shareSina.setText(R.string.twitter);
        }
    }

    /**
     * 显示通知栏消息
     *
     * @param autoCancel true：1秒之后自动清除， false：保持
     */
    private void showNotification(String toastMessage, boolean autoCancel) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.getInstance());// 通知信息
        mBuilder.setContentText(toastMessage);
        mBuilder.setContentTitle(App.getInstance().getString(R.string.app_name));
        mBuilder.setTicker(toastMessage);
        mBuilder.setSmallIcon(R.drawable.ce_linkicon);

        // If an earlier notification was left showing, a removal is scheduled one second out;
        // since it cancels id 0, it also removes the notification posted just below.
        if (notificationActive) {
            App.getEventHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(0);
                    notificationActive = false;
                }
            }, 1000);
        }

        notificationManager.notify(0, mBuilder.build());

        // With autoCancel the notification is removed after 1000 ms; otherwise the flag makes the
        // next call schedule its removal.
        if (autoCancel) {
            App.getEventHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(0);
                    notificationActive = false;
                }
            }, 1000);
        } else {
            notificationActive = true;
        }
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports a different state and gives false.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public void shareToWechatMoments(Activity activity, String path, String text, String url) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity, AppConfig.wechatAppId, false);
            api.registerApp(AppConfig.wechatAppId);

        }
        //判断是否安装了微信客户端
        if (!api.isWXAppInstalled()) {
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button opens the page.
                    if (which == Dialog.BUTTON_POSITIVE) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://weixin.qq.com/m"));
                        activity.startActivity(intent);
                    }
                }
            };

            String strMessage = activity.getResources().getString(R.string.weixin_no_install_my);
            String[] strOptButtons = {activity.getResources().getString(R.string.wanka_317), activity.getResources().getString(R.string.MainActivity_quXiao)};
            Dialog dlg = DialogUtil.createDialog(activity, activity.getResources().getString(R.string.wanka_140), strMessage, positiveListener, strOptButtons);
            dlg.show();
            return;
        }
        HashMap result = new HashMap();

        Platform platform = ShareSDK.getPlatform(App.getInstance(), WechatMoments.NAME);

        // 初始化公共分享参数
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        // A URL makes a webpage share linking to it; a null or empty URL gives a plain image
        // share, e.g. url "" selects SHARE_IMAGE.
        boolean hasUrl = !TextUtils.isEmpty(url);
        sp.setShareType(hasUrl ? Platform.SHARE_WEBPAGE : Platform.SHARE_IMAGE);
        sp.setTitle(text);
        sp.setText(text);
        Log.i("dev", "path=" + path);
        sp.setImagePath(path);
        if (hasUrl)
            sp.setUrl(url);
        // Results come back to this dialog's onCancel, onComplete and onError.
        platform.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        platform.share(sp);
    }

    public void startSinaShareActivity(Context cxt, String text, String imagePath, String uirString) {
        Intent intent = new Intent(cxt, ShareActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("text", text);
        intent.putExtra("uirString", uirString);
        // shareType 3 selects ShareActivity's Sina Weibo branch and messages.
        intent.putExtra("shareType", 3);

        cxt.startActivity(intent);
    }

    /**
     * Until a listener is set, the two platform buttons do nothing.
     */
    public void setListener(ShareRequestListener listener) {
        this.listener = listener;
    }

    private Activity activity;
    ShareRequestListener listener;

    NotificationManager notificationManager;
    private boolean notificationActive = false;

    /**
     * Routing example: on a custom build (platformMode 2) after the right button was tapped
     * (shareTarget 2), this opens ShareActivity with shareType 2 for Twitter; the start methods
     * take the image path before the URL, and the calls reorder the arguments to match.
     */
    public void share(String content, String uirString, String imagePath) {

        if (shareTarget == 1) {
            if (platformMode == 1) {
                shareToWechatMoments(activity, imagePath, content, uirString);
            } else if (platformMode == 2) {
                startFacebookShareActivity(activity, content, imagePath, uirString);
            }
        } else if (shareTarget == 2) {
            if (platformMode == 1) {
                startSinaShareActivity(activity, content, imagePath, uirString);
            } else if (platformMode == 2) {
                startTwitterShareActivity(activity, content, imagePath, uirString);
            }
            Log.i("dev", "text=" + content);
            Log.i("dev", "urString=" + uirString);
        }
    }

    public void startFacebookShareActivity(Context cxt, String text, String imagePath, String uirString) {
        Intent intent = new Intent(cxt, ShareActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("text", text);
        intent.putExtra("uirString", uirString);
        intent.putExtra("shareType", 1);

        cxt.startActivity(intent);
    }


    public void startTwitterShareActivity(Context cxt, String text, String imagePath, String uirString) {
        Intent intent = new Intent(cxt, ShareActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("text", text);
        intent.putExtra("uirString", uirString);
        intent.putExtra("shareType", 2);

        cxt.startActivity(intent);
    }

    /**
     * Runs after a platform button tap, once shareTarget is set, so a share call made from it uses
     * that slot.
     */
    public interface ShareRequestListener {
        void onShareRequested();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_wechar:
                if (listener != null) {
                    // Set before the callback so share reads the slot that was just tapped.
                    shareTarget = 1;
                    listener.onShareRequested();
                }
                break;
            case R.id.share_sina:
                if (listener != null) {
                    shareTarget = 2;
                    listener.onShareRequested();
                }
                break;
            case R.id.share_cancel:
                // Closes the dialog without sharing.
                this.cancel();
                break;
        }
    }

    /**
     * Only the WeChat Moments path registers this dialog as the listener, so these three callbacks
     * report WeChat results.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        Log.d("dev", "1111");
        showNotification(App.getInstance().getStringOrNull(R.string.weixin_send_cancel), true);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Log.d("dev", "22222");
        showNotification(App.getInstance().getStringOrNull(R.string.weixin_send_success), true);
        // Success always reports "shareWX" here, unlike ShareActivity, which chooses by platform.
        XmppManager.getInstance().send(new GoalFinishMessage("shareWX"));
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.d("dev", "3333");
        showNotification(App.getInstance().getStringOrNull(R.string.weixin_send_failure), true);
    }
}
