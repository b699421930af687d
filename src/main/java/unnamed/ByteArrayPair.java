/*
 * AutoValue type holding a key and a value byte array, each nullable.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ByteArrayPair {
  @Nullable
  public abstract byte[] keyBytes();

  @Nullable
  public abstract byte[] valueBytes();

}
