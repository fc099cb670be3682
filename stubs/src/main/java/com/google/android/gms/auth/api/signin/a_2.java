// Stand-in for Google sign-in (com.google.android.gms.auth), which is not served.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.fitness.FitnessOptions;

/**
 * Stand-in for Google sign-in (GoogleSignIn), under the obfuscated name a_2 the app uses. An
 * account signs in, granting what it is asked for, when the app requests permissions.
 */
public class a_2 {
    static GoogleSignInAccount signedIn;

    /**
     * The last signed-in account, or null before any permission request.
     */
    public static GoogleSignInAccount a(Context context) {
        return signedIn;
    }

    /**
     * Whether the account granted the options: never, without an account.
     */
    public static boolean a(GoogleSignInAccount account, FitnessOptions options) {
        return account != null;
    }
}
