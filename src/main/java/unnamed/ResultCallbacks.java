package unnamed;

public interface ResultCallbacks<T> {
    interface ResultCallback<T> {
        /**
         * Receives a provider of the value rather than the value itself.
         */
        void onResult(Provider2<T> provider);
    }
}
