/*
 * Init and release hooks with empty bodies, so calls do nothing.
 */
package unnamed;

public final class NoOpHooks {
    public static void onInit() {}

    public static void onRelease() {}
}
