/*
 * Predicate that calls one of two static IntentSanitizer.Builder checks depending on kind. Kind 0
 * passes the object to i, and any other kind casts it to ComponentName and passes it to a.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class SanitizerPredicate implements Predicate {
    public final int kind;

    public SanitizerPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return IntentSanitizer.Builder.i(obj);
            default:
                return IntentSanitizer.Builder.a((ComponentName) obj);
        }
    }
}
