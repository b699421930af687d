/*
 * Routes clicks to one of four handlers, chosen by the integer type fixed at construction. The
 * target object must be of the class that case casts it to, or onClick throws ClassCastException.
 * One listener class can therefore serve several views by pairing each with its own type and
 * target.
 */
package unnamed;

import android.view.View;

import jp.co.seldevex.eps.ebook_app.android.EbookCancelDialog;
import jp.co.seldevex.eps.ebook_app.android.OneStepPurchaseDialog;
import jp.co.dalvozo.mcbook.widget.StoreInductionView;

public final class ClickDispatcher implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ClickDispatcher(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ((ClickTarget) this.target).handleClick();
                return;
            case 1:
                EbookCancelDialog.onReadClick((EbookCancelDialog) this.target, view);
                return;
            case 2:
                OneStepPurchaseDialog.onCancelClick((OneStepPurchaseDialog) this.target, view);
                return;
            // Any type other than 0, 1 or 2 lands here, so the target must then be a
            // StoreInductionView.
            default:
                StoreInductionView.onCloseClick((StoreInductionView) this.target, view);
                return;
        }
    }
}
