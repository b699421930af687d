/*
 * Thin static wrappers over the Android view-inspection PropertyMapper, plus one Window setting.
 * Each map call registers a named property and returns the int id the mapper assigns, which
 * callers keep so they can read the values later. Two wrappers register against framework
 * attribute ids, and the rest take the caller's attribute id n.
 */
package unnamed;

import android.view.Window;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import java.util.function.IntFunction;

public final class ViewPropertyReaders {

    public static void disableStatusBarContrastEnforcement(final Window window) {
        // Turns off the system's automatic contrast protection behind the status bar for this
        // window.
        window.setStatusBarContrastEnforced(false);
    }

    public static int readTextOff(final PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("textOff", android.R.attr.textOff);
    }

    public static int readContentInsetRight(final PropertyMapper propertyMapper, final int n) {
        return propertyMapper.mapInt("contentInsetRight", n);
    }

    /**
     * Only constructs the exception; the caller decides whether to throw it.
     */
    public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() { return new InspectionCompanion.UninitializedPropertyMapException(); }

    public static int readMeasureWithLargestChild(final PropertyMapper propertyMapper, final int n) {
        return propertyMapper.mapBoolean("measureWithLargestChild", n);
    }

    public static int readTintMode(final PropertyMapper propertyMapper, final int n) {
        // Registers the property under the name "trackTintMode" with the caller's id.
        return propertyMapper.mapObject("trackTintMode", n);
    }

    public static int readMenu(final PropertyMapper propertyMapper, int n) {
        return propertyMapper.mapObject("menu", n);
    }

    public static int readImeOptions(final PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("imeOptions", android.R.attr.imeOptions);
    }

    public static int readTint(final PropertyMapper propertyMapper, final int n) {
        return propertyMapper.mapObject("tint", n);
    }

    public static int readAutoSizeTextType(final PropertyMapper propertyMapper, final int n, final IntFunction intFunction) {
        // intFunction maps each stored int to its enum name for the inspector.
        return propertyMapper.mapIntEnum("autoSizeTextType", n, intFunction);
    }

    public static int readTitleMarginEnd(final PropertyMapper propertyMapper, int n) {
        return propertyMapper.mapInt("titleMarginEnd", n);
    }
}
