/*
 * Runs app authentication off the UI thread and reports a result code together with the device ID
 * used. onPreExecute shows the spinner when visible and reads the user agent on the main thread.
 * doInBackground takes the optional device ID from params[0] and calls certificate with the
 * application context. onPostExecute and onCancelled both dismiss the spinner, but only
 * onPostExecute notifies the listener.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;

import unnamed.ErrorLogger;
import unnamed.AppSettings;
import unnamed.BookshelfSync;
import unnamed.DataAccessException;
import unnamed.DeviceUtils;
import unnamed.SharedHelpers;
import unnamed.ViewerBridge;

public class CertificationAsyncTask
        extends AbstractProgressAsyncTask<Object, Void, CertificationAsyncTask.CertificationResult> {
    private WeakReference<Context> _contextWeakReference;
    private OnCertificationListener _listener = null;
    /**
     * Stays empty if the context was already gone in onPreExecute.
     */
    private String _userAgent = "";

    public CertificationAsyncTask(Context context, OnCertificationListener listener) {
        this._contextWeakReference = new WeakReference<>(context);
        this._listener = listener;
    }

    /**
     * Returns 0 on success and the exception's error code on DataAccessException, recording in the
     * application whether notification info must be sent again. The casts require context to be
     * the EBookShelfApplication instance, which doInBackground supplies through
     * getApplicationContext().
     */
    public static int certificate(final Context context, final String deviceId, final String userAgent) {
        final String notificationToken = BookshelfSync.getFcmToken();
        final String counter = String.valueOf(ErrorLogger.decrementNonZero(AppSettings.get(context).counter));
        try {
            ViewerBridge.authenticateApp(context, userAgent, deviceId, notificationToken, counter);
            ((EBookShelfApplication)context).setSendNotificationInfoRequired(false);
            return 0;
        } catch (DataAccessException ex) {
            ((EBookShelfApplication)context).setSendNotificationInfoRequired(true);
            return ex.errorCode;
        }
    }

    @Override
    public CertificationResult doInBackground(Object... params) {
        Context context = _contextWeakReference.get();
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        // With no live context the task returns null, and onPostExecute passes that null on to the
        // listener.
        if(applicationContext == null) {
            return null;
        }

        String deviceId = null;
        // The device ID is optional; with no params it goes to certificate as null.
        if (params != null && 0 < params.length) {
            deviceId = (String) params[0];
        }

        int result = CertificationAsyncTask.certificate(applicationContext, deviceId, this._userAgent);
        return new CertificationResult(result, deviceId);
    }

    @Override
    public void onCancelled() {
        if (isProgressVisible()) {
            dismissProgressSpinner(_contextWeakReference.get());
        }
    }

    @Override
    public void onPostExecute(CertificationResult result) {
        if (isProgressVisible()) {
            dismissProgressSpinner(_contextWeakReference.get());
        }

        if (this._listener != null) {
            this._listener.onCompleteCertification(result);
        }
    }

    @Override
    public void onPreExecute() {
        Context context = _contextWeakReference.get();

        if (isProgressVisible()) {
            showProgressSpinner(context);
        }

        // The user agent is read here on the main thread and stored for doInBackground to use.
        if (context != null) {
            _userAgent = DeviceUtils.getUserAgent(context);
        }
    }

    public interface OnCertificationListener {
        void onCompleteCertification(CertificationResult result);
    }

    public static class CertificationResult {
        private int _result = 0;
        private String _updateDeviceId = null;

        public CertificationResult(int result, String updateDeviceId) {
            _result = result;
            _updateDeviceId = updateDeviceId;
        }

        public int getResult() {
            return _result;
        }

        public String getUpdateDeviceId(){
            return _updateDeviceId;
        }
    }
}
