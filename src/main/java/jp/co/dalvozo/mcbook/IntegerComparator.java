/*
 * Orders Integer objects ascending by returning the difference of their int values.
 */
package jp.co.dalvozo.mcbook;

import java.util.Comparator;

public final class IntegerComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object lhs, Object rhs) {
        return ((Integer) lhs).intValue() - ((Integer) rhs).intValue();
    }
}
