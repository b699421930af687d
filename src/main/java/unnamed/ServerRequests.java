/*
 * Sends authenticated POST requests to ebook server endpoints whose URLs come from string
 * resources, and interprets the XML replies. Each method checks the network first and posts the
 * form parameters. It then reads the code and appVersion elements from the reply and pull-parses
 * the same text into a content list. A non-blank appVersion is saved to AppSettings, and the code
 * is checked last. A code of 0 is success; every other code, and every network, transport or parse
 * failure, is turned into an error number.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Objects;

import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ServerRequests {
    /**
     * Cancels the order named by str. It returns normally only when the reply's code parses to 0;
     * otherwise it ends through SharedHelpers.throwUnchecked or DataAccessException.
     */
    public static void cancelEbook(Context context, String str) throws DataAccessException {
        // The getClass calls serve as null checks: a null context or str throws
        // NullPointerException before any request is made.
        context.getClass();
        str.getClass();
        String string = context.getString(R.string.h_url_ebook_cancel);
        string.getClass();
        AppSettings settings = AppSettings.getInstance(context);
        ArrayList params = new ArrayList();
        params.add(new QueryParam("deviceType", context.getString(R.string.h_device_type)));
        params.add(new QueryParam("appId", context.getString(R.string.h_app_id)));
        params.add(new QueryParam("userId", settings.userId));
        params.add(new QueryParam("deviceId", settings.getDeviceId()));
        params.add(new QueryParam("appPassword", settings.appPassword));
        params.add(new QueryParam("userOrderId", str));
        // A nonzero network error is passed straight to throwUnchecked, and no request is sent.
        int networkError = DeviceUtils.getNetworkError(context);
        if (networkError == 0) {
            UrlFetcher fetcher = HttpClientFactory.create();
            fetcher.post = true;
            String userAgent = DeviceUtils.getUserAgent(context);
            String execute;
            try {
                // The finally block makes disconnect run whether execute returns or throws.
                execute = fetcher.execute(string, userAgent, params);
            } finally {
                fetcher.disconnect();
            }
            fetcher.disconnect();
            PurchaseResponseParser analyticsXmlParser = new PurchaseResponseParser();
            // contents is set before parsing because parseContent's results are read back from it
            // after the loop.
            analyticsXmlParser.contents = new ArrayList();
            // When the reply has no root element, the method fails with -1869217279. When it does,
            // code and appVersion are taken from it by DOM lookup before the whole text is parsed
            // again.
            Element root = XmlUtils.getRootElement(execute);
            if (root != null) {
                String code = XmlUtils.getChildText(root, "code");
                String appVersion = XmlUtils.getChildText(root, "appVersion");
                try {
                    XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
                    newInstance.setNamespaceAware(true);
                    XmlPullParser newPullParser = newInstance.newPullParser();
                    newPullParser.setInput(new StringReader(execute));
                    // The loop ends at END_DOCUMENT (1). It hands START_TAG (2) and END_TAG (3)
                    // events to parseContent and skips text and other events.
                    for (int eventType = newPullParser.getEventType(); eventType != 1; eventType = newPullParser.next()) {
                        if (eventType != 2) {
                            if (eventType == 3) {
                                analyticsXmlParser.parseContent(newPullParser);
                            }
                        } else {
                            analyticsXmlParser.parseContent(newPullParser);
                        }
                    }
                } catch (XmlPullParserException e) {
                    // Each endpoint has its own numbers for a pull-parser syntax failure and for
                    // an I/O failure, so the caller can tell which one happened.
                    SharedHelpers.throwUnchecked(-1869217278);
                    return;
                } catch (IOException e) {
                    SharedHelpers.throwUnchecked(-1869217277);
                    return;
                }
                ArrayList items = analyticsXmlParser.contents;
                // A null code or appVersion throws NullPointerException here, after parsing but
                // before any settings are changed.
                code.getClass();
                appVersion.getClass();
                items.getClass();
                AppSettings settings2 = AppSettings.getInstance(context);
                // A blank appVersion leaves the stored value untouched.
                if (!StringUtils.isBlank(appVersion)) {
                    settings2.appVersion = appVersion;
                    settings2.save();
                }
                // A zero result is success. A negative one goes to throwUnchecked with this
                // request's base number. A positive one, for example 5, becomes
                // DataAccessException(-2147336187).
                int parseHexOrMinusOne = StringUtils.parseHexOrMinusOne(code);
                if (parseHexOrMinusOne != 0) {
                    if (parseHexOrMinusOne <= 0) {
                        SharedHelpers.throwUnchecked(-2147336192);
                        return;
                    }
                    // positive server codes are mapped into this request's error range
                    throw new DataAccessException(parseHexOrMinusOne + -2147336192);
                }
                return;
            }
            SharedHelpers.throwUnchecked(-1869217279);
        } else {
            SharedHelpers.throwUnchecked(networkError);
        }
    }

    /**
     * Buys the book named by str in one request, following the same steps as cancelEbook but with
     * a bookId parameter and its own error numbers. It returns the PurchaseResult only when the
     * code parses to 0.
     */
    public static PurchaseResult oneStepPurchase(Context context, String str) throws DataAccessException {
        context.getClass();
        str.getClass();
        String string = context.getString(R.string.h_url_one_step_purchase);
        string.getClass();
        AppSettings settings = AppSettings.getInstance(context);
        ArrayList params = new ArrayList();
        params.add(new QueryParam("deviceType", context.getString(R.string.h_device_type)));
        params.add(new QueryParam("appId", context.getString(R.string.h_app_id)));
        params.add(new QueryParam("userId", settings.userId));
        params.add(new QueryParam("deviceId", settings.getDeviceId()));
        params.add(new QueryParam("appPassword", settings.appPassword));
        params.add(new QueryParam("bookId", str));
        int networkError = DeviceUtils.getNetworkError(context);
        if (networkError == 0) {
            UrlFetcher fetcher = HttpClientFactory.create();
            fetcher.post = true;
            String userAgent = DeviceUtils.getUserAgent(context);
            String execute;
            try {
                execute = fetcher.execute(string, userAgent, params);
            } finally {
                fetcher.disconnect();
            }
            fetcher.disconnect();
            PurchaseResponseParser purchaseResponseParser = new PurchaseResponseParser();
            purchaseResponseParser.contents = new ArrayList();
            Element root = XmlUtils.getRootElement(execute);
            if (root != null) {
                String code = XmlUtils.getChildText(root, "code");
                String appVersion = XmlUtils.getChildText(root, "appVersion");
                try {
                    XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
                    newInstance.setNamespaceAware(true);
                    XmlPullParser newPullParser = newInstance.newPullParser();
                    newPullParser.setInput(new StringReader(execute));
                    for (int eventType = newPullParser.getEventType(); eventType != 1; eventType = newPullParser.next()) {
                        if (eventType != 2) {
                            if (eventType == 3) {
                                purchaseResponseParser.parseContent(newPullParser);
                            }
                        } else {
                            purchaseResponseParser.parseContent(newPullParser);
                        }
                    }
                } catch (XmlPullParserException e) {
                    SharedHelpers.throwUnchecked(-1869217534);
                    return null;
                } catch (IOException e) {
                    SharedHelpers.throwUnchecked(-1869217533);
                    return null;
                }
                ArrayList contents = purchaseResponseParser.contents;
                // The result is built before the code is checked. A null code or appVersion
                // therefore throws NullPointerException here, before settings are saved.
                PurchaseResult purchaseResult = new PurchaseResult(Objects.requireNonNull(code), Objects.requireNonNull(appVersion), contents);
                AppSettings settings2 = AppSettings.getInstance(context);
                if (!StringUtils.isBlank(appVersion)) {
                    settings2.appVersion = appVersion;
                    settings2.save();
                }
                // For example, a parsed value of 3 throws DataAccessException(-2147340285), while
                // any negative value goes to throwUnchecked(-2147340288).
                int parseHexOrMinusOne = StringUtils.parseHexOrMinusOne(code);
                if (parseHexOrMinusOne != 0) {
                    if (parseHexOrMinusOne <= 0) {
                        SharedHelpers.throwUnchecked(-2147340288);
                    } else {
                        // positive server codes are mapped into this request's error range
                        throw new DataAccessException(parseHexOrMinusOne + -2147340288);
                    }
                } else {
                    return purchaseResult;
                }
            } else {
                SharedHelpers.throwUnchecked(-1869217535);
            }
            return null;
        } else {
            SharedHelpers.throwUnchecked(networkError);
            return null;
        }
    }
}
