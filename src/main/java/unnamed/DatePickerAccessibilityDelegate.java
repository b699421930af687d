/*
 * Supplies the accessibility hint for a date picker control and recomputes it each time the node
 * info is initialized, so it follows the picker's current mode.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class DatePickerAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final com.google.android.material.datepicker.c picker;

    public DatePickerAccessibilityDelegate(com.google.android.material.datepicker.c datePicker) {
        this.picker = datePicker;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
        // The superclass fills the default node info first; only the hint text is added on top.
        super.onInitializeAccessibilityNodeInfo(host, info);
        com.google.android.material.datepicker.c picker = this.picker;
        // A visibility of 0 is View.VISIBLE: while field o is visible, the hint offers a switch to
        // year selection, otherwise a switch to day selection.
        String hint = picker.o.getVisibility() == 0 ?
                picker.getString(R.string.mtrl_picker_toggle_to_year_selection) :
                picker.getString(R.string.mtrl_picker_toggle_to_day_selection);
        info.setHintText(hint);
    }
}
