// Stands in for the ad SDK's background task executor.
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the calling thread on a shared executor.
 */
final class BackgroundTasks {
    static Executor executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "sdk-background");
        t.setDaemon(true);
        return t;
    });

    private BackgroundTasks() {
    }

    static void submit(Runnable task) {
        executor.execute(task);
    }
}
