/*
 * Encodes a Map.Entry by adding its key and then its value under the ProtobufDataWriter key and
 * value descriptors.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {
    @Override
    public final void encode(Object entry, Object dataEncoder) throws IOException {
        // Both arguments are cast unchecked; other types throw ClassCastException.
        var encoder = (DataEncoder) dataEncoder;
        encoder.add(ProtobufDataWriter.keyDescriptor, ((Map.Entry<?, ?>) entry).getKey());
        encoder.add(ProtobufDataWriter.valueDescriptor, ((Map.Entry<?, ?>) entry).getValue());
    }
}
