package unnamed;

/**
 * Callback of a remote config fetch.
 */
public final class RemoteConfigFetch {

    public interface OnFetchedListener {
        void onCompleteFetched(String message);
    }
}
