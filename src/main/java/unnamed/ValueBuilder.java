package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Both setters return the builder for chaining and may throw IOException from the underlying
 * output.
 */
public interface ValueBuilder {
  /**
   * Writes the {@code value} to this builder.
   *
   * @param value the string value, possibly null.
   * @return this builder.
   */
  public @NonNull ValueBuilder setString(@Nullable String value) throws IOException;

  /**
   * Writes the {@code value} to this builder.
   *
   * @param value the boolean value
   * @return this builder.
   */
  public @NonNull ValueBuilder setFlag(boolean value) throws IOException;

}
