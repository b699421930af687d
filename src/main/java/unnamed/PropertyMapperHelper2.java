package unnamed;

import android.app.NotificationManager;
import android.content.LocusId;
import android.content.pm.ShortcutInfo;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

/**
 * Static one-call wrappers around platform APIs. They register view properties with a layout
 * inspector's PropertyMapper, clear a notification delegate, and set a shortcut's locus id and
 * tappable-element insets.
 */
public final class PropertyMapperHelper2 {
    /**
     * Uses the platform attribute id directly, while most other mappers here take the attribute id
     * from the caller.
     */
    public static int mapBaselineAligned(PropertyMapper propertyMapper) {
        return propertyMapper.mapBoolean("baselineAligned", android.R.attr.baselineAligned);
    }

    public static int mapButtonTint(PropertyMapper propertyMapper, int attributeId) {
        // Each map call returns the integer id that the inspector later uses to read that
        // property's value.
        return propertyMapper.mapObject("buttonTint", attributeId);
    }

    public static void clearNotificationDelegate(NotificationManager notificationManager) {
        // Passing null removes any delegate previously allowed to post notifications for this app.
        notificationManager.setNotificationDelegate(null);
    }

    public static void setLocusId(ShortcutInfo.Builder builder, LocusId locusId) {
        builder.setLocusId(locusId);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static int mapGravity(PropertyMapper propertyMapper) {
        // Gravity gets its own mapping kind, so the inspector can show it as gravity rather than
        // as a raw int.
        return propertyMapper.mapGravity("gravity", android.R.attr.gravity);
    }

    public static int mapIconifiedByDefault(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapBoolean("iconifiedByDefault", attributeId);
    }

    public static int mapThumb(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("thumb", android.R.attr.thumb);
    }

    public static int mapThumbTint(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("thumbTint", attributeId);
    }

    public static int mapTitleMarginTop(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("titleMarginTop", attributeId);
    }

    public static int mapContentInsetStartWithNavigation(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("contentInsetStartWithNavigation", attributeId);
    }

    public static int mapNavigationIcon(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("navigationIcon", attributeId);
    }
}
