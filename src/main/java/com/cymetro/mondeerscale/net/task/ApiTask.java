package com.cymetro.mondeerscale.net.task;

import com.cymetro.common.task.AsyncTaskBase;

/**
 * Runs request() in the background. Its result goes to onPostExecute on the main thread; an
 * ApiException goes to onFailure there instead.
 */
public abstract class ApiTask<T> extends AsyncTaskBase<Void, Void, T> {
    private ApiException error;

    public abstract T request() throws ApiException;

    public void onFailure(ApiException error, String msg) {
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            return request();
        } catch (ApiException e) {
            error = e;
            // A cancelled task ends in onCancelled instead of onPostExecute.
            cancel(false);
            return null;
        }
    }

    @Override
    protected void onCancelled(T result) {
        if (error != null) {
            onFailure(error, error.getMessage());
        }
    }
}
