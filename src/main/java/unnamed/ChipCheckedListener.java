/*
 * Relays a chip's checked-state change in two steps: when the chip's f listener is set, it is cast
 * to GroupWrapper, and that wrapper's ChipGroupController is told to check or uncheck the chip and
 * is notified only if the call reported a change; then the event goes on to the chip's e listener,
 * if one is set.
 */
package unnamed;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedListener
implements CompoundButton.OnCheckedChangeListener
{
    public final Chip chip;

    public ChipCheckedListener(Chip chip)
    {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z)
    {
        final CheckableItem.OnCheckedChangeListener<Chip> onCheckedChangeListener = chip.f;
        if (onCheckedChangeListener != null)
        {
            final ChipGroupController chipGroupController = ((GroupWrapper)(Object)onCheckedChangeListener).controller;
            boolean changed = false;
            if (z)
            {
                // Unchecking passes the controller's own selectionRequired flag, and either call's
                // boolean result decides whether notifyChanged runs.
                changed = chipGroupController.check(chip);
            }
            else if (chipGroupController.uncheck(chip, chipGroupController.selectionRequired))
            {
                changed = true;
            }
            if (changed)
                { chipGroupController.notifyChanged(); }
        }
        final CompoundButton.OnCheckedChangeListener onCheckedChangeListener2 = chip.e;
        if (onCheckedChangeListener2 != null)
            { onCheckedChangeListener2.onCheckedChanged(compoundButton, z); }
    }
}
