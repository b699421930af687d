/*
 * Loads resources relative to a base URI with HTTP GET, returning the response stream or null. The
 * first response's Set-Cookie headers are reduced to name=value pairs and kept in cookie. Later
 * requests send that cookie and stop copying the base URI's query onto each path. Each openStream
 * call replaces the connection field, which disconnect() later closes.
 */
package unnamed;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import jp.co.dalvozo.mcbook.MainActivity;

public final class HttpResourceLoader extends ContentSource {
    public final URI uri;
    public HttpURLConnection connection = null;
    /**
     * Stays null until a response carries Set-Cookie; once set it is never replaced.
     */
    public String cookie = null;

    public HttpResourceLoader(MainActivity.q activity, URI uri) {
        super(activity);
        this.uri = uri;
    }

    /**
     * Nothing to release here; the connection is closed only by disconnect().
     */
    @Override
    public final void release() {
    }

    /**
     * Performs a full GET and closes the stream right away, so true means the request returned a
     * stream; the connection stays open until disconnect().
     */
    @Override
    public final boolean exists(String str) {
        InputStream openStream = openStream(str, null);
        boolean found = openStream != null;
        if (openStream != null) {
            MCBookUtils.closeQuietly(openStream);
        }
        return found;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final InputStream openStream(String path, int[] length) {
        URI resolve;
        URL url;
        InputStream stream = null;
        // Until a cookie is held, the base URI's query is appended to each path: base query "t=1"
        // and path "a.png" resolve "a.png?t=1".
        if (this.cookie == null || this.cookie.length() <= 0) {
            String query = this.uri.getQuery();
            if (query != null) {
                resolve = this.uri.resolve(path + "?" + query);
            } else {
                resolve = this.uri.resolve(path);
            }
        } else {
            resolve = this.uri.resolve(path);
        }
        try {
            url = resolve.toURL();
        } catch (Exception e) {
            e.printStackTrace();
            return stream;
        }
        try {
            try {
                this.connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                if (this.cookie != null && this.cookie.length() > 0) {
                    this.connection.setRequestProperty("Cookie", this.cookie);
                }
                // Asks for an uncompressed body, although a gzip Content-Encoding is still handled
                // below.
                this.connection.setRequestProperty("Accept-Encoding", "identity");
                this.connection.setRequestMethod("GET");
                this.connection.setConnectTimeout(60000);
                stream = this.connection.getInputStream();
            } catch (Exception e4) {
                e4.printStackTrace();
            } finally {
                // Runs even when the request failed, so headers are read from whatever connection
                // was opened; exceptions raised here reach the outer catch.
                String contentEncoding = this.connection.getContentEncoding();
                if (contentEncoding != null && contentEncoding.contains("gzip") && stream != null) {
                    stream = new GZIPInputStream(stream);
                }
                // Content-Length is skipped for gzip streams because it counts compressed bytes,
                // not what the caller will read.
                boolean gzipped = stream instanceof GZIPInputStream;
                // Headers are scanned only while no cookie is held, or when the caller passed an
                // array to receive the length in length[0].
                if (this.cookie == null || length != null) {
                    try {
                        List<String> cookies = null;
                        for (Map.Entry<String, List<String>> entry : this.connection.getHeaderFields().entrySet()) {
                            String key = entry.getKey();
                            if (key != null) {
                                if (this.cookie == null && key.equalsIgnoreCase("set-cookie")) {
                                    cookies = entry.getValue();
                                } else if (!gzipped && length != null && key.equalsIgnoreCase("content-length")) {
                                    List<String> value = entry.getValue();
                                    if (value.size() > 0) {
                                        try {
                                            length[0] = Integer.parseInt(value.get(0));
                                        } catch (NumberFormatException e2) {
                                        }
                                    }
                                }
                            }
                        }
                        String str = null;
                        if (cookies != null) {
                            StringBuilder sb = new StringBuilder();
                            for (String str2 : cookies) {
                                // Each header keeps only its trimmed part before the first ';', so
                                // "a=1; Path=/" and "b=2" join to "a=1;b=2".
                                int indexOf = str2.indexOf(";");
                                if (sb.length() > 0) {
                                    sb.append(";");
                                }
                                if (indexOf >= 0) {
                                    sb.append(str2.substring(0, indexOf).trim());
                                } else {
                                    sb.append(str2.trim());
                                }
                            }
                            str = sb.toString();
                        }
                        if (str != null) {
                            this.cookie = str;
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    @Override
    public final void disconnect() {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }
}
