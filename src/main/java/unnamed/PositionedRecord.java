/*
 * Holds a long offset; toString always throws NullPointerException.
 */
package unnamed;

public abstract class PositionedRecord
{
  public long offset;

  @Override
  public final String toString() {
    throw null;
  }
}
