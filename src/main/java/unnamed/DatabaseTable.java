/*
 * Table holder whose version field starts at 0; it passes 0 to BridgeWrapper.
 */
package unnamed;

public final class DatabaseTable extends BridgeWrapper {

  public static final int[] FLAGS_A = new int[]{ 1 };
  public static final int[] FLAGS_B = new int[]{ 1, 0 };

  public int version = 0;

  public DatabaseTable() {
    super(0);
  }
}
