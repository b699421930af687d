/*
 * Base for AsyncTask subclasses that want a blocking spinner. Show and dismiss manage one
 * ProgressSpinnerDialog held in a field, and both act only when the given context is an Activity
 * that is not finishing. The visibility flag is not read here; subclasses check it before calling
 * show or dismiss. ResultInfo pairs an int result code with an optional DataAccessException.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.DataAccessException;

public abstract class AbstractProgressAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {
    private Dialog _progressDialogSpinner = null;
    private boolean _progressVisible = true;
    /**
     * Returning true consumes the key, so every key-down except HOME, BACK included, is swallowed
     * while the spinner shows; key-up events are passed on.
     */
    private DialogInterface.OnKeyListener _onKeyHookListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return event.getKeyCode() != KeyEvent.KEYCODE_HOME;
            }
            return false;
        }
    };

    /**
     * If the context is not a live Activity, or the dialog is not showing, the reference is kept,
     * so a later showProgressSpinner will not create a second dialog.
     */
    public void dismissProgressSpinner(Context context) {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                if (_progressDialogSpinner != null && _progressDialogSpinner.isShowing()) {
                    _progressDialogSpinner.dismiss();
                    _progressDialogSpinner = null;
                }
            }
        }
    }

    public boolean isProgressVisible() {
        return _progressVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        this._progressVisible = progressVisible;
    }

    public void showProgressSpinner(Context context) {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                // 複数出現させないようにする
                if (_progressDialogSpinner == null) {
                    // The dialog is not cancelable and has the key hook attached, so the user
                    // cannot close it and only dismissProgressSpinner removes it.
                    _progressDialogSpinner = new ProgressSpinnerDialog(context);
                    _progressDialogSpinner.setCancelable(false);
                    _progressDialogSpinner.setOnKeyListener(_onKeyHookListener);
                    _progressDialogSpinner.show();
                }
            }
        }
    }

    public static class ProgressSpinnerDialog extends Dialog {

        public ProgressSpinnerDialog(Context context) {
            super(context, R.style.CustomProgressDialogSpinnerStyle);
            setContentView(R.layout.h_progressbar_spinner);
        }

    }

    /**
     * This is a non-static inner class, so creating an instance needs an enclosing task.
     */
    public class ResultInfo {
        private int _result;
        private DataAccessException _bookshelfException = null;

        public ResultInfo(int _result) {
            this._result = _result;
        }

        public DataAccessException getBookshelfException() {
            return _bookshelfException;
        }

        public int getResult() {
            return _result;
        }

        public void setBookshelfException(DataAccessException _bookshelfException) {
            this._bookshelfException = _bookshelfException;
        }
    }

}
