// Stands in for the settings library's pending-result (future) type that parsers return.
package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * A result that is set once; get() waits until it is.
 */
final class PendingResult {
    private final CountDownLatch done = new CountDownLatch(1);
    private Object value;

    void complete(Object value) {
        if (done.getCount() == 0) {
            throw new IllegalStateException("already completed");
        }
        this.value = value;
        done.countDown();
    }

    boolean isDone() {
        return done.getCount() == 0;
    }

    Object get() throws InterruptedException {
        done.await();
        return value;
    }
}
