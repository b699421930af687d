/*
 * Implements the map-field schema for MapField and MapEntryLite values passed as plain Objects:
 * casts them for access, sums the encoded size of a map field, merges one map into another and
 * marks a map immutable. Merging reads the isMutable flag that toImmutable clears and swaps in a
 * mutable copy before writing to a frozen map, so callers must keep the returned map, not the
 * argument.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

public final class MapFieldHelper implements MapFieldSchema {

    @Override
    public final MapField forMapData(Object mapField) {
        return (MapField) mapField;
    }

    @Override
    public final MapEntryLite.Metadata<?, ?> forMapMetadata(Object mapEntry) {
        return ((MapEntryLite) mapEntry).metadata;
    }

    @Override
    public final int getSerializedSize(int fieldNumber, Object mapField, Object mapEntry) {
        MapField map = (MapField) mapField;
        MapEntryLite entryLite = (MapEntryLite) mapEntry;
        // An empty map contributes zero bytes, with no tag.
        if (map.isEmpty()) {
            return 0;
        } else {
            int size = 0;
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                int tagSize = CodedWriter.computeTagSize(fieldNumber);
                int entrySize = MapEntryLite.computeSize(entryLite.metadata, key, value);
                // For each entry, the tag size for fieldNumber and the entry's computed size are
                // folded into the running total by sumWithOffset.
                size = SharedHelpers.sumWithOffset(entrySize, entrySize, tagSize, size);
            }

            return size;
        }
    }

    @Override
    public final MapField mergeFrom(Object destination, Object source) {
        MapField target = (MapField) destination;
        MapField other = (MapField) source;
        if (!other.isEmpty()) {
            // A frozen destination is replaced by the result of mutableCopy, so the frozen map is
            // not written to.
            if (!target.isMutable) {
                target = target.mutableCopy();
            }

            target.ensureMutable();
            if (!other.isEmpty()) {
                target.putAll(other);
            }
        }

        return target;
    }

    @Override
    public final Object toImmutable(Object mapField) {
        ((MapField) mapField).isMutable = false;
        return mapField;
    }
}
