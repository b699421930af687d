/*
 * Joins DisposableResource and an ItemQueue of Object, adding only getCode returning an int.
 */
package unnamed;

public interface ValueProvider<T> extends DisposableResource, ItemQueue<Object> {
    int getCode();
}
