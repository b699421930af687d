/*
 * Stateless encoder, shared through INSTANCE, that writes a ClientMetrics value as a single field
 * named clientMetrics holding whatever clientMetrics.a() returns.
 */
package unnamed;

import java.io.IOException;

public final class ClientMetricsEncoder implements ObjectEncoder {
    public static final ClientMetricsEncoder INSTANCE = new ClientMetricsEncoder();
    public static final FieldDescriptor CLIENT_METRICS_DESCRIPTOR = FieldDescriptor.a("clientMetrics");

    @Override
    public final void a(Object value, Object encoderContext) throws IOException {
        // Both arguments are cast without checks, so a value or context of another type throws
        // ClassCastException.
        ClientMetrics clientMetrics = (ClientMetrics) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        objectEncoderContext.a(CLIENT_METRICS_DESCRIPTOR, clientMetrics.a());
    }
}
