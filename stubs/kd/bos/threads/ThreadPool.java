/* Stand-in for the platform's thread pool: one worker thread that runs the tasks in the order they were queued. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadPool {

    private final ExecutorService executor;

    public ThreadPool(String name) {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Waits until every task queued so far has run; the pool takes no task afterwards.
     */
    public void awaitQueued(long timeoutSeconds) throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
    }
}
