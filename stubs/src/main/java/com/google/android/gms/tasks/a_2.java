// Stand-in for Google Play services tasks (com.google.android.gms.tasks), which is not served.
package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnCompleteListener, under the obfuscated name a_2 the app
 * uses.
 */
public interface a_2<T> {
    void a(b<T> task);
}
