/*
 * End-icon delegate for a password toggle whose setup clears the layout's o field, removes the
 * icon button's long-click listener and clears its tooltip.
 */
package unnamed;

import com.google.android.material.internal.CheckableImageButton;

public final class PasswordToggleEndIcon extends EndIconDelegateBase {
    @Override
    public final void setUp() {
        com.google.android.material.textfield.a layout = this.endLayout;
        layout.o = null;
        CheckableImageButton iconButton = layout.g;
        iconButton.setOnLongClickListener(null);
        TooltipHelper.setTooltipText(iconButton, null);
    }

    public PasswordToggleEndIcon(com.google.android.material.textfield.a layout) {
        super(layout);
    }
}
