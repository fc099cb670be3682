// Stand-in for Google Play services tasks (com.google.android.gms.tasks), which is not served.
package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnCompleteListener.
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
