// Stand-in for Google sign-in (com.google.android.gms.auth), which is not served.
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account. There is no Google sign-in here, so none is ever made.
 */
public class GoogleSignInAccount {
}
