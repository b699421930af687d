/*
 * Chooses a channel implementation from a capacity and an overflow policy. Capacity -2 gives a
 * buffered channel sized from ChannelSettings. Capacity -1 gives a one-slot drop-oldest conflated
 * channel. Integer.MAX_VALUE gives a buffered channel whatever the policy is. Any other capacity
 * gives a buffered channel under SUSPEND, and otherwise a conflated channel.
 */
package unnamed;

public final class ChannelKt {
    public static BufferedChannel Channel$default(int capacity, BufferOverflow onBufferOverflow, int mask) {
        // bit 2 of the mask marks onBufferOverflow as omitted, so the default applies
        if ((mask & 2) != 0) {
            onBufferOverflow = BufferOverflow.SUSPEND;
        }
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity != 0) {
                    // For example, capacity 8 with DROP_LATEST yields ConflatedBufferedChannel(8,
                    // DROP_LATEST), while capacity 8 with SUSPEND yields BufferedChannel(8).
                    return capacity != Integer.MAX_VALUE ? onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(capacity) : new ConflatedBufferedChannel(capacity, onBufferOverflow) : new BufferedChannel(Integer.MAX_VALUE);
                }
                // Capacity 0 with a non-suspending policy is widened to a one-slot conflated
                // channel that keeps the requested policy.
                return onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(0) : new ConflatedBufferedChannel(1, onBufferOverflow);
            } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
                // Under -1 the default SUSPEND is replaced by DROP_OLDEST, and any explicit other
                // policy is rejected below.
                return new ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST);
            } else {
                ErrorLogger.fail("CONFLATED capacity cannot be used with non-default onBufferOverflow");
                return null;
            }
        } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
            return new BufferedChannel(ChannelSettings.instance.defaultCapacity);
        } else {
            return new ConflatedBufferedChannel(1, onBufferOverflow);
        }
    }
}
