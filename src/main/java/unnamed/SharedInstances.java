/*
 * Holds one SdkCompat that is created at class initialization and shared by all callers.
 */
package unnamed;

public final class SharedInstances {

   public static final SdkCompat SHARED_INSTANCE = new SdkCompat();
}
