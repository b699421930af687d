/*
 * Stand-in for the data binding adapters library (androidx.databinding:databinding-adapters), which no registry
 * serves. Turns a colour value into a drawable of that colour.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
