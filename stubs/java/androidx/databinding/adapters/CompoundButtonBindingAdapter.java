/*
 * Stand-in for the data binding adapters library (androidx.databinding:databinding-adapters), which no registry
 * serves. Checks a CompoundButton only when the state differs, so that its listener hears no echo.
 */
package androidx.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
