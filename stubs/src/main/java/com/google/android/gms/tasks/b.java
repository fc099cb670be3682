// Stand-in for Google Play services tasks (com.google.android.gms.tasks), which is not served.
package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task, under the obfuscated name b the app uses: a() is
 * isSuccessful, b() getException, a(listener) addOnCompleteListener. Stand-in tasks are complete
 * when made.
 */
public class b<T> {
    private final Exception exception;

    public b(Exception exception) {
        this.exception = exception;
    }

    public boolean a() {
        return exception == null;
    }

    public Exception b() {
        return exception;
    }

    public b<T> a(a_2<T> listener) {
        listener.a(this);
        return this;
    }
}
