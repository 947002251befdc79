/*
 * Holds a one-shot outcome that settles exactly once as success, failure or cancellation, and
 * hands it to registered listeners and to threads blocked in get. Settling goes through succeed,
 * fail or cancelPromise. Each checks done, cancels any pending timeout, sets state under lock,
 * wakes waiters, then posts a snapshot of the listener lists to the main thread through
 * MainExecutor. A timeout counts from the first addCallback and, once due, fails the promise with
 * a TimeoutException. Listeners always run on the main thread, even when they are added after
 * settling.
 */
package app.async;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Promise<T> implements Future<T> {

    public T result;
    public Exception exception;
    /**
     * addCallback puts every listener in doneCallbacks, which each settle method posts after its
     * own outcome list.
     */
    public List<SettledListener<T>> successCallbacks;
    public List<SettledListener<T>> errorCallbacks;
    public List<SettledListener<T>> cancelCallbacks;
    public List<SettledListener<T>> doneCallbacks;
    /**
     * Guards the move to done; get waits on this monitor and the settle methods notify it.
     */
    public final Object lock;
    public boolean done;
    public boolean cancelled;
    /**
     * Time of the first addCallback in ms; 0 means no callback yet, so no timeout clock is
     * running.
     */
    public long startTime;
    /**
     * 0 means no timeout; setTimeout accepts only one positive value, and only once.
     */
    public long timeoutMillis;
    public Runnable timeoutTask;

    public Promise() {
        successCallbacks = new ArrayList<>();
        errorCallbacks = new ArrayList<>();
        cancelCallbacks = new ArrayList<>();
        doneCallbacks = new ArrayList<>();
        lock = new Object();
        done = false;
        cancelled = false;
        startTime = 0;
        timeoutMillis = 0;
        // scheduleTimeout posts this on the main handler or runs it in the pool; cancelTimeout
        // removes it when the promise settles.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                fail(new TimeoutException("Wait timeout"));
            }
        };
    }

    public Promise<T> addCallback(SettledListener<T> settledListener) {
        // Already settled: post the listener at once instead of storing it.
        if (done) {
            notifyCallbacks(Collections.singletonList(settledListener));
            return this;
        }
        // The first registration starts the timeout clock. If setTimeout has not been called yet,
        // scheduleTimeout does nothing here and setTimeout schedules the task later.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            scheduleTimeout();
        }
        // Re-check under lock, because a settle between the check above and here copies the lists
        // under this same lock. A listener stored after that copy would never be notified, so in
        // that case it is posted directly.
        synchronized (lock) {
            if (!done) {
                doneCallbacks.add(settledListener);
                return this;
            }
        }
        notifyCallbacks(Collections.singletonList(settledListener));
        return this;
    }

    /**
     * Feeds this promise's outcome into promise, converting a success with mapper.
     */
    public <O> void chainTo(Promise<O> promise, Mapper<O, T> mapper) {
        addCallback(new MapListener(this, promise, mapper));
    }

    /**
     * Locks the same MainExecutor monitor that its synchronized post methods use.
     */
    public final void cancelTimeout() {
        MainExecutor mainExecutor = MainExecutor.getInstance();
        synchronized (mainExecutor) {
            mainExecutor.mainHandler.removeCallbacks(timeoutTask);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag has no effect; cancelling only settles the promise as cancelled.
        return cancelPromise();
    }

    /**
     * Runs after the snapshots are taken, so stored listeners are released and cannot be notified
     * twice.
     */
    public final void clearCallbacks() {
        successCallbacks.clear();
        errorCallbacks.clear();
        cancelCallbacks.clear();
        doneCallbacks.clear();
    }

    /**
     * One Runnable is posted for the whole list, so its listeners run in list order on the main
     * thread, asynchronously to the caller.
     */
    public final void notifyCallbacks(final List<SettledListener<T>> list) {
        MainExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                for (SettledListener<T> settledListener : list) {
                    settledListener.onSettled(Promise.this);
                }
            }
        });
    }

    public boolean hasError() {
        return exception != null;
    }

    public boolean isSuccess() {
        return !cancelled && done && !hasError();
    }

    /**
     * Fast path without the lock. Otherwise it waits once on lock, and after waking an error is
     * rethrown as an ExecutionException.
     */
    @Override
    public T get() throws InterruptedException, ExecutionException {
        if (done && !hasError()) {
            return result;
        }
        synchronized (lock) {
            if (hasError()) {
                throw new ExecutionException(exception);
            }
            if (!done) {
                lock.wait();
            } else {
                return result;
            }
        }
        if (hasError()) {
            throw new ExecutionException(exception);
        }
        return result;
    }

    /**
     * Example: a callback added at t and setTimeout(5000) called at t+1000 posts the task with a
     * 4000 ms delay. The method returns false for non-positive millis or on a second call.
     */
    public boolean setTimeout(long millis) {
        if (timeoutMillis != 0 || millis <= 0)
            return false;
        this.timeoutMillis = millis;
        scheduleTimeout();
        return true;
    }

    /**
     * Every settle method follows the same order. An unlocked done check gives a cheap exit, the
     * timeout is cancelled, and a locked re-check lets only one caller win. Then state and
     * snapshots are set, waiters woken, lists cleared and snapshots posted. It returns true only
     * for the call that settled the promise.
     */
    public boolean cancelPromise() {
        if (done) {
            return false;
        }
        cancelTimeout();
        List<SettledListener<T>> cancelListeners;
        List<SettledListener<T>> doneListeners;
        synchronized (lock) {
            if (done) {
                return false;
            }
            cancelled = true;
            done = true;
            cancelListeners = new ArrayList<>(cancelCallbacks);
            doneListeners = new ArrayList<>(doneCallbacks);
            lock.notifyAll();
        }
        clearCallbacks();
        notifyCallbacks(cancelListeners);
        notifyCallbacks(doneListeners);
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    /**
     * A null exception is refused because hasError tests exception != null; accepting it would
     * mark the promise done yet make it read as a success.
     */
    public boolean fail(Exception exception) {
        if (done || exception == null) {
            return false;
        }
        cancelTimeout();
        List<SettledListener<T>> errorListeners;
        List<SettledListener<T>> doneListeners;
        synchronized (lock) {
            if (done) {
                return false;
            }
            this.exception = exception;
            done = true;
            errorListeners = new ArrayList<>(errorCallbacks);
            doneListeners = new ArrayList<>(doneCallbacks);
            lock.notifyAll();
        }
        clearCallbacks();
        notifyCallbacks(errorListeners);
        notifyCallbacks(doneListeners);
        return true;
    }

    /**
     * A null result is accepted, because success is judged by the absence of an exception, not by
     * result.
     */
    public boolean succeed(T result) {
        if (done) {
            return false;
        }
        cancelTimeout();
        List<SettledListener<T>> successListeners;
        List<SettledListener<T>> doneListeners;
        synchronized (lock) {
            if (done) {
                return false;
            }
            this.result = result;
            done = true;
            successListeners = new ArrayList<>(successCallbacks);
            doneListeners = new ArrayList<>(doneCallbacks);
            lock.notifyAll();
        }
        clearCallbacks();
        notifyCallbacks(successListeners);
        notifyCallbacks(doneListeners);
        return true;
    }

    /**
     * The delay is the time left since startTime; for example, timeoutMillis 3000 with 1200 ms
     * elapsed posts after 1800 ms. If the time is already used up, the task runs at once on a pool
     * thread.
     */
    public final void scheduleTimeout() {
        if (startTime > 0 && timeoutMillis > 0) {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < timeoutMillis) {
                MainExecutor.getInstance().postToMainDelayed(timeoutTask, timeoutMillis - elapsed);
            } else {
                MainExecutor.getInstance().executeInBackground(timeoutTask);
            }
        }
    }

    /**
     * Like get, but waits at most unit.toMillis(timeout) ms. For example, 2 SECONDS waits 2000 ms,
     * and a TimeoutException is thrown if the promise is still not done afterwards.
     */
    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (done && !hasError()) {
            return result;
        }
        synchronized (lock) {
            if (hasError()) {
                throw new ExecutionException(exception);
            }
            if (!done) {
                lock.wait(unit.toMillis(timeout));
            } else {
                return result;
            }
        }
        if (!done) {
            throw new TimeoutException("Wait timeout");
        }
        if (hasError()) {
            throw new ExecutionException(exception);
        }
        return result;
    }

    /**
     * Converts a value of type T to R; chainTo, MapListener and ChainListener use it.
     */
    public interface Mapper<R, T> {
        R apply(T t);
    }

    /**
     * Called on the main thread with the settled promise; isSuccess, hasError or cancelled tell
     * the outcome.
     */
    public interface SettledListener<T> {
        void onSettled(Promise<T> promise);
    }
}
