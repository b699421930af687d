/*
 * Acts as both a ValueFactory and a LazyValue whose get result depends on kind. Kind 0 expects
 * value to be another AppConfig holding a Context and builds a new ServiceClient on every call;
 * kind 1 returns a Holder's provider after a not-null check; any other kind returns value as is.
 */
package unnamed;

import android.content.Context;

public final class AppConfig implements ValueFactory, LazyValue {
    public final int kind;
    public final Object value;

    public AppConfig(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0: {
                Context context = (Context) ((AppConfig) value).value;
                NetUtils networkState = new NetUtils();
                return new ServiceClient(context, networkState, new BridgeFileUtils());
            }
            case 1: {
                Holder holder = (Holder) value;
                Provider2 provider2 = (Provider2) holder.provider;
                Preconditions3.checkNotNull(provider2);
                return provider2;
            }
            default:
                return value;
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 3:
                // Only kind 3 has its own text: value, cast to String, inside angle brackets, so
                // "id" gives "<id>".
                return "<" + (String) this.value + ">";
            default:
                return super.toString();
        }
    }
}
