/*
 * Stores the given listener and, during construction, registers with the measurement SDK a
 * MeasurementEventListener wrapping this registrar.
 */
package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class MeasurementListenerRegistrar
{
    public final AnalyticsXmlParser measurementListener;

    public MeasurementListenerRegistrar(AppMeasurementSdk measurementSdk, AnalyticsXmlParser measurementListener) {
        this.measurementListener = measurementListener;
        measurementSdk.registerOnMeasurementEventListener(new MeasurementEventListener(this));
    }
}
