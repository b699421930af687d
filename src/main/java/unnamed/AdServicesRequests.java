/*
 * Thin static wrappers around Android platform APIs. Most build ad-services request objects or
 * builders for impression reporting, web source and trigger registration, and topics. The rest
 * call broadcast identity sharing, sending a broadcast with options, and handwriting delegation on
 * an EditText. Each method makes exactly one call and keeps no state, so the calls can be made in
 * any order.
 */
package unnamed;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerParams;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import java.util.List;

public final class AdServicesRequests {

    public static ReportImpressionRequest createImpressionRequest(long adSelectionId, AdSelectionConfig adSelectionConfig) {
        return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
    }

    public static WebSourceParams.Builder createWebSourceParamsBuilder(Uri registrationUri) {
        return new WebSourceParams.Builder(registrationUri);
    }

    public static WebSourceRegistrationRequest.Builder createWebSourceRegistrationBuilder(List<WebSourceParams> webSourceParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(webSourceParams, topOriginUri);
    }

    public static WebTriggerRegistrationRequest.Builder createWebTriggerRegistrationBuilder(List<WebTriggerParams> webTriggerParams, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(webTriggerParams, destination);
    }

    public static GetTopicsRequest.Builder createTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Mutates the given options and returns whatever the setter returns, so the call can be
     * chained.
     */
    public static BroadcastOptions enableShareIdentity(BroadcastOptions broadcastOptions) {
        return broadcastOptions.setShareIdentityEnabled(true);
    }

    public static void sendBroadcastWithOptions(Context context, Intent intent, Bundle bundle) {
        // The null receiver permission means receivers need no permission. The bundle carries
        // broadcast options, such as those built from BroadcastOptions.
        context.sendBroadcast(intent, null, bundle);
    }

    public static void enableHandwritingDelegate(EditText editText) {
        // Marks this EditText as a delegate for handwriting input.
        editText.setIsHandwritingDelegate(true);
    }

}
