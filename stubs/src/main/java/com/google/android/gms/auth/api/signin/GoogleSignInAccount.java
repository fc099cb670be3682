// Stand-in for Google sign-in (com.google.android.gms.auth), which is not served.
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account. Made when the app requests permissions.
 */
public class GoogleSignInAccount {
}
