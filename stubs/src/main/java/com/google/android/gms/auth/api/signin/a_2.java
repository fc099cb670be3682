// Stand-in for Google sign-in (com.google.android.gms.auth), which is not served.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.fitness.d;

/**
 * Stand-in for Google sign-in (GoogleSignIn), under the obfuscated name a_2 the app uses. No
 * Google account can sign in here.
 */
public class a_2 {
    /**
     * The last signed-in account: none.
     */
    public static GoogleSignInAccount a(Context context) {
        return null;
    }

    /**
     * Whether the account granted the options: never, without an account.
     */
    public static boolean a(GoogleSignInAccount account, d options) {
        return account != null;
    }
}
