/*
 * Generic marker type over R that declares no members at all.
 */
package unnamed;

public interface Result<R> {
}
