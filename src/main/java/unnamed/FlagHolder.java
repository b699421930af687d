package unnamed;

import java.io.Serializable;

public final class FlagHolder implements Serializable
{
  public boolean value;

  @Override
  public final String toString()
  {
    return String.valueOf(this.value);
  }
}
