/*
 * Contract for a value that exposes an integer number.
 */
package unnamed;

public interface NumberedValue {
  int getNumber();
}
