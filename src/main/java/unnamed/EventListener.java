/*
 * Callback that receives a non-null BaseException2 through onEvent.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface EventListener
{
    void onEvent(@NonNull BaseException2 baseException);
}
