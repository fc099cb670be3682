// Stand-in for Google Play services (com.google.android.gms), which is not served.
package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API that a client can add; the stand-in client needs none
 * to be added.
 */
public class Api {
}
