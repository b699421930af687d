/*
 * Exposes the platform SDK level by reading Build.VERSION.SDK_INT through reflection, and leaves
 * it null when it cannot be read.
 */
package unnamed;

import kotlin.internal.PlatformImplementations;

public final class SdkCompat extends PlatformImplementations {

    public static final class SdkVersion {
        public static final Integer SDK_INT;

        static {
            Integer codeObj = null;
            try {
                // Looking the class up by name means no direct link to Build is needed; any
                // Throwable here leaves the value null.
                java.lang.reflect.Field field = java.lang.Class.forName("android.os.Build$VERSION").getField("SDK_INT");
                final Object object = field.get(null);
                if (object instanceof Integer) {
                    codeObj = (Integer) object;
                }
            }
            catch(Throwable th) {
            }

            // A value that is not a positive Integer is stored as null.
            SDK_INT = (codeObj != null && codeObj.intValue() > 0) ? codeObj : null;
        }
    }
}
