/*
 * Downloads a URL in the background and shows the result as a dictionary entry in a
 * DictionaryPopupView. onPreExecute arms a ten-minute timeout. doInBackground runs download under
 * a lock shared by all instances and buffers the whole body. Every outcome (success, error code,
 * cancellation or timeout) ends in deliverResult. On success it gathers the text inside extract
 * elements, appends an attribution paragraph, and stores the markup and keyword on the popup. The
 * listener is cleared after the first delivery, so any later delivery returns early.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.widget.DictionaryPopupView;

import org.xmlpull.v1.XmlPullParser;

public final class DictionaryDownloadTask extends AsyncTask {

    /**
     * Static, so downloads from all instances run one after another, never at the same time.
     */
    public static final Object LOCK = new Object();
    public DictionaryPopupView.Listener listener;
    /**
     * Whole response body, set only when download returns 0. encoding stays null, so the pull
     * parser detects the charset itself.
     */
    public byte[] data = null;
    public String encoding = null;
    public final Handler handler = new Handler();
    /**
     * Posted 600000 ms (ten minutes) after onPreExecute; if no result has arrived by then, it
     * delivers code 6, the same code as a network failure.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            deliverResult(6);
        }
    };
    public final Runnable cancelTask = new Runnable() {
        @Override
        public final void run() {
            handler.removeCallbacks(DictionaryDownloadTask.this.cancelTask);
        }
    };
    public final String url;
    public String title;

    public DictionaryDownloadTask(String url) {
        this.url = url;
    }

    /**
     * Performs the blocking request and returns a status code. 0 means the body was stored, 1 any
     * non-IO exception, 2 cancelled mid-read, 3 not found, 4 another IO error, 5 an IOException
     * reading "No space left on device", 6 an unknown host or socket error, and 7 a timeout. The
     * connection is disconnected on every path.
     */
    public final int download() {
        HttpURLConnection urlConnection = null;
        try {
            // The IOException subclasses are caught before IOException itself, which would
            // otherwise absorb them. HttpURLConnection raises FileNotFoundException when the
            // server reports the resource missing.
            try {
                URL url_obj = new URL(this.url);
                // Rebuilding through the multi-argument URI constructor and toASCIIString
                // percent-encodes characters not allowed in the path or query, such as non-ASCII
                // text. It also drops the port, user info and fragment.
                URI uri = new URI(url_obj.getProtocol(), null, url_obj.getHost(), -1, url_obj.getPath(), url_obj.getQuery(), null);
                URL url = new URL(uri.toASCIIString());
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.addRequestProperty("Accept-Encoding", "deflate,sdch");
                urlConnection.connect();
                String contentEncoding = urlConnection.getContentEncoding();
                InputStream responseStream = urlConnection.getInputStream();
                // Raw deflate (nowrap true) is inflated only when the server reports deflate; any
                // other encoding is read as it arrives.
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate")) {
                    responseStream = new InflaterInputStream(responseStream, new Inflater(true));
                }
                BufferedInputStream bufferedIn = new BufferedInputStream(responseStream, 32768);
                ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
                try {
                    byte[] buf = new byte[32768];
                    while (true) {
                        int len = bufferedIn.read(buf);
                        if (len < 0) {
                            break;
                        }
                        dataOut.write(buf, 0, len);
                        if (listener != null) {
                            handler.post(cancelTask);
                        }
                        // Cancellation is checked after each chunk of up to 32 KB, so a cancelled
                        // task stops within one chunk and discards what it read.
                        if (isCancelled()) {
                            return 2;
                        }
                    }
                    encoding = null;
                    data = dataOut.toByteArray();
                    return 0;
                } finally {
                    MCBookUtils.closeQuietly(responseStream);
                    MCBookUtils.closeQuietly(bufferedIn);
                    MCBookUtils.closeQuietly(dataOut);
                }
            } catch (FileNotFoundException e) {
                return 3;
            } catch (SocketTimeoutException e) {
                return 7;
            } catch (UnknownHostException e) {
                return 6;
            } catch (SocketException e) {
                return 6;
            } catch (IOException e) {
                String desc = e.getMessage();
                boolean isNoSpace = "No space left on device".equals(desc);
                if (isNoSpace) {
                    return 5;
                }
                return 4;
            } catch (Exception e) {
                return 1;
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Removes the pending timeout first so it cannot deliver a second result. A null result counts
     * as 1. Codes other than 0 leave the popup untouched but still clear the listener.
     */
    public final void deliverResult(Integer result) {
        handler.removeCallbacks(timeoutTask);
        if (listener == null) {
            return;
        }
        int code = (result != null) ? result.intValue() : 1;
        DictionaryPopupView.Listener view = listener;
        view.getClass();
        if (code == 0) {
            String xmlText = null;
            String enc = encoding;
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            StringBuilder sb = new StringBuilder();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(stream, enc);
                boolean reading = false;
                while (true) {
                    // Event values are XmlPullParser constants: 1 END_DOCUMENT, 2 START_TAG, 3
                    // END_TAG, and 4 to 6 text, CDATA and entity references. That text is kept
                    // only while the parser is inside an extract element.
                    int event = parser.next();
                    if (event == 1) {
                        break;
                    }
                    switch (event) {
                        case 2:
                            String tagName = parser.getName();
                            if (tagName != null && tagName.equals("extract")) {
                                reading = true;
                            }
                            break;
                        case 3:
                            String tagName2 = parser.getName();
                            if (tagName2 != null && tagName2.equals("extract")) {
                                reading = false;
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                            if (reading) {
                                String text = parser.getText();
                                sb.append(text);
                            }
                            break;
                    }
                }
                xmlText = sb.toString();
            } catch (Exception e) {
                // unparsable XML leaves xmlText null
            }
            // An empty extract, or a parse failure, leaves the popup as it was.
            if (!TextUtils.isEmpty(xmlText)) {
                String resultText = xmlText;
                String attribution = "<p style=\"font-size: 70%;\">情報にはクリエイティブ・コモンズ・ライセンス（<a href=\"http://creativecommons.org/licenses/by-sa/3.0/legalcode\">http://creativecommons.org/licenses/by-sa/3.0/legalcode</a>）が適用されます。</p>";
                String html = Preconditions2.concat(resultText, attribution);
                DictionaryPopupView pv = view.owner;
                String preservedKeyword = pv.keyword;
                // The keyword is copied to lastKeyword and shown in the keyword view, and pageHtml
                // is stored either way. The WebView is blanked and htmlPending is set only if that
                // view really is a WebView.
                pv.lastKeyword = preservedKeyword;
                pv.pageHtml = html;
                int kwId = R.id.mor_dictionary_popup_keyword;
                View kwView = pv.findViewById(kwId);
                if (kwView instanceof TextView) {
                    TextView kwTextView = (TextView)kwView;
                    kwTextView.setText(preservedKeyword);
                }
                int wvId = R.id.mor_dictionary_popup_webview;
                View wvView = pv.findViewById(wvId);
                if (wvView instanceof WebView) {
                    WebView wv = (WebView)wvView;
                    wv.loadUrl("about:blank");
                    pv.htmlPending = true;
                }
            }
        }
        listener = null;
    }

    /**
     * Returns a download error code even if the task was cancelled meanwhile. Returns 2 when
     * cancelled before starting or after a successful download.
     */
    @Override
    public final Object doInBackground(Object[] strArr) {
        if (!isCancelled()) {
            int code;
            synchronized (LOCK) {
                code = download();
            }
            if (code != 0) {
                return code;
            }
            if (!isCancelled()) {
                return code;
            }
        }
        return 2;
    }

    /**
     * Delivers code 2, which removes the timeout and clears the listener without changing the
     * popup.
     */
    @Override
    public final void onCancelled() {
        deliverResult(2);
        super.onCancelled();
    }

    @Override
    public final void onPostExecute(Object obj) {
        Integer result = (Integer)obj;
        deliverResult(result);
    }

    @Override
    public final void onPreExecute() {
        handler.postDelayed(timeoutTask, 600000L);
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        String[] progress = (String[])objArr;
    }
}
