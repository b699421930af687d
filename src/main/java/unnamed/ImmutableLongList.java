/*
 * Long list variant whose removal by index always fails with a NullPointerException.
 */
package unnamed;

import java.util.RandomAccess;

public final class ImmutableLongList extends BaseList<Long> implements RandomAccess, PrimitiveList {
    public final void removeAt(int index) {
        throw null;
    }

    protected ImmutableLongList() {
        super(false);
    }
}
