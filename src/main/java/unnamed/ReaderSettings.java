/*
 * Holds the image viewer's display settings in one shared instance and writes them as a Properties
 * XML file. KEYS names each public int field that is stored, and reset and save reach those fields
 * by reflection, so every key must match its field exactly. load resets the fields, sets filePath
 * under the app's files directory and saves. save does nothing until load has set that path.
 * readInt and readSelect read values back from the entry elements of such a file.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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

    /**
     * Each name must be a public int field of this class, because getField finds only public
     * fields. A name without a matching field makes reset throw and stops save before the file is
     * written.
     */
    private static final String[] KEYS = {
            "orientation", "screenRotation", "readingDirection", "scrollMode", "zoomMode", "layoutMode",
            "imageQuality", "scaleMaintain", "spreadDisplay", "statusBarDisplay", "railBarProgress",
            "brightness", "tapAreaPosition", "slidePageTurning", "verticalPageTurning",
            "volumeKeyPageTurning", "anywhereMoveToNextPage", "portraitDisplayMode", "portraitLayout", "pageTurnMode"};

    /** 設定を初期状態に戻し、設定ファイルに書く (設定画面の「初期化」)。 */
    public void load(Context context) {
        reset();
        filePath = new File(new File(context.getFilesDir(), "LibraryEbook"), "ImageViewerSetting.xml").getPath();
        save();
    }

    /** 設定を初期状態に戻す (ファイルには書かない)。 */
    public void reset() {
        // A fresh instance carries the field initializers, so each field is copied from it. For
        // example, brightness 40 goes back to 100 and orientation goes back to 3.
        ReaderSettings defaults = new ReaderSettings();
        try {
            for (String key : KEYS) {
                Field field = ReaderSettings.class.getField(key);
                field.setInt(this, field.getInt(defaults));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** save が書いた設定ファイルの根要素から key の値を読む。無いか数値でなければ defaultValue。 */
    public static int readInt(Element root, String key, int defaultValue) {
        // storeToXML writes each property as an entry element whose key attribute holds the name.
        // The first entry with a matching key is used.
        NodeList entries = root.getElementsByTagName("entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            if (key.equals(entry.getAttribute("key"))) {
                try {
                    // The text is trimmed first, so " 2 " reads as 2, while "abc" gives
                    // defaultValue.
                    return Integer.parseInt(entry.getTextContent().trim());
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /** 選択値 (1 か 2) を読む。それ以外の値は defaultValue。 */
    public static int readSelect(Element root, String key, int defaultValue) {
        int value = readInt(root, key, defaultValue);
        // For example, a stored 0 or 3 returns defaultValue.
        return value == 1 || value == 2 ? value : defaultValue;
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
            // The LibraryEbook folder may not exist yet. The stream replaces any earlier file.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                properties.storeToXML(out, null);
            }
        } catch (ReflectiveOperationException | IOException ignored) {
        }
    }
}
