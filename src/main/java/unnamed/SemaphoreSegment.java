/*
 * Semaphore queue segment holding a fixed number of atomically updated cells; the count comes from
 * SemaphoreConstants. Cancelling a cell stores the CANCELLED marker in it and then calls the
 * inherited remove. toString shows the segment id and identity hash.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends SegmentBase<SemaphoreSegment> {
    public final AtomicReferenceArray cells = new AtomicReferenceArray<>(SemaphoreConstants.SEGMENT_SIZE);

    public SemaphoreSegment(long value, SemaphoreSegment prev, int invalidatedSegmentsPartialMaxSlots) {
        super(value, prev, invalidatedSegmentsPartialMaxSlots);
    }

    @Override
    public final int segmentSize() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    @Override
    public final void cancelCell(int index, CoroutineContext context) {
        // The marker is written before remove is called, so the cell already reads as cancelled at
        // that point.
        this.cells.set(index, SemaphoreConstants.CANCELLED);
        remove();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
    }
}
