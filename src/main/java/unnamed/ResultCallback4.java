/*
 * Single-method callback that receives one non-null ResultCallback2.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ResultCallback4 {
  void onResult(@NonNull ResultCallback2 result);
}
