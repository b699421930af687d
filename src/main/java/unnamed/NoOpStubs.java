/*
 * Four static methods with empty bodies; calling any does nothing.
 */
package unnamed;

public final class NoOpStubs {
    public static void noOpFirst() {
    }

    public static void noOpFourth() {
    }

    public static void noOpSecond() {
    }

    public static void noOpThird() {
    }
}
