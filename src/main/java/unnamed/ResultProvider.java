/*
 * Interface for objects that supply a Result on request.
 */
package unnamed;

public interface ResultProvider {

    Result getResult();
}
