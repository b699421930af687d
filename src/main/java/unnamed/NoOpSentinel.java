/*
 * Holds one shared instance of an empty anonymous subclass, usable as a sentinel value.
 */
package unnamed;

public abstract class NoOpSentinel {
    public static final NoOpSentinel SENTINEL;

    static {
        SENTINEL = new NoOpSentinel() {
        };
    }
}
