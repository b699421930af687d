/*
 * Registers a measurement event listener bound to this registry on the given SDK at construction,
 * and keeps the parser as the event sink alongside an empty listener set.
 */
package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;

public final class AnalyticsListenerRegistry {
    public final HashSet listeners;
    public final AnalyticsXmlParser eventSink;

    public AnalyticsListenerRegistry(AppMeasurementSdk appMeasurementSdk, AnalyticsXmlParser analyticsXmlParser) {
        this.eventSink = analyticsXmlParser;
        appMeasurementSdk.registerOnMeasurementEventListener(new MeasurementEventListener(this));
        this.listeners = new HashSet();
    }
}
