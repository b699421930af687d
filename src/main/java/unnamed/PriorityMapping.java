/*
 * Keeps a two-way mapping between Priority2 constants and the integers 0, 1 and 2. The hash map is
 * filled first and the sparse array is built from it, so the two always agree. Lookups that miss
 * are reported instead of thrown.
 */
package unnamed;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class PriorityMapping {
    public static final SparseArray<Priority2> priorityByValue;
    public static final HashMap<Priority2, Integer> valueByPriority;

    static {
        SparseArray<Priority2> sparseArray = new SparseArray<>();
        priorityByValue = sparseArray;
        HashMap<Priority2, Integer> hashMap = new HashMap<>();
        valueByPriority = hashMap;
        hashMap.put(Priority2.DEFAULT, 0);
        hashMap.put(Priority2.VERY_LOW, 1);
        hashMap.put(Priority2.HIGHEST, 2);
        // Hash map iteration order is unspecified; SparseArray.append falls back to a sorted
        // insert when a key is not above the last one, so lookups still work.
        for (Priority2 priority : hashMap.keySet()) {
            sparseArray.append(hashMap.get(priority).intValue(), priority);
        }
    }

    public static int getValue(@NonNull Priority2 priority) {
        Integer num = valueByPriority.get(priority);
        if (num != null) {
            return num.intValue();
        }
        // An unmapped priority is reported and mapped to 0, the same value as DEFAULT.
        ErrorReporter.reportValue(priority, "PriorityMapping is missing known Priority value ");
        return 0;
    }

    @NonNull
    public static Priority2 getPriority(int i) {
        Priority2 priority = priorityByValue.get(i);
        if (priority != null) {
            return priority;
        }
        // Any value outside 0 to 2, for example 5, is reported and yields null.
        ErrorMessages.report(ErrorMessages.withNumber(i, "Unknown Priority for value "));
        return null;
    }
}
