package unnamed;

/**
 * 停止しているコルーチンを単に再開するラムダ.
 */
public final class ResumeContinuation2 implements ValueMapper
{
    public final ResumeContinuation continuation;

    public ResumeContinuation2(ResumeContinuation continuation)
    {
        super();
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object value)
    {
        // The cause is ignored. The continuation always resumes with UnitValue.
        Throwable cause = (Throwable) value;
        UnitValue unit = UnitValue.INSTANCE;
        continuation.resumeWith(unit);
        return unit;
    }
}
