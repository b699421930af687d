/*
 * Restores font content on a background thread and reports the outcome to a listener on the main
 * thread. execute shows the spinner and marks the task RUNNING, then a new thread runs
 * doInBackground. That method may XOR the content headers and verify a CRC, clearing the content
 * when either step fails. The posted onPostExecute hides the spinner, marks the task FINISHED and
 * passes back a FontRestoreData holding the result code, the hide flag given at construction and
 * the import flag given to execute.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import unnamed.ContentIntegrity;

public class FontRestoreAsyncTask extends AbstractProgressRunnableTask {
    private final OnFontRestoreListener _listener;
    private final WeakReference<Context> _contextWeakReference;
    /**
     * Fixed at construction and copied into every FontRestoreData this task returns, independent
     * of the per-call flags.
     */
    private final boolean _isFontHide;

    public interface OnFontRestoreListener {
        void onCompleteFontRestore(FontRestoreData data);
    }

    public FontRestoreAsyncTask(Context context, OnFontRestoreListener listener, boolean isFontHide) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
        _isFontHide = isFontHide;
    }

    private final Handler _handler = new Handler(Looper.getMainLooper());

    public static class FontRestoreData {
        private int _result;
        private boolean _isFontHide;
        private boolean _isImportEpubFont;

        public FontRestoreData(int result, boolean isFontHide, boolean isImportEpubFont) {
            this._result = result;
            this._isFontHide = isFontHide;
            this._isImportEpubFont = isImportEpubFont;
        }

        public int getResult() {
            return _result;
        }

        public boolean isFontHide() {
            return _isFontHide;
        }

        public boolean isImportEpubFont() {
            return _isImportEpubFont;
        }
    }

    /**
     * Result code reported when header processing or CRC verification fails; otherwise the code
     * stays 0.
     */
    private static final int ERROR_END = 2;

    public final class RestoreRunnable implements Runnable {
        private final boolean _isUseFontContent;
        private final boolean _isImport;

        private RestoreRunnable(boolean useFontContent, boolean isImport) {
            this._isUseFontContent = useFontContent;
            this._isImport = isImport;
        }

        private FontRestoreData result;

        @Override
        public void run() {
            result = doInBackground(_isUseFontContent, _isImport);
            _handler.post(() -> onPostExecute(result));
        }
    }

    /**
     * Result is 0 when isUseFontContent is false, when no content files exist, or when the CRC
     * passes on the first or second check; every failing path clears the content and returns
     * ERROR_END.
     */
    private FontRestoreData doInBackground(final boolean isUseFontContent, final boolean isImport) {
        int result = 0;
        ContentIntegrity contentIntegrity = ContentIntegrity.create(isImport);
        Context context = _contextWeakReference.get();
        if (isUseFontContent) {
            if (contentIntegrity.hasContentFiles(context)) {
                if (!contentIntegrity.xorContentHeaders(context)) {
                    result = ERROR_END;
                    // 失敗した場合はフォントファイルを削除する
                    contentIntegrity.clearContent(context);
                } else {
                    // Example: the headers XOR without error but the CRC fails, so the headers are
                    // XORed a second time and the CRC is checked again; a second CRC failure
                    // clears the content and yields 2.
                    if (!contentIntegrity.verifyCrc(context)) {
                        // 検証に失敗した場合は一度だけやり直す
                        if (!contentIntegrity.xorContentHeaders(context)) {
                            result = ERROR_END;
                            contentIntegrity.clearContent(context);
                        } else {
                            if (!contentIntegrity.verifyCrc(context)) {
                                contentIntegrity.clearContent(context);
                                result = ERROR_END;
                            }
                        }
                    }
                }
            }
        }
        // isImport is stored as the isImportEpubFont flag of the returned data.
        return new FontRestoreData(result, _isFontHide, isImport);
    }

    private void onPostExecute(FontRestoreData data) {
        dismissProgressSpinner(_contextWeakReference.get());

        setStatus(Status.FINISHED);
        if (_listener != null) {
            _listener.onCompleteFontRestore(data);
        }
    }

    private void onPreExecute() {
        showProgressSpinner(_contextWeakReference.get());
        setStatus(Status.RUNNING);
    }

    public void execute(boolean isUseFontContent, boolean isImport) {
        onPreExecute();
        final RestoreRunnable runnable = new RestoreRunnable(isUseFontContent, isImport);
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
