/*
 * Singleton encoder that writes a Prequest's value into the sink under the prequest key.
 */
package unnamed;

import java.io.IOException;

public final class PrequestEncoder implements FieldEncoder {
    public static final PrequestEncoder INSTANCE = new PrequestEncoder();
    public static final FieldKey PREQUEST_KEY = FieldKey.of("prequest");

    @Override
    public final void encode(Object value, Object sink) throws IOException {
        // Both arguments are cast unchecked, so other types throw ClassCastException.
        Prequest prequest = (Prequest) value;
        ((EncodingSink) sink).add(PREQUEST_KEY, prequest.value());
    }
}
