/*
 * A Supplier2 whose get always returns Constants.INSTANCE; Holder keeps one shared instance of it.
 */
package unnamed;

public final class SupplierImpl implements Supplier2 {
  @Override
  public Object get() {
    return Constants.INSTANCE;
  }

  public static final class Holder {
    public static final SupplierImpl INSTANCE = new SupplierImpl();
  }
}
