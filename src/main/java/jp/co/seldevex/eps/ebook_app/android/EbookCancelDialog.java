/*
 * Builds a non-cancelable alert dialog for a book, showing its name and amount through
 * EbookCancelDialogViewModel and offering three buttons. Values travel from the Map given to
 * newInstance into the fragment arguments, then into the view model in onCreateDialog, and bookId
 * also goes to the read callback. Each button dismisses the dialog and then reports to the hosting
 * activity, but only if it implements EbookCancelListener. The cancel button also logs an
 * analytics event through faTracker, which onCreateDialog creates.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.databinding.HDialogEbookCancelBinding;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.EbookCancelDialogViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.AnalyticsLogger;

/**
 * EbookCancelDialog
 */
public final class EbookCancelDialog extends DialogFragment {

    /**
     * Static holder for the factory, reached through the static newInstance below.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Set in onCreateDialog, and only when getContext() is non-null; reading it through
     * getFaTracker before then throws.
     */
    public AnalyticsLogger faTracker;

    /**
     * 一歩手前ダイアログ用Listener
     */
    public interface EbookCancelListener {
        /**
         * Receives the bookId argument; onReadClick calls this only when that argument is
         * non-null.
         */
        void onRead(String bookId);

        void onReadLater();

        void onEbookCancel();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker parameter is ignored; this constructor only delegates to the private one so
         * the static field can be created.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final EbookCancelDialog newInstance(Map<String, String> params) {
            Bundle arguments = new Bundle();
            // Arguments are copied only when the map has exactly four entries. Any other size, for
            // example three, leaves the bundle empty, so bookName and amount reach the view model
            // as null and the read button ends without calling onRead. A four-entry map that lacks
            // one of these keys stores null for it.
            if (params.size() == 4) {
                // bookId
                arguments.putString("bookId", params.get("bookId"));
                // bookName
                arguments.putString("bookName", params.get("bookName"));
                // userOrderId
                arguments.putString("userOrderId", params.get("userOrderId"));
                // amount
                arguments.putString("amount", params.get("amount"));
            }

            EbookCancelDialog dialog = new EbookCancelDialog();
            dialog.setArguments(arguments);

            return dialog;
        }
    }

    /**
     * インスタンスファクトリメソッド
     *
     * @param params 書籍情報Map
     * @return EbookCancelDialog
     */
    public static final EbookCancelDialog newInstance(Map<String, String> params) {
        return Companion.newInstance(params);
    }

    /**
     * 閲覧ボタン押下時の処理
     */
    public static void handleReadClick(EbookCancelDialog dialog, View view) {
        dialog.onReadClick(view);
    }

    /**
     * あとで読むボタン押下時の処理
     */
    public static void handleReadLaterClick(EbookCancelDialog dialog, View view) {
        dialog.onReadLaterClick(view);
    }

    /**
     * 戻るボタン押下時の処理
     */
    public static void handleCancelClick(EbookCancelDialog dialog, View view) {
        dialog.onCancelClick(view);
    }

    /**
     * dismiss comes first, so the dialog closes even when there is no bookId or the activity is
     * not a listener.
     */
    private void onReadClick(final View v) {
        dismiss();

        Bundle arguments = getArguments();
        String bookId = arguments != null ? arguments.getString("bookId") : null;
        if (bookId == null) {
            return;
        }
        if (getActivity() instanceof EbookCancelListener) {
            ((EbookCancelListener) getActivity()).onRead(bookId);
        }
    }

    private void onReadLaterClick(final View v) {
        dismiss();

        if (getActivity() instanceof EbookCancelListener) {
            ((EbookCancelListener) getActivity()).onReadLater();
        }
    }

    private void onCancelClick(final View v) {
        dismiss();

        // The event is logged before the listener is told, and getFaTracker throws here if
        // onCreateDialog had no context.
        getFaTracker().logContentSelected(getString(R.string.h_event_content_type_one_step_purchase),
                getString(R.string.h_event_item_id_one_step_return));

        if (getActivity() instanceof EbookCancelListener) {
            ((EbookCancelListener) getActivity()).onEbookCancel();
        }
    }

    public final AnalyticsLogger getFaTracker() {
        AnalyticsLogger analyticsLogger = faTracker;
        if (analyticsLogger != null) {
            return analyticsLogger;
        }

        // This Intrinsics call throws UninitializedPropertyAccessException, so the throw null
        // below is never reached. It only gives the method a terminating statement after a call
        // Java cannot see throwing.
        Intrinsics.throwUninitializedPropertyAccessException("faTracker");
        throw null;
    }

    public final void setFaTracker(AnalyticsLogger analyticsLogger) {
        faTracker = analyticsLogger;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EbookCancelDialogViewModel ebookCancelDialogViewModel = new EbookCancelDialogViewModel();
        Context context = getContext();

        Bundle arguments = getArguments();
        // Without a context, the view model's onCreate is skipped and faTracker stays unset.
        if (context != null) {
            ebookCancelDialogViewModel.onCreate(context,
                    arguments != null ? arguments.getString("bookName") : null,
                    arguments != null ? arguments.getString("amount") : null);
            setFaTracker(new AnalyticsLogger(context));
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent and false for attaching, because the root is handed to the
        // AlertDialog builder instead.
        HDialogEbookCancelBinding dataBinding = (HDialogEbookCancelBinding) DataBindingUtil.inflate(inflater, R.layout.h_dialog_ebook_cancel, null, false);
        dataBinding.setViewModel(ebookCancelDialogViewModel);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = dataBinding.getRoot();
        builder.setView(root);

        // Applies to the DialogFragment, so back presses and outside touches do not close it and
        // only the three buttons dismiss it.
        setCancelable(false);

        final AlertDialog dialog = builder.create();

        Button btnRead = root.findViewById(R.id.btn_one_step_read);
        // Listeners are attached to the inflated root before the dialog is returned, and each
        // click is routed through a static handle method to its private handler.
        btnRead.setOnClickListener(view -> handleReadClick(this, view));
        Button btnReadLater = root.findViewById(R.id.btn_one_step_read_later);
        btnReadLater.setOnClickListener(view -> handleReadLaterClick(this, view));
        Button btnCancel = root.findViewById(R.id.btn_one_step_return);
        btnCancel.setOnClickListener(view -> handleCancelClick(this, view));
        return dialog;
    }
}
