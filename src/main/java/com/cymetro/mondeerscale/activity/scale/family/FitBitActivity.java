/*
 * Turns syncing with Fitbit on and off from a single switch. Turning it on stores the flag and
 * opens the Fitbit authorization page, which asks for a token with weight scope. When a VIEW
 * intent reaches this activity with the token, user id and expiry in its URI fragment,
 * handleAuthorizationIntent saves them in SettingsStore. Turning it off clears the flag and
 * revokes the stored token over HTTP on a background thread. A VIEW intent without a token
 * switches the feature back off.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FitBitActivity extends BaseActivity {

    private Button switchButton;
    /**
     * response_type=token asks for the token in the redirect itself, which is why
     * handleAuthorizationIntent reads it from the URI instead of exchanging a code.
     */
    private String authorizeUrl = "https://www.fitbit.com/oauth2/authorize?response_type=token&client_id=YOUR_FITBIT_CLIENT_ID&redirect_uri=exampleClientForFitbit%3a%2f%2ffitbit&scope=weight&expires_in=31536000&prompt=consent";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_fit_bit);
        switchButton = (Button)findViewById(R.id.btn_fitbit_switch);
        setTitle("Fitbit");

        switchButton.setSelected(SettingsStore.getInstance().isFitBit());
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isselected = SettingsStore.getInstance().isFitBit();
                switchButton.setSelected(!isselected);
                SettingsStore.getInstance().setFitBit(!isselected);
                if (!isselected) {//使能
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(authorizeUrl));
                    // resolveActivity guards against a device with no app that can open the link,
                    // where startActivity would throw ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } else {//取消使能
                    String url = "https://api.fitbit.com/oauth2/revoke?token="+ SettingsStore.getInstance().getFitBitToken();
                    Request.Builder builder = new Request.Builder().url(url);
                    String clientCredentials = "YOUR_FITBIT_CLIENT_ID:YOUR_FITBIT_CLIENT_SECRET";
                    // Base64.DEFAULT ends its output with a newline, and trim removes it so the
                    // header value stays on one line.
                    String authorization = "Basic "+ Base64.encodeToString(clientCredentials.getBytes(), Base64.DEFAULT).trim();
                    builder.addHeader("Authorization", authorization);
                    final Request request = builder.build();
                    final Call call = new OkHttpClient().newCall(request);


                    // call.execute blocks on the network, which Android does not allow on the main
                    // thread. So the revoke runs on its own thread and only logs the status code.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Response response = call.execute();
                                if (response!=null){
                                    // the response text carries the request URL with the token
                                    Log.e("response", "code " + response.code());
                                    response.close();
                                } else {
                                    Log.e("response", "null!!");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, so the onStart that follows reads the redirect too.
        setIntent(intent);
        handleAuthorizationIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        handleAuthorizationIntent(intent);
    }

    /**
     * Only ACTION_VIEW intents are looked at; intents with another action or none leave the
     * settings alone. Handling can run twice for one redirect, from onNewIntent and onStart, and
     * then just writes the same values again.
     */
    private void handleAuthorizationIntent(Intent intent) {
        if (intent != null){
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)){
                Uri data = intent.getData();
                if (data != null) {
                    if (data.toString().contains("access_token")) {
                        // the token comes in the URI fragment; turn it into a query to read it
                        String reformString = data.toString().replace("#", "?");
                        Uri reformUri = Uri.parse(reformString);
                        String user_id = reformUri.getQueryParameter("user_id");
                        SettingsStore.getInstance().setFitBitUserId(user_id);
                        String expires_in = reformUri.getQueryParameter("expires_in");
                        SettingsStore.getInstance().setFitBitExpires(expires_in);
                        String access_token = reformUri.getQueryParameter("access_token");
                        SettingsStore.getInstance().setFitBitToken(access_token);
                    } else {
                        // A VIEW intent with no token, or with no data at all, is treated as
                        // failed authorization, so the switch is set back off.
                        disableFitbit();
                    }
                } else {
                    disableFitbit();
                }
            }
        }
    }

    private void disableFitbit() {
        switchButton.setSelected(false);
        SettingsStore.getInstance().setFitBit(false);
    }
}
