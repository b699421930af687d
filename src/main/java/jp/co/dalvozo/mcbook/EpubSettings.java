package jp.co.dalvozo.mcbook;

/**
 * The settings BookCacheTask hands the EPUB converter on every conversion. None is set in this
 * app, so each stays null: the converter keeps the book's own.
 */
public final class EpubSettings {
    public static Integer inputSetting = null;
    public static Integer outputSetting = null;

    private EpubSettings() {
    }
}
