/*
 * A Predicate with two modes chosen by kind. Kind 0 passes a ClipData.Item to the wrapped
 * java.util.function.Predicate. Any other kind checks whether the input string equals the stored
 * target string.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class FilterPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public FilterPredicate(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean test(Object obj) {
        int i = this.kind;
        Object target = this.target;
        switch (i) {
            case 0:
                return ((java.util.function.Predicate) target).test((ClipData.Item) obj);
            default:
                // The target must be a String here; a null input simply gives false from equals.
                return ((String) target).equals((String) obj);
        }
    }
}
