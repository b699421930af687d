package unnamed;

/**
 * The MCBook viewer's common settings (a row of common_settings), as the settings screens edit
 * them.
 */
public final class ContentSettings {
    public int initialFontSize = 100;
    public boolean showTocTitle = true;
}
