/*
 * Records when an autocomplete dropdown is dismissed: the owner is flagged as dismissed, stamped
 * with the current time, and marked as no longer shown.
 */
package unnamed;

import android.widget.AutoCompleteTextView;

public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final DropdownOwner owner;

    public DropdownDismissListener(DropdownOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        this.owner.dismissed = true;
        this.owner.dismissedAt = System.currentTimeMillis();
        this.owner.setShown(false);
    }
}
