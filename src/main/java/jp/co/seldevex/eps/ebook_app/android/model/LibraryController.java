/*
 * Builds the shelf screen's download confirmation dialogs, keeps the shelf toolbar title and menu
 * in step with a FilterCondition, and switches between the library, genre and reading
 * arrangements. The dialog builders report button presses through ConfirmAllDownloadDialogListener
 * and call onPreShow before returning the dialog unshown. Arrangement switching and the remembered
 * shelf type live in a nested Companion singleton. The static methods at the end only forward to
 * it, and the remembered type itself is held by the application object.
 */
package jp.co.seldevex.eps.ebook_app.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import jp.co.seldevex.eps.ebook_app.android.ArrangementParentActivity;
import jp.co.seldevex.eps.ebook_app.android.BaseActivity;
import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.LibraryParentActivity;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.view.ShelfTypeMenuView;

import unnamed.BookUtil;
import unnamed.DeviceUtils;
import unnamed.NetworkType;
import unnamed.ShelfType;
import unnamed.StringUtils;
import kotlin.Triple;

/**
 * 本棚画面のビジネスロジックを管理します
 */
public final class LibraryController {

    /**
     * onPreShow is called while the dialog is still being built, before the caller shows it;
     * onClickOK and onClickCancel come from the two buttons.
     */
    public interface ConfirmAllDownloadDialogListener {
        void onClickOK();
        void onClickCancel();
        void onPreShow();
    }

    /**
     * Always uses the large-size title and a message with the size formatted by
     * BookUtil.formatSize, whatever the network; setCancelable(false) stops back-press and outside
     * taps from dismissing it, so one of the two buttons closes it.
     */
    public AlertDialog createConfirmAllDownloadDialog(@NonNull Context context, long size,
                                                      @NonNull ConfirmAllDownloadDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        String dialogTitle = context.getString(R.string.h_title_download_large_size_confirm);
        String dialogMessage = String.format(context.getString(R.string.h_msg_download_large_size_confirm), BookUtil.formatSize(size));
        String dialogOkButton = context.getString(R.string.h_common_remains_download);
        String dialogCancelButton = context.getString(R.string.h_common_cancel);

        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(dialogOkButton, (dialog, which) -> listener.onClickOK());
        builder.setNegativeButton(dialogCancelButton, (dialog, which) -> listener.onClickCancel());
        builder.setCancelable(false);
        listener.onPreShow();
        return builder.create();
    }

    /**
     * Returns title, message and OK label. The size confirmation applies only on a mobile network
     * with size > 0; e.g. size 0 on mobile, or any size on another network, gives a null title and
     * the plain mylist or series message.
     */
    private Triple<String, String, String> getConfirmAllDownloadDialogTitle(
            Context context, long size, boolean isMylist) {

        String dialogTitle, dialogMessage;
        String dialogOkButton;
        if (DeviceUtils.getNetworkType(context) == NetworkType.MOBILE && size > 0) {
            // モバイルの場合、容量確認をする
            dialogTitle = context.getString(R.string.h_title_download_large_size_confirm);
            dialogOkButton = context.getString(R.string.h_common_remains_download);
            if (isMylist) {
                dialogMessage = String.format(context.getString(R.string.h_msg_download_large_size_all_mylist_confirm), BookUtil.formatSize(size));
            } else {
                dialogMessage = String.format(context.getString(R.string.h_msg_download_large_size_all_series_confirm), BookUtil.formatSize(size));
            }
        } else {
            // それ以外の場合、確認なし
            dialogTitle = null;
            dialogOkButton = context.getString(R.string.h_common_download); // This value is always used.
            if (isMylist) {
                dialogMessage = context.getString(R.string.h_msg_download_all_mylist_confirm);
            } else {
                dialogMessage = context.getString(R.string.h_msg_download_all_series_confirm);
            }
        }

        return new Triple<>(dialogTitle, dialogMessage, dialogOkButton);
    }

    /**
     * Same steps as the other builder, but the texts come from getConfirmAllDownloadDialogTitle,
     * so the title may be null and the dialog then shows none; isMylist picks mylist or series
     * wording.
     */
    public AlertDialog createConfirmAllDownloadDialog(
            @NonNull Context context, long size, boolean isMylist,
            @NonNull ConfirmAllDownloadDialogListener listener) {

        Triple<String, String, String> strings
                = getConfirmAllDownloadDialogTitle(context, size, isMylist);
        String dialogTitle = strings.getFirst();
        String dialogMessage = strings.getSecond();
        String dialogOkButton = strings.getThird();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(dialogOkButton, (dialog, which) -> listener.onClickOK());
        builder.setNegativeButton(context.getString(R.string.h_common_cancel), (dialog, which) -> listener.onClickCancel());
        builder.setCancelable(false);
        listener.onPreShow();

        return builder.create();
    }

    public void resetShelfTypeMenu(@NonNull Activity activity,
                                   @NonNull ShelfTypeMenuView shelfTypeMenuView,
                                   @NonNull FilterCondition filterCondition) {
        // Example: on the parent level with a blank parent title, the default library title is
        // shown; on the child level (series or author key set), the child title is used unless it
        // is blank.
        String title = activity.getString(R.string.h_toolbar_title_library);
        if (!filterCondition.isChildSummary()) {
            title = StringUtils.isBlank(filterCondition.getParentTitle()) ? title : filterCondition.getParentTitle();
        } else {
            title = StringUtils.isBlank(filterCondition.getChildTitle()) ? title : filterCondition.getChildTitle();
        }
        shelfTypeMenuView.setMainTitle(title);

        // The shelf-type menu is disabled on the mylist shelf and inside any series or author
        // level, and enabled otherwise.
        if (filterCondition.getShelfType() == ShelfType.MYLIST
                || filterCondition.isChildSummary()) {
            shelfTypeMenuView.disable();
        } else {
            shelfTypeMenuView.enable();
        }
    }

    public boolean showRecommendViewIfNeeded(@NonNull BaseActivity activity) {
        // Only removes the extra so later reads of this intent do not see it; nothing is shown and
        // the result is always false.
        activity.getIntent().removeExtra("EXTRA_SHOW_RECOMMEND_VIEW");
        return false;
    }

    /**
     * Singleton holder for the arrangement logic, exposed as the static Companion field; the
     * private constructor keeps that field the only instance.
     */
    public static final class Companion {
        public void onChangeLibraryArrangement(@NonNull BaseActivity activity, @NonNull ShelfType destShelfType) {
            // Starts from a default condition, so titles, keys and pages begin reset; a shelf type
            // other than LIBRARY, GENRE or READING leaves intent null and nothing is started.
            FilterCondition filterCondition = new FilterCondition();

            Intent intent;
            switch (destShelfType) {
            case LIBRARY:
                activity.setBootInfo(3, "", "");
                filterCondition.setLibraryCondition();

                intent = new Intent(activity, LibraryParentActivity.class);
                break;

            case GENRE:
                activity.setBootInfo(35, "", "");
                filterCondition.setParentTitle(activity.getString(R.string.h_toolbar_title_genre));
                filterCondition.setShelfType(ShelfType.GENRE);

                intent = new Intent(activity, ArrangementParentActivity.class);
                break;

            case READING:
                activity.setBootInfo(35, "", "");
                filterCondition.setParentTitle(activity.getString(R.string.h_toolbar_title_reading));
                filterCondition.setShelfType(ShelfType.READING);

                intent = new Intent(activity, ArrangementParentActivity.class);
                break;

            default:
                intent = null;
                break;
            }

            if (intent != null) {
                // The target gets the caller's activity number and the serialized FilterCondition;
                // when an existing instance is reordered to the front, it receives this intent
                // through onNewIntent rather than onCreate.
                intent.putExtra("EXTRA_ACTIVITY", activity.getCurrentActivityNumber());
                intent.putExtra("EXTRA_FILTER_CONDITION", filterCondition);
                // Brings an existing instance of the target activity to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        }

        @NonNull
        public ShelfType getLastShelfType(@NonNull EBookShelfApplication application) {
            return application.getLastShelfType();
        }

        /**
         * Only library-arrange types are stored; e.g. MYLIST is ignored, and this call then leaves
         * the stored value unchanged.
         */
        public void setLastShelfType(@NonNull EBookShelfApplication application, @NonNull ShelfType shelfType) {
            if (FilterCondition.isLibraryArrange(shelfType)) {
                application.setLastShelfType(shelfType);
            }
        }

        private Companion() {}
    }

    public static final Companion Companion = new Companion();

    /**
     * Static forwarders let callers reach the Companion methods without naming the Companion
     * field.
     */
    @NonNull
    public static ShelfType getLastShelfType(@NonNull EBookShelfApplication application) {
        return Companion.getLastShelfType(application);
    }

    public static void setLastShelfType(@NonNull EBookShelfApplication application, @NonNull ShelfType shelfType) {
        Companion.setLastShelfType(application, shelfType);
    }

    public static void onChangeLibraryArrangement(@NonNull BaseActivity activity, @NonNull ShelfType destShelfType) {
        Companion.onChangeLibraryArrangement(activity, destShelfType);
    }
}
