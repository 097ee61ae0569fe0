package com.midatec.app.util;

import android.os.AsyncTask;

/**
 * Runs background tasks on the shared thread pool, so one slow task does not hold up the others.
 */
public class TaskUtils {
    @SafeVarargs
    public static <Params, Progress, Result> void executeAsyncTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
