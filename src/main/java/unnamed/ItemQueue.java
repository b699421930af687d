package unnamed;

/**
 * Queue contract: offer adds, poll removes and returns, clear empties.
 */
public interface ItemQueue<T> {
  void clear();

  boolean isEmpty();

  boolean offer(T item);

  T poll();
}
