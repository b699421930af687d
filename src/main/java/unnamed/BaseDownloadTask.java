package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The one base of the app's download tasks (book, ebook files, thumbnail, font, reading-info and
 * my-list sync). Its Progress, TaskState and DownloadListener are the progress bean, the result
 * bean and the listener that every task and the download service use.
 * The context is held weakly, so a running task does not keep it from being collected, and
 * getContext may return null.
 */
public abstract class BaseDownloadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public DownloadListener listener = null;
    public String status = "";
    public DownloadState state = DownloadState.NON;

    public int retryCount = 0;
    public long totalBytes = 0;
    public long downloadedBytes = 0;
    public final WeakReference<Context> contextRef;
    /** the item this task works on, when it works on one */
    public DownloadContentInfo contentInfo;

    public static final class Progress {
        public int count = 0;
        public final long end;
        public int flags = 0;
        public String label = "";
        public final DownloadState state;
        public final long start;

        public Progress(DownloadState state, long start, long end) {
            this.state = state;
            this.start = start;
            this.end = end;
        }
    }

    public static final class TaskState {
        public BookIndex buffer;
        /** set when the book information could not be had (BookDownloadTask ended with a nonzero result) */
        public boolean bookInfoFailed = false;
        public DataAccessException error;
        public int errorCode;
        public boolean finished;
        public boolean paused;
        public int priority;
        public DownloadState phase;
        public int progress;
        public DownloadContentInfo settings;
        public int total;

        public TaskState(int priority) {
            this.priority = 0;
            this.phase = DownloadState.DOWNLOAD_PRETREATMENT;
            this.progress = 0;
            this.total = 0;
            this.errorCode = 0;
            this.settings = new DownloadContentInfo();
            this.buffer = new BookIndex();
            this.paused = false;
            this.error = null;
            this.finished = false;
            this.priority = priority;
        }

        public final void setSettings(DownloadContentInfo settings) {
            this.settings = settings.clone();
        }
    }

    public static final class StreamResult {
        public InputStream stream;
        public TextBuffer response;
    }

    public interface DownloadListener {
        void onFinish(TaskState state);

        void onStart(Progress progress);
    }

    public BaseDownloadTask(Context context, DownloadListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    public static InputStream downloadStream(UrlFetcher fetcher, String url, ArrayList params, String userAgent) throws DataAccessException {
        StreamResult result = fetchResult(fetcher, url, params, userAgent);
        if (result != null) {
            return result.stream;
        }
        return null;
    }

    /**
     * Returns null when responseErrorCode is nonzero, after disconnecting. A DataAccessException
     * disconnects before rethrowing, while other throwables rethrow with the connection as is.
     */
    public static StreamResult fetchResult(UrlFetcher fetcher, String url, ArrayList params, String userAgent) throws DataAccessException {
        try {
            StreamResult result = new StreamResult();
            fetcher.openConnection(url, userAgent, params);
            result.response = fetcher.fetchResponse();
            int code = UrlFetcher.responseErrorCode(result.response);
            if (code != 0) {
                fetcher.disconnect();
                return null;
            }
            // the connection stays open on success so that the stream can be read
            result.stream = fetcher.connection.openInputStream();
            return result;
        } catch (Throwable t) {
            if (t instanceof DataAccessException) {
                fetcher.disconnect();
            }
            // rethrow throws the original throwable unchanged, checked ones included. The throw
            // here only marks that control never continues.
            throw rethrow(t);
        }
    }

    public static String fetchString(UrlFetcher fetcher, String url, ArrayList params, String userAgent) throws DataAccessException {
        try {
            // The connection is closed whether execute returns or throws.
            return fetcher.execute(url, userAgent, params);
        } finally {
            fetcher.disconnect();
        }
    }

    /**
     * Reads a 16-byte header; if it starts with the expected 8-byte signature,
     * returns the trimmed 4 bytes that follow it, otherwise {@code null}.
     */
    public static String readHeaderField(InputStream stream) {
        try {
            byte[] header = new byte[17];
            int i;
            // Bytes are read one at a time and the loop stops at end of stream. A header shorter
            // than 16 bytes yields null.
            for (i = 0; i < 16; i++) {
                int read = stream.read();
                if (read == -1) {
                    break;
                }
                header[i] = (byte) read;
            }
            // The first 8 bytes are compared case-insensitively with the signature. Bytes 12 to 15
            // are read but not used.
            if (i == 16 && StringUtils.equalsIgnoreCaseNonBlank(new String(header, 0, 8, "UTF-8"), "dnpignis")) {
                // Bytes 8 to 11 are decoded as UTF-8 and trimmed, e.g. " 12 " becomes "12".
                return new String(header, 8, 4, "UTF-8").trim();
            }
            return null;
        } catch (IOException e) {
        }
        return null;
    }

    public static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns 0 when the network is available. Otherwise the first code is returned for a null
     * context or airplane mode on, and the second for any other case.
     */
    public static int checkNetworkError(Context context) {
        if (!DeviceUtils.isNetworkAvailable(context)) {
            if (context == null
                    || Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0) {
                return -1871707903;
            }
            return -1871707902;
        }
        return 0;
    }

    public final void onResultCode(int code) {
        switch (code) {
            // Code 290 resets settings and re-registers messaging topics. All other codes are
            // ignored.
            case 290:
                AppSettings.getInstance(getContext()).reset();
                BookshelfSync.initMessaging();
                BookshelfSync.updateTopics(this.contextRef.get());
                break;
        }
    }

    /** done so far, in percent of totalBytes (0 while the total isn't known) */
    public int getProgress() {
        if (this.totalBytes <= 0) {
            return 0;
        }
        return (int) Math.min(100L, this.downloadedBytes * 100L / this.totalBytes);
    }

    public final Context getContext() {
        return this.contextRef.get();
    }

    public final long sumBytes(ArrayList<FontFile> books) {
        // Sizes are summed only while downloading or in after-treatment. Any other state reports
        // 0.
        if (this.state != DownloadState.DOWNLOADING && this.state != DownloadState.DOWNLOAD_AFTERTREATMENT) {
            return 0L;
        }
        long total = 0;
        Iterator<FontFile> it = books.iterator();
        while (it.hasNext()) {
            FontFile book = it.next();
            total += book.fileSize;
        }
        return total;
    }

    @Override
    public void onPreExecute() {
        // onPreExecute runs before doInBackground, so status already holds the user agent when
        // work starts.
        this.status = DeviceUtils.getUserAgent(getContext());
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
