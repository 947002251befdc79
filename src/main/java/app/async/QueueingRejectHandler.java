/*
 * Handles tasks the pool rejects by putting them straight into its TaskQueue through enqueue,
 * bypassing the offer override that always refuses.
 */
package app.async;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class QueueingRejectHandler implements RejectedExecutionHandler {

    public QueueingRejectHandler(String ignored) {
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        ((TaskQueue) threadPoolExecutor.getQueue()).enqueue(runnable);
    }
}
