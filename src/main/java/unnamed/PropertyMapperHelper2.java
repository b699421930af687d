package unnamed;

import android.app.NotificationManager;
import android.content.LocusId;
import android.content.pm.ShortcutInfo;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

/**
 * Thin wrappers over platform calls. Each map method registers a named property with the inspector
 * and returns the id used to read it later.
 */
public final class PropertyMapperHelper2 {
    /**
     * Uses the framework attribute id. The overloads taking attributeId let the caller supply its
     * own attribute.
     */
    public static int mapBaselineAligned(PropertyMapper PropertyMapper) {
        return PropertyMapper.mapBoolean("baselineAligned", android.R.attr.baselineAligned);
    }

    public static int mapButtonTint(PropertyMapper PropertyMapper, int attributeId) {
        return PropertyMapper.mapObject("buttonTint", attributeId);
    }

    public static void clearNotificationDelegate(NotificationManager NotificationManager) {
        // Passing null removes any delegate set earlier.
        NotificationManager.setNotificationDelegate(null);
    }

    public static void setLocusId(ShortcutInfo.Builder Builder, LocusId LocusId) {
        Builder.setLocusId(LocusId);
    }

    /**
     * These platform classes exist only on newer API levels, so callers must reach this class only
     * where they are available.
     */
    public static void setTappableElementInsets(WindowInsets.Builder Builder, Insets Insets) {
        Builder.setTappableElementInsets(Insets);
    }

    public static int mapGravity(PropertyMapper PropertyMapper) {
        return PropertyMapper.mapGravity("gravity", android.R.attr.gravity);
    }

    public static int mapIconifiedByDefault(PropertyMapper PropertyMapper, int attributeId) {
        return PropertyMapper.mapBoolean("iconifiedByDefault", attributeId);
    }

    public static int mapThumb(PropertyMapper PropertyMapper) {
        return PropertyMapper.mapObject("thumb", android.R.attr.thumb);
    }

    public static int mapThumbTint(PropertyMapper PropertyMapper, int attributeId) {
        return PropertyMapper.mapObject("thumbTint", attributeId);
    }

    public static int mapTitleMarginTop(PropertyMapper PropertyMapper, int attributeId) {
        return PropertyMapper.mapInt("titleMarginTop", attributeId);
    }

    public static int mapContentInsetStartWithNavigation(PropertyMapper PropertyMapper, int attributeId) {
        return PropertyMapper.mapInt("contentInsetStartWithNavigation", attributeId);
    }

    public static int mapNavigationIcon(PropertyMapper PropertyMapper, int attributeId) {
        return PropertyMapper.mapObject("navigationIcon", attributeId);
    }
}
