/*
 * Implements a lock-free queue built from linked LockFreeSegment instances, where the volatile
 * field holds the current segment. Each add, remove and close works on that segment. When the
 * segment refuses, the operation moves the field to the segment's next and retries. Any thread may
 * make that move, so one stalled thread cannot hold up the others.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeQueue<E>
{
    /**
     * Gives compare-and-set access to _cur$volatile and is shared by all instances.
     */
    public static final AtomicReferenceFieldUpdater stateUpdater;
    private volatile Object _cur$volatile;

    static
    {
        stateUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur$volatile");
    }

    public LockFreeQueue()
    {
        _cur$volatile = new LockFreeSegment<>(8, false);
    }

    public final boolean addLast(final Runnable element)
    {
        while (true)
        {
            AtomicReferenceFieldUpdater<LockFreeQueue, Object> updater;
            LockFreeSegment<E> tail;

            updater = stateUpdater;
            tail = (LockFreeSegment<E>)updater.get(this);

            final int outcome;
            outcome = tail.addLast(element);

            // A segment result of 0 means added. A result of 1 means this segment takes no more,
            // so the field is advanced and the add retried. A result of 2 makes addLast return
            // false.
            if (outcome == 0)
            {
                return true;
            }
            else if (outcome == 1)
            {
                LockFreeSegment<E> next;

                next = tail.next();

                // Stops once this thread's CAS succeeds or another thread has already replaced
                // tail.
                while (true)
                {
                    if (updater.compareAndSet(this, tail, next))
                        break;

                    if (updater.get(this) != tail)
                        break;
                }
            }
            else if (outcome == 2)
            {
                return false;
            }
        }
    }

    public final void close()
    {
        while (true)
        {
            AtomicReferenceFieldUpdater updater;
            LockFreeSegment<E> tail;

            updater = stateUpdater;
            tail = (LockFreeSegment<E>)updater.get(this);

            final boolean closed;
            // Returns once the current segment accepts the close; otherwise it moves on to the
            // next segment and tries again.
            closed = tail.close();

            if (closed)
                return;

            final LockFreeSegment next;
            next = tail.next();

            while (true)
            {
                if (updater.compareAndSet(this, tail, next))
                    break;

                if (updater.get(this) != tail)
                    break;
            }
        }
    }

    public final int size()
    {
        final LockFreeSegment self;
        self = (LockFreeSegment)stateUpdater.get(this);

        final long state;
        state = LockFreeSegment.STATE.get(self);

        // The segment state packs two 30-bit fields, bits 30-59 and bits 0-29. Their difference,
        // masked to 30 bits, stays right after wrap-around: 5 and 2 give 3, and 1 and 0x3fffffff
        // give 2.
        return 0x3fffffff & ((int)((state & 1152921503533105152L) >> 30) - (int)(state & 1073741823L));
    }

    public final E removeFirst()
    {
        while (true)
        {
            AtomicReferenceFieldUpdater<LockFreeQueue, Object> updater;
            LockFreeSegment<E> head;

            updater = stateUpdater;
            head = (LockFreeSegment<E>)updater.get(this);

            final Object v;
            v = head.removeFirst();
            // FROZEN means this segment yields no more, so the field moves to next and the removal
            // retries; any other value is returned.
            if (v != LockFreeSegment.FROZEN)
            {
                return (E)v;
            }

            final LockFreeSegment next;
            next = head.next();

            while (true)
            {
                if (updater.compareAndSet(this, head, next))
                    break;

                if (updater.get(this) != head)
                    break;
            }
        }
    }
}
