/*
 * Merges and freezes list-valued fields that message objects hold at raw memory offsets, reading
 * and writing them through UnsafeUtil. Two shared instances implement the same two operations.
 * mergeList appends the list at an offset in one object onto the list at that offset in another.
 * makeImmutable2 replaces or freezes that field so it no longer changes. ListFieldMerger accepts
 * several list types and first swaps unmodifiable ones for mutable copies.
 * GeneratedMessageFieldMerger assumes every field is a ProtobufList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FieldMerger {
    public static final ListFieldMerger LIST_MERGER = new ListFieldMerger();
    public static final GeneratedMessageFieldMerger GENERATED_MESSAGE_MERGER = new GeneratedMessageFieldMerger();

    public abstract void makeImmutable2(Object message, long offset);

    public abstract <L> void mergeList(Object message, Object finalValue, long offset);

    public static final class ListFieldMerger extends FieldMerger {

        /**
         * This is the runtime class of the JDK's unmodifiable list wrapper, taken once so fields
         * can be tested for already being wrapped.
         */
        public static final Class<?> UNMODIFIABLE_LIST_CLASS = Collections.unmodifiableList(Collections.emptyList()).getClass();

        @Override
        public final <L> void mergeList(Object message, Object value, long offset) {
            // The source list is read from value. The destination field in message is then readied
            // with room for that many more elements.
            List<L> finalValue = (List<L>) UnsafeUtil.MEMORY_ACCESSOR.getObject(value, offset);
            List<L> mutableList = getMutableList(message, offset, finalValue.size());

            int size = mutableList.size();
            int finalSize = finalValue.size();
            // Appending happens only when both sides have elements. If the destination was empty,
            // the source list object itself is stored, so both messages then hold the same list.
            // Example: destination [a] and source [b, c] give [a, b, c]; destination [] and source
            // [b] stores the source list.
            if (size > 0 && finalSize > 0) {
                mutableList.addAll(finalValue);
            }

            List<?> mergedList = size > 0 ? mutableList : finalValue;
            UnsafeUtil.putObject(message, offset, mergedList);
        }

        @Override
        public final void makeImmutable2(Object message, long offset) {
            final List field = (List) UnsafeUtil.MEMORY_ACCESSOR.getObject(message, offset);
            final List immutableField;
            // There are four cases. RawList gets its unmodifiable view. A JDK-wrapped list is left
            // alone. A primitive ProtobufList is frozen in place. Anything else is wrapped with
            // Collections.unmodifiableList.
            if (field instanceof RawList) {
                immutableField = ((RawList) field).getUnmodifiableView();
            } else if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(field.getClass())) {
                // already unmodifiable
                return;
            } else if (field instanceof PrimitiveCollection && field instanceof ProtoInternal.ProtobufList) {
                final ProtoInternal.ProtobufList list = (ProtoInternal.ProtobufList) field;
                // makeImmutable is called only on a list that is still modifiable. The field keeps
                // the same object, so no store follows.
                if (list.isModifiable()) {
                    list.makeImmutable();
                }
                return;
            } else {
                immutableField = Collections.unmodifiableList(field);
            }

            UnsafeUtil.putObject(message, offset, immutableField);
        }

        /**
         * Prepares the list stored in the message for merging, replacing it with a mutable list
         * that has room for the given number of additional elements where needed.
         */
        private static List getMutableList(Object message, long offset, int additionalCapacity) {
            List list = (List) UnsafeUtil.MEMORY_ACCESSOR.getObject(message, offset);

            // An empty field is always replaced by a new list of a matching kind, sized for the
            // incoming elements, whatever the old list's mutability.
            if (list.isEmpty()) {
                List newList;
                if (list instanceof RawList) {
                    newList = new LazyStringArrayList(additionalCapacity);
                } else if (list instanceof PrimitiveCollection && list instanceof ProtoInternal.ProtobufList) {
                    newList = ((ProtoInternal.ProtobufList) list).mutableCopyWithCapacity(additionalCapacity);
                } else {
                    newList = new ArrayList<>(additionalCapacity);
                }
                UnsafeUtil.putObject(message, offset, newList);
                return newList;
            }

            // A JDK-wrapped list is copied into an ArrayList with capacity for its own size plus
            // the incoming count. For example, 3 held plus 2 incoming gives capacity 5.
            if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(list.getClass())) {
                ArrayList newList = new ArrayList<>(list.size() + additionalCapacity);
                newList.addAll(list);
                UnsafeUtil.putObject(message, offset, newList);
                return newList;
            }

            if (list instanceof UnmodifiableStringList) {
                UnmodifiableStringList unmodifiableList = (UnmodifiableStringList) list;
                LazyStringArrayList newList = new LazyStringArrayList(unmodifiableList.size() + additionalCapacity);
                newList.addAll(unmodifiableList);
                UnsafeUtil.putObject(message, offset, newList);
                return newList;
            }

            // A primitive ProtobufList is copied only when it is frozen. Modifiable ones, and any
            // other list type, are returned as they are.
            if (list instanceof PrimitiveCollection && list instanceof ProtoInternal.ProtobufList) {
                final ProtoInternal.ProtobufList ml = (ProtoInternal.ProtobufList) list;
                if (!ml.isModifiable()) {
                    list = ml.mutableCopyWithCapacity(list.size() + additionalCapacity);
                    UnsafeUtil.putObject(message, offset, list);
                }
            }

            return list;
        }
    }

    public static final class GeneratedMessageFieldMerger extends FieldMerger {

        @Override
        public final <L> void mergeList(Object message, Object finalValue, long offset) {
            final UnsafeUtil.MemoryAccessor unsafe = UnsafeUtil.MEMORY_ACCESSOR;
            // Both fields must hold ProtobufLists, or the casts throw ClassCastException.
            ProtoInternal.ProtobufList<L> mutableList = (ProtoInternal.ProtobufList<L>) unsafe.getObject(message, offset);
            final ProtoInternal.ProtobufList<L> finalValueList = (ProtoInternal.ProtobufList<L>) unsafe.getObject(finalValue, offset);

            final int size = mutableList.size();
            final int finalSize = finalValueList.size();
            if (size > 0 && finalSize > 0) {
                // A frozen destination is copied with capacity size + finalSize before appending.
                // As in the list merger, an empty destination is replaced by the source list
                // object itself.
                if (!mutableList.isModifiable()) {
                    mutableList = mutableList.mutableCopyWithCapacity(size + finalSize);
                }
                mutableList.addAll(finalValueList);
            }

            final ProtoInternal.ProtobufList<L> result = (size > 0) ? mutableList : finalValueList;
            UnsafeUtil.putObject(message, offset, result);
        }

        @Override
        public final void makeImmutable2(Object message, long offset) {
            ((ProtoInternal.ProtobufList<?>) UnsafeUtil.MEMORY_ACCESSOR.getObject(message, offset)).makeImmutable();
        }
    }
}
