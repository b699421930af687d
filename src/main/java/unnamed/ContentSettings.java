package unnamed;

/**
 * The MCBook viewer's common settings (a row of common_settings), as the settings screens edit
 * them.
 */
public final class ContentSettings {
    public int initialFontSize = 100;
    public boolean showTocTitle = true;
    public int brightness = 128;
    public boolean sensor;
    public int orientation;
    public boolean volumeKeyControl;
    public boolean autoRotation = true;
    public int indexSortOrder;
    public boolean showNodo = true;
    public boolean showStatusBar;
    /** Whether the first-launch guide is still to be shown. */
    public boolean instructionHonto = true;
    public boolean moveForwardByTap;
    public int[] verticalTapArea;
    public int[] horizontalTapArea;

    // Screen state of the running viewer, not stored.
    public boolean immersiveUi;
    public int statusBarHeight;
    public int actionBarHeight;
    public boolean hasCutout;
    public boolean snapshotMode;
    public int markerColor;
    public int webSearchEngine;
}
