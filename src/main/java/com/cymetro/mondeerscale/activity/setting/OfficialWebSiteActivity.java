/*
 * Shows a web page, whose address comes from a string resource, in a WebView with zoom and
 * JavaScript enabled. A blocking loading dialog covers the screen until the page reports 20
 * percent progress or the activity is destroyed, whichever comes first. Links open inside the same
 * WebView, and any page that raises an SSL error is not loaded.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.dialog.LoadingDialog;
import com.cymetro.mondeerscale.R;

public class OfficialWebSiteActivity extends BaseActivity {

    private WebView webView;
    private WebSettings webSettings;
    LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_website);
        setTitle(getResources().getString(R.string.official_website));

        // The dialog is shown blocking before the load starts. ProgressChromeClient dismisses it,
        // or onDestroy if the activity goes away first.
        progressDialog = new LoadingDialog(this);
        progressDialog.setBlocking(true);
        progressDialog.show();

        webView = (WebView) findViewById(R.id.webView);
        webSettings = webView.getSettings();

        // Wide viewport plus overview mode lays the page out at its own width, then zooms out so
        // the whole width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setBackgroundColor(getResources().getColor(R.color.white));
        webView.loadUrl(getString(R.string.web_url));
        webView.setWebViewClient(new SslWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());


    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // The dialog may already be gone through ProgressChromeClient, hence the check; both
            // places clear blocking before calling dismiss.
            progressDialog.setBlocking(false);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private class ProgressChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100, so the dialog closes at 20 rather than on full load.
            // Later calls, for example at 60 and 100, find it no longer showing and do nothing.
            if(newProgress >= 20){
                if(progressDialog.isShowing()){
                    progressDialog.setBlocking(false);
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     *  ssl 处理
     */
    private class SslWebViewClient extends WebViewClient{
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the request, so such a page stays unloaded and the user gets
            // no prompt.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the clicked URL in this same WebView, and returning true stops the system from
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
