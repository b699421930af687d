package unnamed;

import androidx.annotation.Nullable;

/**
 * Interface that callbacks must implement
 */
public interface FailureCallback {
    /**
     * Called when operation fails
     *
     * @param e Exception
     */
    void onFailure(@Nullable final Exception e);
}
