package unnamed;

public interface FlowCollector<T> {
    /**
     * Each value is passed along with the continuation that resumes the caller.
     */
    Object emit(T value, Continuation2<? super Unit> continuation);
}
