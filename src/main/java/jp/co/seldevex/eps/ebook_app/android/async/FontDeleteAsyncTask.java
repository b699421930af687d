/*
 * Runs a content integrity check on a background thread and reports a result object to a listener
 * on the main thread. execute shows the progress spinner and marks the task RUNNING, then a new
 * thread runs doInBackground, and the posted onPostExecute hides the spinner, marks the task
 * FINISHED and calls back.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import unnamed.ContentIntegrity;

public class FontDeleteAsyncTask extends AbstractProgressRunnableTask {
    /**
     * Held weakly so the running thread does not keep the context alive; each use reads it again
     * with get().
     */
    private final WeakReference<Context> _contextWeakReference;
    private final OnFontDeleteListener _listener;

    public interface OnFontDeleteListener {
        void onCompleteFontDelete(FontDeleteResult result);
    }

    public FontDeleteAsyncTask(Context context, OnFontDeleteListener listener) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
    }

    /**
     * Bound to the main looper, so everything posted here, including onPostExecute and the
     * listener call, runs on the UI thread.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    public static class FontDeleteResult {
        private int _result;
        private boolean _isImport;

        public FontDeleteResult(int result, boolean isImport) {
            this._result = result;
            this._isImport = isImport;
        }

        public int getResult() {
            return _result;
        }

        public boolean isImport() {
            return _isImport;
        }
    }

    public final class DeleteRunnable implements Runnable {
        private final boolean _isImport;

        private DeleteRunnable(boolean isImport) {
            this._isImport = isImport;
        }

        private FontDeleteResult result;

        @Override
        public void run() {
            result = doInBackground(_isImport);
            // The result is computed on the worker thread and handed over through the handler, so
            // the callback never runs on the worker thread.
            _handler.post(() -> onPostExecute(result));
        }
    }

    private FontDeleteResult doInBackground(final Boolean isImport) {
        int result = 0;
        ContentIntegrity contentIntegrity = ContentIntegrity.create(isImport);
        contentIntegrity.isContentValid(_contextWeakReference.get());
        // The code stays 0 here; the returned object pairs it with the import flag the caller
        // passed to execute.
        return new FontDeleteResult(result, isImport);
    }

    private void onPostExecute(FontDeleteResult result) {
        dismissProgressSpinner(_contextWeakReference.get());

        setStatus(Status.FINISHED);
        if (_listener != null) {
            _listener.onCompleteFontDelete(result);
        }
    }

    private void onPreExecute() {
        showProgressSpinner(_contextWeakReference.get());
        setStatus(Status.RUNNING);
    }

    public void execute(boolean isImport) {
        // The spinner and RUNNING status are set before the thread starts, so onPostExecute always
        // follows onPreExecute.
        onPreExecute();
        final DeleteRunnable runnable = new DeleteRunnable(isImport);
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
