/*
 * Process-wide singleton that pairs a main-looper Handler with a worker pool, so callers can post
 * work to the UI thread, optionally delayed, or run it in the background.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainExecutor {

    public static MainExecutor instance;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ThreadPoolExecutor executor;

    public MainExecutor() {
        // The pool keeps 3 core threads and grows to at most 7, and extra threads idle out after
        // 5000 ms; TaskQueue refuses offers, so new threads start before any task is queued.
        executor = new ThreadPoolExecutor(3, 7, 5000, TimeUnit.MILLISECONDS, new TaskQueue(null), new WorkerThreadFactory(null), new QueueingRejectHandler(null));
    }

    public static MainExecutor getInstance() {
        if (instance == null) {
            synchronized (MainExecutor.class) {
                if (instance == null) {
                    instance = new MainExecutor();
                }
            }
        }
        return instance;
    }

    public synchronized void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public synchronized void postToMainDelayed(Runnable runnable, long millis) {
        mainHandler.postDelayed(runnable, millis);
    }

    public synchronized void executeInBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
