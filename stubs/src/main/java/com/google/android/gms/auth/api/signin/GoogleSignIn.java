// Stand-in for Google sign-in (com.google.android.gms.auth), which is not served.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.fitness.FitnessOptions;

/**
 * Stand-in for Google sign-in under its plain name; the same thing as a_2.
 */
public class GoogleSignIn extends a_2 {
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return a(context);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return a(account, options);
    }

    /**
     * There is no sign-in screen to ask on: an account signs in at once and grants the options.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
            FitnessOptions options) {
        signedIn = account != null ? account : new GoogleSignInAccount();
    }
}
