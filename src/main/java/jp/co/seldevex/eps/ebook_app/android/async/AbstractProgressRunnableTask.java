/*
 * Gives tasks that run on their own threads the same single-spinner show and dismiss logic as the
 * AsyncTask base, plus a Status flag that subclasses must set themselves, since nothing here
 * changes it. Show and dismiss both return early unless the context is an Activity that is not
 * finishing, and the key filter swallows key-down events other than HOME. ResultInfo here is
 * static, and its result code can be changed after construction.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.DataAccessException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public abstract class AbstractProgressRunnableTask {
    private final DialogInterface.OnKeyListener _onKeyHookListener = AbstractProgressRunnableTask::filterKeyEvent;
    private Dialog _progressDialogSpinner;
    private boolean _progressVisible = true;
    /**
     * Starts as FINISHED, so a task that was never executed does not report RUNNING.
     */
    private Status _status = Status.FINISHED;

    /**
     * Returns true (consumed) for every key-down but HOME, so BACK cannot close the spinner;
     * key-up events return false.
     */
    private static boolean filterKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return event.getKeyCode() != KeyEvent.KEYCODE_HOME;
        }
        return false;
    }

    public void dismissProgressSpinner(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }

        if (((Activity) context).isFinishing()) {
            return;
        }

        // When the dialog exists but is not showing, the field stays set and later show calls
        // return early.
        if (_progressDialogSpinner != null && _progressDialogSpinner.isShowing()) {
            _progressDialogSpinner.dismiss();
            _progressDialogSpinner = null;
        }
    }

    public final Status getStatus() {
        return _status;
    }

    public final boolean isProgressVisible() {
        return _progressVisible;
    }

    public final void setProgressVisible(boolean progressVisible) {
        this._progressVisible = progressVisible;
    }

    public final void setStatus(final Status status) {
        this._status = status;
    }

    public final void showProgressSpinner(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }

        if (((Activity) context).isFinishing()) {
            return;
        }

        // One dialog per task: a repeated show while a dialog is held does nothing.
        if (_progressDialogSpinner != null) {
            return;
        }

        _progressDialogSpinner = new ProgressSpinnerDialog(context);
        _progressDialogSpinner.setCancelable(false);
        ((ProgressSpinnerDialog) _progressDialogSpinner).setOnKeyListener(this._onKeyHookListener);
        ((ProgressSpinnerDialog) _progressDialogSpinner).show();
    }

    // //
    // Enum
    // //

    public enum Status {
        RUNNING,
        FINISHED,
        ;

        public static EnumEntries<Status> getEntries() {
            return entries;
        }

        /**
         * Built once from values() when the enum class is initialised, and getEntries returns this
         * same list on every call.
         */
        private static final EnumEntries<Status> entries = EnumEntriesKt.enumEntries(values());
    }

    // //
    // Local class
    // //

    public static final class ProgressSpinnerDialog extends Dialog {

        public ProgressSpinnerDialog(Context context) {
            super(context, R.style.CustomProgressDialogSpinnerStyle);
            setContentView(R.layout.h_progressbar_spinner);
        }

    }

    /**
     * Unlike the AsyncTask variant's ResultInfo, this one is static, so it can be created without
     * a task instance.
     */
    public static final class ResultInfo {
        private int result;
        private DataAccessException bookshelfException;

        public ResultInfo(final int result) {
            this.result = result;
        }

        public final DataAccessException getBookshelfException() {
            return bookshelfException;
        }

        public final int getResult() {
            return result;
        }

        public final void setBookshelfException(final DataAccessException bookshelfException) {
            this.bookshelfException = bookshelfException;
        }

        public final void setResult(final int result) {
            this.result = result;
        }
    }

}
