/*
 * Declares a nested callback interface whose single method receives a Provider of T.
 */
package unnamed;

import com.google.firebase.inject.Provider;

public interface ResultCallbacks<T> {
    interface ResultCallback<T> {
        void onResult(Provider<T> provider);
    }
}
