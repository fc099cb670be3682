/*
 * Shows the user agreement in one of two ways. When App.isTclProduct() holds, a WebView loads a
 * bundled HTML file named after the device language and the text view is hidden. Otherwise the
 * WebView is hidden and the text view from the layout is shown. onCreate sets the layout before
 * initViews looks up the views.
 */
package com.cymetro.mondeerscale.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;

import java.util.Locale;

public class UserAgreementActivity extends BaseSupportActivity {
    private WebView webView;
    private TextView textview;

    private void initViews() {
        webView = (WebView) this.findViewById(R.id.wb);
        textview = (TextView) findViewById(R.id.tv_content_userAgreement);

        setTitleText(getResources().getString(R.string.userAgreement_title));
            setTitleBg(R.drawable.top_bg);
            setLeftImageBtnBg(R.drawable.back);
        Configuration config = getResources().getConfiguration();
        Locale mLocale = config.locale;
        String language = mLocale.getLanguage();
        Log.e("language", language);
        String urlFile = "file:///android_asset/html/" + language + ".html";

        if (App.isTclProduct()) {
            webView.setVisibility(View.VISIBLE);
            textview.setVisibility(View.GONE);
            // Only these nine language codes have their own page. Any other code, for example
            // "zh", falls back to en.html.
            if (language.equals("ar") || language.equals("de") || language.equals("en") || language.equals("es") || language.equals("fr") || language.equals("it") || language.equals("nl") || language.equals("pt") || language.equals("ru")) {
                webView.loadUrl(urlFile);
            } else {
                webView.loadUrl("file:///android_asset/html/en.html");
            }
        } else {
            textview.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // Must follow setContentView, since findViewById needs the inflated layout.
        initViews();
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
