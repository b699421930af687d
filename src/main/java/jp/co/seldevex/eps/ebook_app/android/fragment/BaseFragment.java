/*
 * Base fragment that provides modal dialogs: a single progress spinner and OK-only alerts. Both
 * dialogs are non-cancelable and swallow key-down input except HOME. The spinner field also serves
 * as the "showing" marker: showProgressSpinner creates a spinner only when none is held, and
 * dismissProgressSpinner releases it, so calls to the two have to pair up.
 */
package jp.co.seldevex.eps.ebook_app.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * 書棚で使用するBaseFragmentクラス。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null means no spinner is held. While it is non-null, showProgressSpinner does nothing.
     */
    private Dialog _progressDialogSpinner = null;

    /**
     * ProgressDialogを閉じる。
     */
    public void dismissProgressSpinner() {

        // If the activity is finishing, nothing is dismissed and the reference stays set.
        if (!getActivity().isFinishing()) {
            if (_progressDialogSpinner != null && _progressDialogSpinner.isShowing()) {
                _progressDialogSpinner.dismiss();
                _progressDialogSpinner = null;
            }
        }
    }

    /**
     * メッセージのみが表示されたAlertDialogを表示する。
     * @param message メッセージ
     */
    public void showAlertMessage(String message) {

        // No alert reference is kept, so each call shows an independent dialog, and several calls
        // stack several alerts.
        if (!getActivity().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), jp.co.seldevex.eps.ebook_app.android.R.style.AlertDialogTheme);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setCancelable(false);
            builder.setOnKeyListener(new BlockingKeyListener());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * ProgressDialogを表示する。
     */
    public void showProgressSpinner() {

        if (!getActivity().isFinishing() && _progressDialogSpinner == null) {
            _progressDialogSpinner = new ProgressSpinnerDialog(getActivity());
            _progressDialogSpinner.setCancelable(false);
            _progressDialogSpinner.setOnKeyListener(new BlockingKeyListener());
            _progressDialogSpinner.show();
        }
    }

    /** ダイアログ表示中、キー入力を無視する */
    public static final class BlockingKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Returning true consumes the key, so the dialog never sees it. BACK down is consumed,
            // any key-up passes through, and HOME is never consumed.
            boolean isThrough = false;

            // キーDown時のみキー入力を消費する
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                // HOMEキーは消費しない
                if (event.getKeyCode() != KeyEvent.KEYCODE_HOME) {
                    isThrough = true;
                }
            }
            return isThrough;
        }
    }

    public static class ProgressSpinnerDialog extends Dialog {

        public ProgressSpinnerDialog(Context context) {

            // All of the dialog's content comes from the h_progressbar_spinner layout, drawn with
            // the CustomProgressDialogSpinnerStyle theme.
            super(context, R.style.CustomProgressDialogSpinnerStyle);
            setContentView(R.layout.h_progressbar_spinner);
        }
    }
}
