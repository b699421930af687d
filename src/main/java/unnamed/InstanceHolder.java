/*
 * Empty class exposing a mutable static instance field that starts null.
 */
package unnamed;

public final class InstanceHolder {
  public static InstanceHolder instance;
  public InstanceHolder() {}
}
