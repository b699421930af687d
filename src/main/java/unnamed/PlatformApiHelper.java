/*
 * Static wrappers around platform APIs: ten map named view properties onto an inspector
 * PropertyMapper and return the property id it assigns, and three pass values straight to a
 * notification manager, a window insets builder and a shortcut builder.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.Person;
import android.content.pm.ShortcutInfo;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

import java.util.function.IntFunction;

public final class PlatformApiHelper {
    /**
     * The int argument is the attribute id; the returned int is the id the mapper assigns, used
     * later to write this property's value.
     */
    public static int mapBackgroundTint(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("backgroundTint", i);
    }

    public static int mapBaselineAlignedChildIndex(PropertyMapper propertyMapper) {
        // Here the attribute id is fixed to the platform's baselineAlignedChildIndex attribute
        // instead of being passed in.
        return propertyMapper.mapInt("baselineAlignedChildIndex", android.R.attr.baselineAlignedChildIndex);
    }

    public static int mapContentInsetStart(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("contentInsetStart", i);
    }

    public static int mapMaxWidth(PropertyMapper propertyMapper) {
        // Fixed platform attribute id, as with baselineAlignedChildIndex above.
        return propertyMapper.mapInt("maxWidth", android.R.attr.maxWidth);
    }

    public static int mapNavigationContentDescription(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("navigationContentDescription", i);
    }

    public static int mapShowDividers(PropertyMapper propertyMapper, int i, IntFunction intFunction) {
        // mapIntFlag takes a function that turns the int value into the set of flag names shown
        // for it.
        return propertyMapper.mapIntFlag("showDividers", i, intFunction);
    }

    public static int mapTextOn(PropertyMapper propertyMapper) {
        // Mapped as an object because textOn holds text, not an int.
        return propertyMapper.mapObject("textOn", android.R.attr.textOn);
    }

    public static int mapThumbTextPadding(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("thumbTextPadding", i);
    }

    public static int mapTintMode(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("tintMode", i);
    }

    public static int mapTitleMarginStart(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("titleMarginStart", i);
    }

    public static void setGoogleNotificationDelegate(NotificationManager notificationManager) {
        // The delegate is named by a fixed package string rather than by the caller.
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setPersons(ShortcutInfo.Builder builder, Person[] persons) {
        builder.setPersons(persons);
    }
}
