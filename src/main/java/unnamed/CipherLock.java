package unnamed;

import java.util.concurrent.Semaphore;

/**
 * A lock that one caller holds at a time (CipherHelper.lock serializes the cipher library's
 * calls). An unlock of a lock that is not held leaves it free.
 */
public final class CipherLock {
    private final Semaphore permit = new Semaphore(1);

    public void lock() {
        permit.acquireUninterruptibly();
    }

    public void unlock() {
        synchronized (permit) {
            if (permit.availablePermits() == 0) {
                permit.release();
            }
        }
    }

    /** the lock's mode and hold count, as its holders set them when they make it */
    public int mode;
    public int lockCount;

    public void acquire() {
        lock();
    }

    public void release() {
        unlock();
    }
}
