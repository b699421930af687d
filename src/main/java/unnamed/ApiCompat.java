/*
 * Two one-line helpers: an unchecked cast of any object to OutcomeReceiver, and setting flags on a
 * ContentInfo builder.
 */
package unnamed;

import android.os.OutcomeReceiver;
import android.view.ContentInfo;

public final class ApiCompat {
    public static OutcomeReceiver asOutcomeReceiver(Object o) {
        return (OutcomeReceiver) o;
    }

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }
}
