/*
 * Test of whether two given objects match, declared as one method.
 */
package unnamed;

public interface PairMatcher<R> {
    boolean matches(Object first, Object second);
}
