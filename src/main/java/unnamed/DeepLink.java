/*
 * Splits a URL into a lowercased host, a path without its leading slash and decoded query
 * parameters, and rebuilds an https URL from the path and parameters.
 */
package unnamed;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class DeepLink {
    public Uri uri;
    public String scheme = "";
    public String host = "";
    public String path = "";
    public LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * Blank input leaves every field as it was. Otherwise fields are overwritten, but path and
     * params keep their earlier values when the new URL has none of length two or more.
     */
    public final void parseUrl(String str) {
        if (!StringUtils.isBlank(str)) {
            Uri uriParse = Uri.parse(str);
            this.uri = uriParse;
            this.scheme = uriParse.getScheme();
            String host = uriParse.getHost();
            this.host = host != null ? host.toLowerCase(Locale.ENGLISH) : "";
            String path = uriParse.getPath();
            // A path of "/" is ignored; "/book/list" becomes "book/list".
            if (path != null && path.length() >= 2) {
                this.path = path.substring(1);
            }
            String strSubstring = uriParse.getEncodedQuery();
            if (strSubstring != null && strSubstring.length() >= 2) {
                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                if (!StringUtils.isBlank(strSubstring)) {
                    try {
                        for (String pair : strSubstring.split("&", 0)) {
                            // Only pairs that split into exactly two parts are kept: "id=5" is
                            // stored, while "flag", "k=" and "a=b=c" are dropped.
                            String[] strArrSplit = pair.split("=", 0);
                            if (strArrSplit.length == 2) {
                                linkedHashMap.put(URLDecoder.decode(strArrSplit[0], "UTF-8"), URLDecoder.decode(strArrSplit[1], "UTF-8"));
                            }
                        }
                    } catch (UnsupportedEncodingException unused) {
                    }
                }
                this.params = linkedHashMap;
            }
        }
    }

    public final String getId() {
        return this.params.get("id");
    }

    public final String buildUrl() {
        String strBuildQueryString = QueryParam.buildQueryString(this.params, true);
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(this.path);
        sb.append("?");
        sb.append(strBuildQueryString);
        return sb.toString();
    }
}
