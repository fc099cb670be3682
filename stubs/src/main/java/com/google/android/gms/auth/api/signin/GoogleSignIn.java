// Stand-in for Google sign-in (com.google.android.gms.auth), which is not served.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.fitness.FitnessOptions;

/**
 * Stand-in for Google sign-in. An account signs in, granting what it is asked for, when the app
 * requests permissions.
 */
public class GoogleSignIn {
    static GoogleSignInAccount signedIn;

    /**
     * The last signed-in account, or null before any permission request.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /**
     * Whether the account granted the options: never, without an account.
     */
    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account != null;
    }

    /**
     * There is no sign-in screen to ask on: an account signs in at once and grants the options.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
            FitnessOptions options) {
        signedIn = account != null ? account : new GoogleSignInAccount();
    }
}
