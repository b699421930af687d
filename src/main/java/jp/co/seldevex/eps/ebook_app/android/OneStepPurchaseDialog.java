/*
 * Confirmation dialog for a one-step book purchase. The Companion factory stores the book id and
 * name as arguments. onCreateDialog gives the name to a view model for the bound layout, creates
 * the analytics logger and wires the purchase and cancel buttons. Each button dismisses the
 * dialog, logs a selected-content event and, if the host activity implements
 * OneStepPurchaseListener, reports the outcome.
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

import jp.co.seldevex.eps.ebook_app.android.databinding.HDialogOneStepPurchaseBinding;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.OneStepPurchaseDialogViewModel;

import unnamed.AnalyticsLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

/* (non-JavaDoc)
 * カスタムダイアログクラス
 */
public final class OneStepPurchaseDialog extends DialogFragment {
    /**
     * Assigned in onCreateDialog only when a context is available; reading it through getFaTracker
     * before then throws.
     */
    public AnalyticsLogger faTracker;

    // 引数のキー
    private static final String ARGUMENT_BOOK_ID = "bookId";
    private static final String ARGUMENT_BOOK_NAME = "bookName";

    /**
     * Implemented by the host activity to learn the outcome; without it the buttons only dismiss
     * and log.
     */
    public interface OneStepPurchaseListener {
        void onOneStepPurchase(String bookId, String bookName);

        void onOneStepCancel();
    }

    /**
     * Static shortcut to the Companion factory.
     */
    public static final OneStepPurchaseDialog newInstance(String bookId, String bookName) {
        return Companion.newInstance(bookId, bookName);
    }

    /**
     * Dismisses, logs the purchase event, then passes both arguments back. Missing arguments yield
     * null for bookId and bookName.
     */
    private static void purchaseClicked(OneStepPurchaseDialog dialog, View view) {
        dialog.dismiss();

        // Track Purchase Button Click
        dialog.getFaTracker().logContentSelected(
                dialog.getString(R.string.h_event_content_type_one_step_purchase),
                dialog.getString(R.string.h_event_item_id_one_step_purchase));

        // ここからは購入後に呼び出し元への通知
        if (dialog.getActivity() instanceof OneStepPurchaseListener) {
            Bundle arguments = dialog.getArguments();
            String bookId = arguments != null ? arguments.getString(ARGUMENT_BOOK_ID) : null;
            Bundle nameArguments = dialog.getArguments();
            String bookName = nameArguments != null ? nameArguments.getString(ARGUMENT_BOOK_NAME) : null;
            ((OneStepPurchaseListener) dialog.getActivity()).onOneStepPurchase(bookId, bookName);
        }
    }

    /**
     * Same order as purchaseClicked, but reports only the cancellation, with no book data.
     */
    private static void cancelClicked(OneStepPurchaseDialog dialog, View view) {
        dialog.dismiss();

        // Track Cancel Button Click
        dialog.getFaTracker().logContentSelected(
                dialog.getString(R.string.h_event_content_type_one_step_purchase),
                dialog.getString(R.string.h_event_item_id_one_step_cancel));

        // ここからはキャンセル後に呼び出し元への通知
        if (dialog.getActivity() instanceof OneStepPurchaseListener) {
            ((OneStepPurchaseListener) dialog.getActivity()).onOneStepCancel();
        }
    }

    /**
     * Holds the factory; the public constructor taking a DefaultConstructorMarker is the one the
     * static Companion field uses.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final OneStepPurchaseDialog newInstance(final String bookId, final String bookName) {
            Bundle arguments = new Bundle();
            arguments.putString(ARGUMENT_BOOK_ID, bookId);
            arguments.putString(ARGUMENT_BOOK_NAME, bookName);

            OneStepPurchaseDialog dialog = new OneStepPurchaseDialog();
            dialog.setArguments(arguments);

            return dialog;
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * When unset, the Intrinsics call throws UninitializedPropertyAccessException naming
     * "faTracker", so the following throw is not reached.
     */
    public final AnalyticsLogger getFaTracker() {
        AnalyticsLogger faTracker = this.faTracker;
        if (faTracker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("faTracker");
            throw null;
        }

        return faTracker;
    }

    public final void setFaTracker(AnalyticsLogger faTracker) {
        this.faTracker = faTracker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OneStepPurchaseDialogViewModel viewModel = new OneStepPurchaseDialogViewModel();

        Context context = getContext();
        if (context != null) {
            Bundle arguments = this.getArguments();
            viewModel.onCreate(context, arguments != null ? arguments.getString(ARGUMENT_BOOK_NAME) : null);
            // The tracker is created only alongside a context, so without one the buttons would
            // throw when they read it.
            this.setFaTracker(new AnalyticsLogger(context));
        }

        // Inflated with a null parent because the AlertDialog takes the root view through setView.
        HDialogOneStepPurchaseBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this.getActivity()), R.layout.h_dialog_one_step_purchase, null, false);
        binding.setViewModel(viewModel);

        // カスタムダイアログのインスタンス生成
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        View root = binding.getRoot();
        builder.setView(root);
        // Set on the fragment, so back presses and outside touches do not dismiss it and only the
        // two buttons close the dialog.
        this.setCancelable(false);
        AlertDialog dialog = builder.create();

        ((Button) root.findViewById(R.id.btn_one_step_purchase)).setOnClickListener(view -> purchaseClicked(this, view));
        ((Button) root.findViewById(R.id.btn_one_step_cancel)).setOnClickListener(view -> cancelClicked(this, view));
        return dialog;
    }
}
