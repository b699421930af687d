/*
 * Single-method callback that receives one non-null Result.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ResultCallback2 {
  void onResult(@NonNull Result result);
}
