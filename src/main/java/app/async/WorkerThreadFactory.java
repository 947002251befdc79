package app.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names MainExecutor's pool threads. They are daemons, so idle core threads never keep the process
 * alive.
 */
public class WorkerThreadFactory implements ThreadFactory {

    public final AtomicInteger count = new AtomicInteger();

    public WorkerThreadFactory(String ignored) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "MainExecutor-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
