/*
 * Holds one URL-encoded key/value pair and joins ordered maps into "&"-separated query strings.
 * setEncoded UTF-8 encodes the key and value through URLEncoder, so "a b" becomes "a+b".
 * buildQueryString either writes pairs raw or encodes each one through a temporary QueryParam.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * URLエンコード済みのクエリパラメータ
 */
public final class QueryParam {

    public String encodedKey = null;
    public String encodedValue = null;
    public boolean encoded = false;

    public QueryParam() { }

    public QueryParam(String key, int value) { setEncoded(key, String.valueOf(value), false); }

    public QueryParam(String key, String value) { setEncoded(key, value, false); }

    public QueryParam(String key, String value, boolean encoded) { setEncoded(key, value, encoded); }

    /**
     * The third argument is unused; this acts like the two-argument int form.
     */
    public QueryParam(String key, int value, int ignored) { setEncoded(key, String.valueOf(value), false); }

    public static String buildQueryString(LinkedHashMap<String, String> entries, boolean encoded) {

        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> param : entries.entrySet()) {
            // Entries with a null value are skipped, writing neither "&" nor the key.
            if (param.getValue() == null) {
                continue;
            }
            if (buffer.length() != 0) {
                buffer.append("&");
            }
            if (!encoded) {
                buffer.append(param.getKey());
                buffer.append("=");
                buffer.append(param.getValue());
            } else {
                QueryParam qp = new QueryParam(param.getKey(), param.getValue());
                buffer.append(qp.encodedKey);
                buffer.append("=");
                buffer.append(qp.encodedValue);
            }
        }
        return buffer.toString();
    }

    public final void setEncoded(String key, String value, boolean encoded) {

        // Both fields are reset first, so a blank input leaves null rather than a value from an
        // earlier call.
        this.encodedKey = null;
        this.encodedValue = null;
        try {
            if (!StringUtils.isBlank(key)) {
                this.encodedKey = URLEncoder.encode(key, "UTF-8");
            }
            if (!StringUtils.isBlank(value)) {
                this.encodedValue = URLEncoder.encode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the raw key and value are kept.
            this.encodedKey = key;
            this.encodedValue = value;
        }
        // The flag is stored as given; the encoding above runs either way.
        this.encoded = encoded;
    }
}
