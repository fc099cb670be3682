// Stand-in for Google Play services (com.google.android.gms), which is not served.
package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection failure. The stand-in client never fails to
 * connect, so none is ever made.
 */
public class ConnectionResult {
}
