/*
 * Base of immutable sets. construct builds them from an array: it rejects nulls, drops duplicates
 * while filling an open-addressed hash table, and then returns an empty, a singleton or a
 * table-backed set. chooseTableSize makes that table a power of two whose load stays at or below
 * 0.7. Equality follows the Set contract, with a quick hash check when both sides are
 * table-backed. The hash is the sum of element hashes, and asList builds a list view on first use
 * and caches it.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public abstract class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {
    public static final int INITIAL_HASH;
    public transient ImmutableList<E> asListCache;

    static {
        INITIAL_HASH = 0;
    }

    /**
     * Starts from the smallest power of two not below max and doubles it while the load would
     * exceed 0.7. n=5 gives 8, since 8*0.7 = 5.6 ≥ 5; n=6 gives 16. Above the power-of-two range
     * the size is fixed at 2^30. Beyond that the method reports "collection too large" through
     * ErrorLogger.fail and returns 0.
     */
    public static int chooseTableSize(final int n) {
        final int max = Math.max(n, 2);
        if (max < 751619276) {
            int i;
            for (i = Integer.highestOneBit(max - 1) << 1; i * 0.7 < max; i <<= 1) {}
            return i;
        }
        if (max < 1073741824) {
            return 1073741824;
        }
        ErrorLogger.fail("collection too large");
        return 0;
    }

    /**
     * Only the first n slots of array are read, and the same array receives the output. Unique
     * elements are compacted to the front in first-seen order and the rest are set to null, so the
     * caller's array is changed.
     */
    public static <E> ImmutableSet<E> construct(final int n, final Object... array) {
        if (n == 0) {
            return (ImmutableSet<E>) RegularImmutableSet.EMPTY;
        }
        if (n != 1) {
            final int chooseTableSize = chooseTableSize(n);
            final Object[] array2 = new Object[chooseTableSize];
            final int n2 = chooseTableSize - 1;
            int i = 0;
            int n3 = 0;
            int n4 = 0;
            while (i < n) {
                final Object o = array[i];
                if (o == null) {
                    throw new NullPointerException(new StringBuilder(20).append("at index ").append(i).toString());
                }
                final int hashCode = o.hashCode();
                int j = BookViewerHelper.scrambleHash(hashCode);
                // open addressing: probe until a free slot or an equal element is found
                while (true) {
                    // Masking with the table size minus one wraps the probe index. Probing moves
                    // on one slot at a time until it finds an empty slot or an equal element.
                    final int n5 = j & n2;
                    final Object o2 = array2[n5];
                    if (o2 == null) {
                        array[n4] = o;
                        array2[n5] = o;
                        // n3 sums the hashes of kept elements only, giving the same value the
                        // hashCode below would compute; overflow wraps.
                        n3 += hashCode;
                        ++n4;
                        break;
                    }
                    if (o2.equals(o)) {
                        break;
                    }
                    ++j;
                }
                ++i;
            }
            Arrays.fill(array, n4, n, null);
            if (n4 == 1) {
                final Object o3 = array[0];
                Objects.requireNonNull(o3);
                return new SingletonImmutableSet<>(o3);
            }
            // A rebuild happens when the distinct count would fit a table under half the current
            // size. Example: 16 inputs with 3 distinct give a table of 32; chooseTableSize(3) = 8
            // < 16, so construct reruns on the compacted prefix.
            if (chooseTableSize(n4) < chooseTableSize / 2) {
                return construct(n4, array);
            }
            final int length = array.length;
            Object[] array3;
            // The element array is trimmed when fewer than three quarters of it is used. For
            // length 8 and 5 kept, 5 < 4+2, so it is copied to length 5.
            if (n4 < (length >> 1) + (length >> 2)) {
                array3 = Arrays.copyOf(array, n4);
            }
            else {
                array3 = array;
            }
            return new RegularImmutableSet<>(n3, n2, n4, array3, array2);
        }
        else {
            final Object o4 = array[0];
            Objects.requireNonNull(o4);
            return new SingletonImmutableSet<>(o4);
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Two table-backed sets with different hashes are rejected before any element comparison.
        if (o instanceof ImmutableSet && this instanceof RegularImmutableSet && o instanceof RegularImmutableSet && this.hashCode() != o.hashCode()) {
            return false;
        }
        if (this != o) {
            if (o instanceof Set) {
                final Set set = (Set)o;
                // A NullPointerException or ClassCastException from the other set's size or
                // containment checks means the sets are not equal.
                try {
                    if (this.size() == set.size() && this.containsAll(set)) {
                        return true;
                    }
                    return false;
                }
                catch (NullPointerException ex) {}
                catch (ClassCastException ex2) {}
            }
            return false;
        }
        return true;
    }

    public ImmutableList<E> asList() {
        ImmutableList<E> createAsList;
        // The list view is built on first call and reused after that.
        if ((createAsList = this.asListCache) == null) {
            createAsList = this.createAsList();
            this.asListCache = createAsList;
        }
        return createAsList;
    }

    @Override
    public int hashCode() {
        final Iterator<E> iterator = this.iterator();
        int n = 0;
        while (iterator.hasNext()) {
            final E element = iterator.next();
            // ~~ leaves the value unchanged. The result is the wrapped int sum of element hashes,
            // with a null element counting as 0.
            n = ~~(n + (element != null ? element.hashCode() : 0));
        }
        return n;
    }

    public ImmutableList<E> createAsList() {
        final Object[] elements = this.toArray(ImmutableCollection.EMPTY_ARRAY);
        return ImmutableList.fromArray(elements.length, elements);
    }
}
