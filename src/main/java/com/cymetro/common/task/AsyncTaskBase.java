package com.cymetro.common.task;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks. doInBackground does nothing unless overridden, so a task
 * may do all its work in onPreExecute/onPostExecute.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }

    /**
     * Same as execute, but returns the task itself so it can be kept (e.g. to cancel it later).
     */
    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> executeLocal(Params... params) {
        execute(params);
        return this;
    }
}
