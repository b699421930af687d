/*
 * Fetches a web page in the background from the fields of an InductionRequest, then hands the page
 * body, cookies and result code to a callback, wrapped in an InductionResult. doInBackground
 * builds the query string and calls WebRequestUtil.requestWebPage, which fills a text buffer and a
 * cookie list. onPostExecute passes the result to the callback on the thread AsyncTask delivers
 * results on.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StoreInductionTask extends AsyncTask {
    public final Context context;
    public final Function1 callback;

    public StoreInductionTask(Context context, Function1 resultCallback) {
        this.context = context;
        this.callback = resultCallback;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // execute packs the request into an Object array, so the element is cast, not the array.
        // Only the first request is used. An empty array throws ArrayIndexOutOfBoundsException.
        InductionRequest request = (InductionRequest) objArr[0];
        StringBuilder sb = new StringBuilder();
        ArrayList<String> cookies = new ArrayList<>();
        int kind = request.kind;
        // kind 0 maps to product, 1 to sample, and any other value to an empty string.
        String bookKind = kind == 0 ? "product" : kind == 1 ? "sample" : "";
        String requestQuery = WebRequestUtil.buildRequestQuery(request.contentId, request.version, request.platform, request.token, request.locale, request.bookId, bookKind);
        String host = request.host;
        String path = request.path;
        int result = WebRequestUtil.requestWebPage(this.context, host, path, requestQuery, sb, cookies);
        // The requested path becomes the result's baseUrl, and result is whatever code
        // requestWebPage returned.
        return new InductionResult(request.path, sb.toString(), cookies, result);
    }

    @Override
    public final void onPostExecute(Object obj) {
        InductionResult inductionResult = (InductionResult) obj;
        // getClass() throws NullPointerException on a null result before the callback runs.
        inductionResult.getClass();
        this.callback.invoke(inductionResult);
    }

    /**
     * Every string field defaults to empty, and kind to 0, which doInBackground maps to product.
     */
    public static final class InductionRequest {
        public int kind;
        public String host = "";
        public String path = "";
        public String bookId = "";
        public String contentId = "";
        public String version = "";
        public String platform = "";
        public String locale = "";
        public String token = "";

        public InductionRequest(int i) {
        }

        public InductionRequest() {
            this(0);
        }
    }

    public static final class InductionResult implements Serializable {
        public final ArrayList<String> cookies;
        public final String encoding;
        public final String html;
        public final String mimeType;
        public final int result;
        public final String baseUrl;

        /**
         * Compares baseUrl, html, cookies and result only; mimeType and encoding are fixed in the
         * constructor.
         */
        public final boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof InductionResult) {
                    InductionResult inductionResult = (InductionResult) obj;
                    if (Intrinsics.areEqual(this.baseUrl, inductionResult.baseUrl) && Intrinsics.areEqual(this.html, inductionResult.html) && Intrinsics.areEqual(this.cookies, inductionResult.cookies) && this.result == inductionResult.result) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public final int hashCode() {
            // combineHash gives (html.hashCode() + baseUrl.hashCode() * 31) * 31. The cookie
            // list's hash, or 0 when it is null, is added, and the sum times 31 plus result is
            // returned, with int overflow wrapping.
            int hash = KindedJsonParser.combineHash(this.baseUrl.hashCode() * 31, 31, this.html);
            ArrayList arrayList = this.cookies;
            return Integer.hashCode(this.result) + ((hash + (arrayList == null ? 0 : arrayList.hashCode())) * 31);
        }

        public final String toString() {
            StringBuilder sb = Preconditions2.buildFields("StoreInductionData(baseUrl=", this.baseUrl, ", html=", this.html, ", cookies=");
            sb.append(this.cookies);
            sb.append(", result=");
            sb.append(this.result);
            sb.append(")");
            return sb.toString();
        }

        /**
         * An empty result: baseUrl and html empty, cookies null, result 0.
         */
        public InductionResult() {
            this("", "", null, 0);
        }

        public InductionResult(String baseUrl, String html, ArrayList<String> cookies, int result) {
            // getClass() rejects a null baseUrl with NullPointerException; html and cookies are
            // not checked here.
            baseUrl.getClass();
            this.baseUrl = baseUrl;
            this.html = html;
            this.cookies = cookies;
            this.result = result;
            this.mimeType = "text/html";
            this.encoding = "UTF-8";
        }
    }
}
