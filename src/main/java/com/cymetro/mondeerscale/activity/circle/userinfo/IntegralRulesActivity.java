/*
 * Shows the points rules screen, whose visible page is a bundled HTML asset loaded into a WebView.
 * Its handler also accepts a getPointRule reply: an empty reply or one of a few listed codes puts
 * the last stored text into the TextView. Any other reply is written to private SharedPreferences
 * and displayed only when cachedContent is empty.
 */
package com.cymetro.mondeerscale.activity.circle.userinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;

public class IntegralRulesActivity extends BaseActivity {
    private TextView contentView;
    /**
     * Only read in the handler, where reply text is displayed just when this is empty.
     */
    String cachedContent;

    private final String prefsName = "INTEGRAL_RULES";
    private final String contentKey = "INTEGRAL_RULES_CONTENT";

    /**
     * Returns the stored text, or an empty string when nothing has been saved yet.
     */
    public String loadContent() {
        SharedPreferences prefs = App.getInstance().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(contentKey, "");
    }

    public void saveContent(String content) {
        SharedPreferences prefs = App.getInstance().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(contentKey, content);
        // commit writes synchronously before returning, and its boolean result is ignored.
        editor.commit();
    }


    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Replies are matched by the hash code of the request method name, so this handler
                // reacts only to getPointRule messages.
                if (msg.what == "getPointRule".hashCode()) {
                    // These replies, and an empty one, count as having no content, so the stored
                    // text is shown and the store is left unchanged.
                    if ("".equals(msg.obj.toString()) || "time_out".equals(msg.obj.toString()) || "0".equals(msg.obj.toString()) || "300".equals(msg.obj.toString()) || "500".equals(msg.obj.toString())) {
                        contentView.setText(loadContent());
                    } else {
                        String info = msg.obj.toString();
                        if (TextUtils.isEmpty(cachedContent)) {
                            contentView.setText(info);
                        }
                        // Any other reply is stored even when it is not displayed, so the next
                        // fallback shows it.
                        saveContent(info);
                    }
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rules);
        needShowLoading = false;

        setTitle(getResources().getString(R.string.integral_rules_title_zhou));
        setTitleBg(R.drawable.top_bg);
        setLiftImageBtnBg(R.drawable.back);
        contentView = (TextView) findViewById(R.id.tv_content_integralRules);
        final WebView webView = (WebView) findViewById(R.id.wb);

        webView.loadUrl("file:///android_asset/html2/zh.html");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
