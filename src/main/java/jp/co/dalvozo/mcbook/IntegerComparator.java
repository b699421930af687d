package jp.co.dalvozo.mcbook;

import java.util.Comparator;

public final class IntegerComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj1, Object obj2) {
        // Ascending order. Non-Integer arguments throw ClassCastException.
        return ((Integer) obj1).intValue() - ((Integer) obj2).intValue();
    }
}
