package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * The IV viewer's display settings, kept in {@code <appDir>/LibraryEbook/ImageViewerSetting.xml}.
 * Switches hold 2 for on and 1 for off. load puts every setting back to its initial value and
 * writes the file; save writes every setting back.
 */
public final class ReaderSettings {
    public static final ReaderSettings INSTANCE = new ReaderSettings();

    /** 設定ファイルのパス。load で決まる。 */
    public String filePath = null;

    public int orientation = 3;
    public int screenRotation = 1;
    public int readingDirection = 1;
    public int scrollMode = 1;
    public int zoomMode = 1;
    public int layoutMode = 1;
    public int imageQuality = 1;
    public int scaleMaintain = 1;
    public int spreadDisplay = 1;
    public int statusBarDisplay = 1;
    public int railBarProgress = 0;
    public int brightness = 100;
    public int tapAreaPosition = 0;
    public int slidePageTurning = 2;
    public int verticalPageTurning = 1;
    public int volumeKeyPageTurning = 1;
    public int anywhereMoveToNextPage = 1;
    public int portraitDisplayMode = 1;
    public int portraitLayout = 1;
    public int pageTurnMode = 1;

    private static final String[] KEYS = {
            "orientation", "screenRotation", "readingDirection", "scrollMode", "zoomMode", "layoutMode",
            "imageQuality", "scaleMaintain", "spreadDisplay", "statusBarDisplay", "railBarProgress",
            "brightness", "tapAreaPosition", "slidePageTurning", "verticalPageTurning",
            "volumeKeyPageTurning", "anywhereMoveToNextPage", "portraitDisplayMode", "portraitLayout", "pageTurnMode"};

    /** 設定を初期状態に戻し、設定ファイルに書く (設定画面の「初期化」)。 */
    public void load(Context context) {
        ReaderSettings defaults = new ReaderSettings();
        try {
            for (String key : KEYS) {
                Field field = ReaderSettings.class.getField(key);
                field.setInt(this, field.getInt(defaults));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        filePath = new File(new File(context.getFilesDir(), "LibraryEbook"), "ImageViewerSetting.xml").getPath();
        save();
    }

    /** 全設定をファイルに書く。load 前は何もしない。 */
    public void save() {
        if (filePath == null) {
            return;
        }
        Properties properties = new Properties();
        try {
            for (String key : KEYS) {
                properties.setProperty(key, String.valueOf(ReaderSettings.class.getField(key).getInt(this)));
            }
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                properties.storeToXML(out, null);
            }
        } catch (ReflectiveOperationException | IOException ignored) {
        }
    }
}
