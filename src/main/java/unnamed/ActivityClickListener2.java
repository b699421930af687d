/*
 * Dialog button listener that passes each click, with the dialog and button id, to one of three
 * static activity handlers. The action code fixed at construction picks the handler, and the
 * stored BaseActivity is cast to that handler's activity type only when the click arrives.
 */
package unnamed;

import android.content.DialogInterface;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;
import jp.co.seldevex.eps.ebook_app.android.ContinuationListActivity;
import jp.co.seldevex.eps.ebook_app.android.MultipleContentsEditActivity;
import jp.co.seldevex.eps.ebook_app.android.OneStepPurchaseProcessActivity;

public final class ActivityClickListener2 implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int action;

    public ActivityClickListener2(BaseActivity baseActivity, int i) {
        this.action = i;
        this.activity = baseActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        // Action 0 goes to the continuation list, 1 to multiple-contents editing, and any other
        // value to the one-step purchase flow. An activity of the wrong type throws
        // ClassCastException here, not in the constructor.
        switch (this.action) {
            case 0:
                ContinuationListActivity.onSortItemSelected((ContinuationListActivity) this.activity, dialog, id);
                return;
            case 1:
                MultipleContentsEditActivity.onSortItemSelected((MultipleContentsEditActivity) this.activity, dialog, id);
                return;
            default:
                OneStepPurchaseProcessActivity.finishAfterDialog((OneStepPurchaseProcessActivity) this.activity, dialog, id);
                return;
        }
    }
}
