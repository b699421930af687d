/*
 * Feeds values into an RxJava ObservableEmitter and may throw DataAccessException.
 */
package unnamed;

import io.reactivex.ObservableEmitter;

@FunctionalInterface
public interface EmitterSource<T>
{

    void subscribe(ObservableEmitter<T> emitter)
            throws DataAccessException;
}
