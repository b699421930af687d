/*
 * Single-method callback taking one value of type T, usable as a lambda.
 */
package unnamed;

@FunctionalInterface
public interface ValueCallback2<T>
{
    void accept(T value);
}
