/*
 * Pairs a PerfEvent builder with a Callback; both are final and set in the constructor.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class PendingCallback {
    public final PerfEvent.Builder callback;
    public final Callback tracker;

    public PendingCallback(@NonNull PerfEvent.Builder callback, @NonNull Callback tracker) {
        this.callback = callback;
        this.tracker = tracker;
    }
}
