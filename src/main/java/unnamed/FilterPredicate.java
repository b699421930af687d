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
        // kind 0 hands the item to a java.util.function.Predicate over ClipData.Item. Any other
        // kind compares target to the item with String.equals, so target's type must match kind.
        int i = this.kind;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                return ((java.util.function.Predicate) obj2).test((ClipData.Item) obj);
            default:
                return ((String) obj2).equals((String) obj);
        }
    }
}
