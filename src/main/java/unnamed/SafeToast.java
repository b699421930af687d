/*
 * Shows text through one shared Toast. The first call creates it with that call's context and
 * duration. Later calls only replace its text, so the first duration is kept. The toast is not
 * shown while the activity is finishing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class SafeToast extends Toast {

    /**
     * Volatile, so every thread sees the latest toast once it is assigned.
     */
    public static volatile Toast toast;

    protected SafeToast() {
        super(null);
    }

    @SuppressLint({"ShowToast"})
    public static void show(Context context, int duration, String text) {
        Toast reference = toast;

        if (reference == null) {
            reference = Toast.makeText(context, text, duration);
            toast = reference;
        } else {
            reference.setText(text);
        }
        // The context must be an Activity, or this cast throws ClassCastException.
        if (!((Activity) context).isFinishing()) {
            reference.show();
        }
    }

}
