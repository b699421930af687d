package unnamed;

@FunctionalInterface
public interface EmitterSource<T>
{

    /**
     * Implementations push values to the emitter and may throw DataAccessException.
     */
    void subscribe(Subscriber<T> emitter)
            throws DataAccessException;
}
