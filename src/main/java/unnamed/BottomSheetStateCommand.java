/*
 * Accessibility command that, whenever performed, passes its fixed state value to the bottom sheet
 * behavior's q method, ignoring the view and arguments.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetStateCommand implements AccessibilityViewCommand {
    public final BottomSheetBehavior<?> behavior;
    public final int state;

    public BottomSheetStateCommand(BottomSheetBehavior<?> behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
        behavior.q(state);
        // Returning true reports the action as handled in every case.
        return true;
    }
}
