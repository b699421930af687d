/*
 * Static one-line wrappers around platform view APIs. They register inspectable attribute names
 * with a PropertyMapper and return the property ids it assigns. They also create a
 * WindowInsets.Builder, set stable insets on it, and save styleable attribute data for a
 * CoordinatorLayout. The class keeps no state.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class PropertyMapperHelper {

    public static int mapDrawableTint(PropertyMapper propertyMapper, int value) {
        // The int passed in is the attribute resource id. The returned id is what an inspection
        // companion later uses to read the property. mapObject is used for values that are
        // objects, and mapInt for plain integers.
        return propertyMapper.mapObject("drawableTint", value);
    }

    public static WindowInsets.Builder createWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        // The builder is changed in place, so the returned builder is not needed.
        builder.setStableInsets(insets);
    }

    public static void saveStyleableAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] attrs, AttributeSet attributeSet, TypedArray array, int defStyleAttr) {
        // Passes 0 as the default style resource, so only defStyleAttr supplies defaults to the
        // saved attribute data.
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, array, 0, defStyleAttr);
    }

    public static int mapAutoSizeMinTextSize(PropertyMapper propertyMapper, int value) {
        return propertyMapper.mapInt("autoSizeMinTextSize", value);
    }

    public static int mapCheckMarkTintMode(PropertyMapper propertyMapper, int value) {
        return propertyMapper.mapObject("checkMarkTintMode", value);
    }

    public static int mapDivider(PropertyMapper propertyMapper, int value) {
        return propertyMapper.mapObject("divider", value);
    }

    public static int mapTrack(PropertyMapper propertyMapper, int value) {
        return propertyMapper.mapObject("track", value);
    }

    public static int mapSwitchMinWidth(PropertyMapper propertyMapper, int value) {
        return propertyMapper.mapInt("switchMinWidth", value);
    }

    public static int mapContentInsetEndWithActions(PropertyMapper propertyMapper, int value) {
        return propertyMapper.mapInt("contentInsetEndWithActions", value);
    }

    public static int mapLogoDescription(PropertyMapper propertyMapper, int value) {
        return propertyMapper.mapObject("logoDescription", value);
    }

    public static int mapTitle(PropertyMapper propertyMapper, int value) {
        return propertyMapper.mapObject("title", value);
    }
}
