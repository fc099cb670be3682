// Stand-in for Google Play services tasks (com.google.android.gms.tasks), which is not served.
package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task. Stand-in tasks are complete when made.
 */
public class Task<T> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
