/*
 * Shared function-reference object for createSegment on SemaphoreSupport. When invoked with an id
 * and the previous segment, it returns a new SemaphoreSegment built from them.
 */
package unnamed;

public final class SemaphoreSegmentFactory extends FunctionReferenceBase implements FoldFunction {
    public static final SemaphoreSegmentFactory INSTANCE = new SemaphoreSegmentFactory(2, SemaphoreSupport.class, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object index, Object previous) {
        // The id may arrive as any Number and is converted to long.
        long id = ((Number) index).longValue();
        SemaphoreSegment previousSegment = (SemaphoreSegment) previous;
        int segmentSize = SemaphoreSupport.segmentSize;
        return new SemaphoreSegment(id, previousSegment, 0);
    }

    public SemaphoreSegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
