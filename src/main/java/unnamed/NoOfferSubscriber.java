/*
 * Base for AtomicInteger-backed value providers whose offer always throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class NoOfferSubscriber<T> extends AtomicInteger implements ValueProvider<T> {

    @Override public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
