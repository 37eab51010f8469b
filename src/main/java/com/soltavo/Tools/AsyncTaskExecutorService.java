/*
 * Mimics the AsyncTask lifecycle with one daemon worker thread per instance and a Handler on the
 * main looper. execute posts to the main thread and runs onPreExecute there, then gives
 * doInBackground to the worker, which posts its result back to onPostExecute. publishProgress uses
 * the same route back to the main thread. The executor never shuts down by itself: subclasses must
 * call shutDown, and after that the executor rejects a new execute on the same instance.
 */
package com.soltavo.Tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTaskExecutorService<Params, Progress, Result> {
    private ExecutorService executor;
    private Handler handler;

    protected AsyncTaskExecutorService() {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            // A daemon thread does not keep the JVM alive if shutDown is never called.
            thread.setDaemon(true);
            return thread;
        });
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getHandler() {
        if (handler == null) {
            synchronized (AsyncTaskExecutorService.class) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        return handler;
    }

    // 1. Runs on UI thread
    protected void onPreExecute() {
    }

    // 2. Runs on background thread
    protected abstract Result doInBackground(Params params);

    // Runs as progress happens
    protected void onProgressUpdate(Progress progress) {
    }

    // 3. Runs on UI thread
    protected abstract void onPostExecute(Result result);

    public void publishProgress(Progress progress) {
        getHandler().post(() -> onProgressUpdate(progress));
    }

    // Starts task
    public void execute() {
        // Passes null as Params, which only suits subclasses that ignore the argument, such as
        // those typed Void.
        execute(null);
    }

    public void execute(final Params params) {
        // The call always posts, even from the main thread, so onPreExecute runs on a later loop
        // pass and not inside execute.
        getHandler().post(() -> {
            onPreExecute();
            executor.execute(() -> {
                Result result = doInBackground(params);
                getHandler().post(() -> onPostExecute(result));
            });
        });
    }

    // Must be called manually
    public void shutDown() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public boolean isCancelled() {
        return executor == null || executor.isTerminated() || executor.isShutdown();
    }
}
