/*
 * Stores the supplier passed to the first get call and returns it from that call and every later
 * one, ignoring later arguments. The null check is repeated under a lock on this instance, so only
 * one caller stores its supplier. Class initialization runs RegistryLoader.init.
 */
package unnamed;

public class LazyHolder {
    public volatile ValueProvider provider;
    public volatile LazyState state;

    static {
        RegistryLoader.init();
    }

    public final ValueProvider get(ValueProvider supplier) {
        if (this.provider == null) {
            synchronized (this) {
                if (this.provider == null) {
                    try {
                        if (false) {
                            throw (InvalidMessageException) null;
                        }
                        this.provider = supplier;
                        this.state = LazyState.EMPTY;
                    } catch (InvalidMessageException e) {
                        this.provider = supplier;
                        this.state = LazyState.EMPTY;
                    }
                }
            }
        }
        return this.provider;
    }
}
