/*
 * Shares user-edited text and a local image to Facebook, Twitter or Sina Weibo through ShareSDK,
 * picking the platform from the integer intent extra "shareType" (1, 2 or 3). onCreate reads the
 * extras, fills the preview and picks the title and the three result messages. A tap on the
 * confirm layout checks the text and starts the share with this activity as the listener. Each
 * result callback dismisses the loading dialog and posts notification id 0, which a shared handler
 * task clears one second later. Only a successful share sends a GoalFinishMessage over
 * XmppManager, drops the stored platform accounts and finishes the activity.
 */
package com.cymetro.mondeerscale.activity.share;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.message.GoalFinishMessage;

import java.util.HashMap;

/**
 * 分享界面（Facebook、Twitter、新浪）
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    /**
     * Every notification here uses id 0, so each new post replaces the one before.
     */
    NotificationManager notificationManager;
    private LinearLayout shareSureLayout;
    private EditText shareTextEdit;
    private ImageView shareImageView;
    private Bitmap shareBitmap;
    private String shareText;
    /**
     * 1 is Facebook, 2 is Twitter and 3 is Sina Weibo; any other value selects no title, no
     * messages and no platform in onClick.
     */
    private int shareType = 0;
    private String imagePath;
    /**
     * Appended straight after the user's text for Twitter and Sina only; the Facebook branch sends
     * the text alone.
     */
    private String shareSuffix;
    private LoadingDialog2 progressDialog;
    private boolean notificationActive = false;
    /**
     * The three message fields are set once in onCreate from shareType and read by the callbacks
     * and onBackPressed.
     */
    private String cancelMessage;
    private String successMessage;
    private String failureMessage;
    /**
     * Kept as fields so onComplete can drop their accounts; the Sina platform is only a local in
     * onClick.
     */
    private Platform twitterPlatform;
    private Platform facebookPlatform;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_weibo_share);
        // These extra keys match the ones written by ShareDialog's start*ShareActivity methods.
        imagePath = getIntent().getStringExtra("path");
        progressDialog = new LoadingDialog2(this, false, getString(R.string.shareing), null);
        shareText = getIntent().getStringExtra("text");
        shareSuffix = getIntent().getStringExtra("uirString");
        shareType = getIntent().getIntExtra("shareType", 0);
        // For Facebook the passed text is discarded, so the user must type text before the confirm
        // length check passes.
        if (shareType == 1) {
            shareText = "";
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Must run after shareText and imagePath are read, because it fills the edit box and
        // decodes the image from them.
        initViews();
        switch (shareType) {
            case 1:

                //facebook
                setTitle(getResources().getString(R.string.facebook));
                cancelMessage = getResources().getString(R.string.facebook_weibo_quxiao);
                successMessage = getResources().getString(R.string.facebook_weibo_sendsucceed);
                failureMessage = getResources().getString(R.string.facebook_weibo_sendfailue);
                break;
            case 2:

                //twitter
                setTitle(getResources().getString(R.string.twitter));
                cancelMessage = getResources().getString(R.string.twitter_weibo_quxiao);
                successMessage = getResources().getString(R.string.twitter_weibo_sendsucceed);
                failureMessage = getResources().getString(R.string.twitter_weibo_sendfailue);
                break;
            case 3:

                setTitle(getResources().getString(R.string.share_sina));
                cancelMessage = getResources().getString(R.string.sina_weibo_quxiao);
                successMessage = getResources().getString(R.string.sina_weibo_sendsucceed);
                failureMessage = getResources().getString(R.string.sina_weibo_sendfailue);
                break;
            default:
                break;
        }


    }

    private void initViews() {
        shareSureLayout = (LinearLayout) findViewById(R.id.sina_share_sure);
        shareTextEdit = (EditText) findViewById(R.id.et_share_text);
        shareImageView = (ImageView) findViewById(R.id.image_share_imageview);
        shareSureLayout.setOnClickListener(this);
        shareTextEdit.setText(shareText);
        // decodeFile returns null when the path can't be decoded, leaving the preview empty while
        // the path is still sent to the platform.
        shareBitmap = BitmapFactory.decodeFile(imagePath);
        shareImageView.setImageBitmap(shareBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sina_share_sure:
                // Trimming makes whitespace-only input fail: "   " becomes "" with length 0 and
                // only the toast is shown.
                shareText = shareTextEdit.getText().toString().trim();
                if (shareText.length() < 1) {
                    Toast.makeText(this, R.string.share_text_tishi, Toast.LENGTH_SHORT).show();
                } else {
                    // Stays visible until onCancel, onComplete or onError dismisses it.
                    progressDialog.show();
                    switch (shareType) {
                        case 1:
                            Platform.ShareParams sp = new Platform.ShareParams();
                            sp.setImagePath(imagePath);
                            sp.setText(shareText);

                            facebookPlatform = ShareSDK.getPlatform(this, Facebook.NAME);
                            facebookPlatform.setPlatformActionListener(this); // 设置分享事件回调
                            // 执行图文分享
                            facebookPlatform.share(sp);
                            break;
                        case 2:
                            Twitter.ShareParams sp1 = new Twitter.ShareParams();
                            // Text is the user text plus the suffix, e.g. "Done!" with suffix "
                            // link" gives "Done! link".
                            sp1.setShareType(Platform.SHARE_WEBPAGE);
                            sp1.setImagePath(imagePath);
                            sp1.setText(shareText + shareSuffix);

                            twitterPlatform = ShareSDK.getPlatform(this, Twitter.NAME);
                            twitterPlatform.setPlatformActionListener(this); // 设置分享事件回调
                            // 执行图文分享
                            twitterPlatform.share(sp1);
                            break;
                        case 3:

                            cn.sharesdk.sina.weibo.SinaWeibo.ShareParams sp2 = new cn.sharesdk.sina.weibo.SinaWeibo.ShareParams();
                            sp2.setShareType(Platform.SHARE_WEBPAGE);
                            sp2.setText(shareText + shareSuffix);
                            // No remote image; the image comes only from the local file path set
                            // next.
                            sp2.setImageUrl(null);
                            sp2.setImagePath(imagePath);
                            Platform sinaPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                            sinaPlatform.setPlatformActionListener(this); // 设置分享事件回调
                            // 执行图文分享
                            sinaPlatform.share(sp2);
                            break;
                        default:
                            break;
                    }

                }

                break;
        }
    }

    /**
     * Unlike onComplete, cancel and error leave the activity open so the user can try again.
     */
    @Override
    public void onCancel(Platform plat, int action) {
        progressDialog.dismiss();
        showNotification(cancelMessage, true);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {

        progressDialog.dismiss();
        showNotification(successMessage, true);
        // The send sits in try so an XMPP failure is only logged and the finally block still runs.
        try {
            // Twitter and Sina both report "shareXL"; Facebook, and any other type, reports
            // "shareWX".
            if (shareType == 2 || shareType == 3) {
                Log.i("dev", " )分享成功类型为twitter,新浪");
                XmppManager.getInstance().send(new GoalFinishMessage("shareXL"));
            } else {
                Log.i("dev", " )分享成功类型为facebook");
                XmppManager.getInstance().send(new GoalFinishMessage("shareWX"));
            }

        } catch (Exception e) {
            Log.i("dev", e.toString());
        } finally {
            // Null checks are needed because only the platform used for this share was ever
            // fetched.
            if (twitterPlatform != null) {
                twitterPlatform.removeAccount(true);
            }
            if (facebookPlatform != null) {
                facebookPlatform.removeAccount(true);
            }
            // Finishing happens only here, after a successful share.
            finish();
        }
    }

    @Override
    public void onError(Platform plat, int action, Throwable error) {
        progressDialog.dismiss();
        showNotification(failureMessage, true);
    }

    /**
     * Created with the activity, so cancelTask runs on that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * 显示通知栏消息，1秒之后自动清除
     */
    private void showNotification(String toastMessage, boolean autoCancel) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);// 通知信息
        mBuilder.setContentText(toastMessage);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setTicker(toastMessage);
        mBuilder.setSmallIcon(R.drawable.ce_linkicon);

        notificationManager.notify(0, mBuilder.build());

        // Removing the pending task first restarts the one-second timer: posts at 0 ms and 500 ms
        // give a single cancel at 1500 ms.
        handler.removeCallbacks(cancelTask);
        handler.postDelayed(cancelTask, 1000);
    }

    /**
     * 取消显示通知
     */
    class NotificationCancelTask implements Runnable {
        @Override
        public void run() {
            Log.i("dev", " notificationManager.cancel(0)11111;");
            notificationManager.cancel(0);
            notificationActive = false;
        }
    }

    /**
     * One shared instance so removeCallbacks can find and drop the earlier posting.
     */
    NotificationCancelTask cancelTask = new NotificationCancelTask();

    @Override
    public void onBackPressed() {
        // The cancel notification is posted before the activity closes, and cancelTask still
        // clears it one second later.
        showNotification(cancelMessage, true);
        super.onBackPressed();
    }

}
