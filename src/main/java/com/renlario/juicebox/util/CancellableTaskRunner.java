/*
 * Runs each parameter through runInBackground on AsyncTask's shared thread pool and reports back
 * on the main thread. A result or a thrown error travels as one Object and is split in
 * onPostExecute into onTaskFinished. The tasks list tracks live workers, and onIdle fires when the
 * last one finishes or is cancelled.
 */
package com.renlario.juicebox.util;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONException;

import com.renlario.juicebox.model.JuiceBoxException;

public abstract class CancellableTaskRunner<Params,Result> {
    protected final ArrayList<WorkerTask> tasks = new ArrayList<WorkerTask>();

    protected abstract Result runInBackground(Params param) throws JuiceBoxException, JSONException;
    protected abstract void onTaskFinished(Params param, Result result, Throwable error);
    protected abstract void onIdle();

    /**
     * A task that is cancelled reaches onCancelled instead of onPostExecute, so it unregisters
     * without calling onTaskFinished.
     */
    public void cancelAll(boolean mayInterruptIfRunning) {
        for (WorkerTask task: tasks) {
            if (task == null) continue;
            task.cancel(mayInterruptIfRunning);
        }
    }

    public void executeTask(Params param) {
        WorkerTask task = new WorkerTask();
        tasks.add(task);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    private class WorkerTask extends AsyncTask<Params,Void,Object> {
        private Params params = null;

        private void unregisterTask() {
            // remove returns false for a task that is already gone, so a drained list triggers
            // onIdle once.
            if (tasks.remove(this) && tasks.isEmpty()) {
                onIdle();
            }
        }

        @Override
        protected Object doInBackground(Params... params) {
            try {
                // Only the first parameter is used; executeTask always passes exactly one.
                this.params = params == null ? null : params[0];
                return runInBackground(this.params);
            } catch (Throwable throwable) {
                // Catching Throwable turns any failure, including runtime errors, into a return
                // value that onPostExecute routes to onTaskFinished as the error.
                return throwable;
            }
        }

        @Override
        protected void onCancelled(Object o) {
            unregisterTask();
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o instanceof Throwable) {
                onTaskFinished(params, null, (Throwable) o);
            } else {
                onTaskFinished(params, (Result) o, null);
            }
            unregisterTask();
        }
    }
}
