/*
 * Callbacks through which a source hands over its subscription handle, its values, an error and
 * completion.
 */
package unnamed;

public interface EventObserver<T> {
    void onComplete();

    void onError(Throwable error);

    void onNext(T value);

    void onSubscribe(DisposableResource disposableResource);
}
