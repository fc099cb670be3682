/*
 * Dialog click listener that, when the positive button is pressed, starts a QQ login with the
 * "all" scope through the shared QqAuthManager and reports the outcome as a toast on the owning
 * activity. A successful response is kept in settings and handed to the token saver before the
 * success toast.
 */
package com.cymetro.mondeerscale.activity;

import android.content.DialogInterface;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class MainActivity$1 implements DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Other buttons do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // Reads the activity field, so it must be set before the button is clicked.
            QqAuthManager.getInstance().login(activity, "all", new IUiListener() {

                @Override
                public void onComplete(Object response)
                {
                    // The raw response string is stored in settings and also passed to
                    // saveAccessToken, which stores it again with the token's end.
                    SettingsStore.getInstance().setQQHealthLoginInfo(response.toString());
                    QqAuthManager.saveAccessToken(QqAuthManager.getInstance(), response.toString());
                    activity.showToast(R.string.qq_login_successed);
                }

                @Override
                public void onError(UiError e)
                {
                    // Shows the error text from the SDK rather than a string resource.
                    activity.showToast(e.errorMessage);
                }

                @Override
                public void onCancel()
                {
                    activity.showToast(R.string.cancel_qq_login);
                }
            });
        }
    }

    /**
     * Owning screen, used both to start the login and to show each toast.
     */
    MainActivity activity;

}
