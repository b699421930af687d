/*
 * Back-press callback, enabled from construction, that ends the index tab activity by calling
 * finishWithResult with a null Integer. The cast picks the Integer overload.
 */
package jp.co.dalvozo.mcbook;

import androidx.activity.OnBackPressedCallback;

public final class IndexTabBackCallback extends OnBackPressedCallback {
    public final IndexTabActivity activity;

    public IndexTabBackCallback(IndexTabActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.finishWithResult((Integer) null);
    }
}
