/*
 * Declares a single method that returns an int value.
 */
package unnamed;

public interface NumberHolder {
    int getNumber();
}
