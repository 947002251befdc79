package app.async;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Holds tasks only after the pool has reached its maximum size. enqueue is the real insert.
 */
public class TaskQueue<T> extends LinkedBlockingQueue<T> {

    public TaskQueue() {
    }

    public TaskQueue(Placeholder placeholder) {
    }

    // Refusing offers makes the pool grow to its maximum size; rejected tasks are queued by the rejection handler.
    @Override
    public boolean offer(T t) {
        return false;
    }

    @Override
    public boolean offer(T t, long timeout, TimeUnit timeUnit) {
        return false;
    }

    /**
     * Bypasses the refusing offer. The queue has no capacity bound, so this returns true.
     */
    public boolean enqueue(T t) {
        return super.offer(t);
    }
}
