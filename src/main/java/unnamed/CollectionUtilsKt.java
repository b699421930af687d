/*
 * Static helpers that turn Iterables into sets, lists and joined strings, test membership and
 * fetch an element. Each begins with getClass() on its receiver, which throws NullPointerException
 * for null. The smart conversions return shared empty or singleton collections for sizes zero and
 * one, and a fresh copy otherwise, so callers cannot count on being able to modify the result.
 * appendElements does the joining for joinToStringWithDefaults, and addAllTo does the copying for
 * the set builders.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

@SuppressWarnings("unchecked") public class CollectionUtilsKt extends CollectionUtilsBase {

    public static <T> Set<T> toLinkedHashSet(Iterable<? extends T> iterable) {
        iterable.getClass();
        // Collections are copied in one constructor call, while other iterables are drained one
        // element at a time. LinkedHashSet keeps first-seen order and drops duplicates.
        if (iterable instanceof Collection) {
            return new LinkedHashSet<>((Collection) iterable);
        }
        LinkedHashSet<T> destination = new LinkedHashSet<>();
        addAllTo(iterable, destination);
        return destination;
    }

    public static <T> Set<T> toSetSmart(Iterable<? extends T> iterable) {
        iterable.getClass();
        if (iterable instanceof Collection) {
            // A collection's size is known up front, so the empty and singleton cases never build
            // a set; lists use get(0) instead of creating an iterator.
            switch (((Collection) iterable).size()) {
                case 0:
                    return (Set) EmptySets.EMPTY_SET;
                case 1:
                    return (Set) Collections.singleton(iterable instanceof List ? ((List) iterable).get(0) : ((Collection) iterable).iterator().next());
                default:
                    LinkedHashSet<T> destination = new LinkedHashSet<>(CapacityUtils.capacityFor(((Collection) iterable).size()));
                    addAllTo(iterable, destination);
                    return destination;
            }
        } else {
            // A plain iterable is deduplicated first, and the 0/1/many rule then uses the
            // deduplicated size, so an iterable yielding a, a gives a singleton.
            Set<T> set = toLinkedHashSet(iterable);
            switch (set.size()) {
                case 0:
                    return (Set) EmptySets.EMPTY_SET;
                case 1:
                    return (Set) Collections.singleton(set.iterator().next());
                default:
                    return set;
            }
        }
    }

    public static boolean containsItem(Iterable iterable, Serializable element) {
        iterable.getClass();
        if (iterable instanceof Collection) {
            return ((Collection) iterable).contains(element);
        } else if (iterable instanceof List) {
            return ((List) iterable).indexOf(element) >= 0;
        } else {
            // Plain iterables are walked with Checks.areEqual. The counter only counts visited
            // items: once it wraps negative after Integer.MAX_VALUE items, the next step throws
            // ArithmeticException.
            int index = 0;
            Iterator iterator = iterable.iterator();

            Object item;
            boolean overflow;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                item = iterator.next();
                overflow = (index++) < 0;
                if (overflow) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
            } while(!Checks.areEqual(element, item));

            return true;
        }
    }

    public static final void appendElements(
            Iterable iterable, StringBuilder buffer, CharSequence separator,
            CharSequence prefix, CharSequence postfix, CharSequence truncatedString, ValueMapper transform) {
        // Any Throwable, including the IOException that the Appendable signature declares, is
        // rethrown unchanged through rethrowUnchecked.
        try {
            iterable.getClass();
            ((Appendable) buffer).append(prefix);
            int count = 0;
            for (Object element : iterable) {
                // The separator precedes every element except the first, so 1, 2, 3 joined with ",
                // " gives "1, 2, 3".
                if (++count > 1) {
                    ((Appendable) buffer).append(separator);
                }
                if (transform != null) {
                    ((Appendable) buffer).append((CharSequence) transform.invoke(element));
                } else {
                    boolean isCharSequence;
                    // A null element takes the CharSequence branch, and appending a null
                    // CharSequence writes "null". A Character is appended as a char, and anything
                    // else goes through String.valueOf.
                    if (element == null) {
                        isCharSequence = true;
                    } else {
                        isCharSequence = element instanceof CharSequence;
                    }
                    if (isCharSequence) {
                        ((Appendable) buffer).append((CharSequence) element);
                    } else if (element instanceof Character) {
                        ((Appendable) buffer).append(((Character) element).charValue());
                    } else {
                        ((Appendable) buffer).append((CharSequence) String.valueOf(element));
                    }
                }
            }
            ((Appendable) buffer).append(postfix);
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    public static String joinToStringWithDefaults(Iterable iterable, String separator, String prefix, String postfix, ValueMapper transform, int flags) {
        // flags is a bit mask of arguments to replace with defaults: 2 empties prefix, 4 empties
        // postfix, 32 drops transform. For example, flags 6 with prefix "[" and postfix "]" joins
        // a and b as "a" + separator + "b", with no brackets.
        if ((flags & 2) != 0) {
            prefix = "";
        }

        if ((flags & 4) != 0) {
            postfix = "";
        }

        if ((flags & 32) != 0) {
            transform = null;
        }

        iterable.getClass();
        StringBuilder buffer = new StringBuilder();
        CollectionUtilsKt.appendElements(iterable, buffer, separator, prefix, postfix, "...", transform);
        String result = buffer.toString();
        return result;
    }

    public static <T> T firstOfList(List<? extends T> list) {
        list.getClass();
        // The empty check runs first, so KindedJsonParser.getFromEnd is only reached with at least
        // one element.
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        } else {
            return (T) KindedJsonParser.getFromEnd(1, list);
        }
    }

    /**
     * Duplicates are left to the target's add, so a LinkedHashSet keeps only the first occurrence.
     */
    public static final void addAllTo(Iterable iterable, AbstractCollection collection) {
        iterable.getClass();
        Iterator iterator = iterable.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            collection.add(element);
        }
    }

    public static List toListSmart(Collection collection) {
        collection.getClass();
        // Size 0 returns the shared EMPTY_LIST and size 1 a Preconditions3 singleton list; only
        // larger sizes get an ArrayList copy of their own.
        switch (collection.size()) {
            case 0: {
                return EmptyLists.EMPTY_LIST;
            }
            case 1: {
                Iterable iterable = collection;
                Object element = iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next();
                List result = Preconditions3.singletonList(element);
                return result;
            }
            default: {
                return new ArrayList(collection);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable propagates as is. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

}
