package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

// ---------------------------------------------------------------------------
// ThumbnailPaths : サムネイル保存パス
// ---------------------------------------------------------------------------
public final class ThumbnailPaths {

    public final Context context;
    public final String iconFormat;
    public final String icon324Format;
    public String iconPath;
    public String icon324Path;

    // ---------------------------------------------------------------------------
    // clearCache : アイコンキャッシュのクリア
    // ---------------------------------------------------------------------------
    public final void clearCache() {
        // Deletes the series' whole thumbnail directory, the parent of iconPath, which also holds
        // the 324 image.
        BridgeFileUtils.deleteDirectoryTree(BridgeFileUtils.getParentPath(iconPath));
        ImageLoader loader = ImageLoader.getInstance(context);
        File f = new File(iconPath);
        Uri uri = Uri.fromFile(f);
        if (uri != null) {
            MemoryCache memoryCache = loader.memoryCache;
            String uriString = uri.toString();
            LruBitmapCache cache = (LruBitmapCache) memoryCache;
            synchronized (cache) {
                // 改行より前の部分がURIと一致するエントリをメモリキャッシュから削除
                int length = uriString.length();
                Iterator<Map.Entry<String, Bitmap>> iterator = cache.map.entrySet().iterator();
                boolean removed = false;
                while (iterator.hasNext()) {
                    Map.Entry<String, Bitmap> entry = iterator.next();
                    String key = entry.getKey();
                    Bitmap value = entry.getValue();
                    int separatorIndex = key.indexOf('\n');
                    // Comparing the length first skips the substring for keys that cannot match.
                    if (separatorIndex == length && key.substring(0, separatorIndex).equals(uriString)) {
                        iterator.remove();
                        // The running size drops by each removed bitmap; trimToSize runs only when
                        // something was removed.
                        cache.size -= BitmapUtils.getByteCount(value);
                        removed = true;
                    }
                }
                if (removed) {
                    cache.trimToSize(cache.maxSize);
                }
            }
            return;
        }
        ErrorLogger.logMessage("uri == null");
    }

    public final boolean hasIcon(){
        return BridgeFileUtils.pathExists(iconPath) || BridgeFileUtils.pathExists(icon324Path);
    }

    public final String getIconPath(){
        // Prefers the 324 image when its file exists; otherwise returns iconPath even if that file
        // is missing.
        if(BridgeFileUtils.pathExists(icon324Path)) return icon324Path;
        return iconPath;
    }

    // ---------------------------------------------------------------------------
    // setPaths : ダウンロード先の変更
    // ---------------------------------------------------------------------------
    public final void setPaths(String seriesId, PriceType type) {

        // パスリセット
        iconPath = "";
        icon324Path = "";

        // Free books take the "_t" suffix: series "123" gives .../Thumbnail/123/icon_t.jpg and
        // icon_324_t.jpg; other books get icon.jpg and icon_324.jpg.
        if (type == PriceType.FREE) {

            // 無料書籍の場合
            iconPath = String.format(iconFormat, seriesId, "_t");
            icon324Path = String.format(icon324Format, seriesId, "_t");
        } else {

            // 無料書籍以外の場合
            iconPath = String.format(iconFormat, seriesId, "");
            icon324Path = String.format(icon324Format, seriesId, "");
        }
    }

    public ThumbnailPaths(Context context) {
        this.context = context;
        // %1$s becomes the series directory and %2$s the free-book suffix in the file name.
        String f = BridgeFileUtils.getCacheDirectory(context) + "/Thumbnail/%1$s";
        iconFormat    = StringUtils.withTrailingSlash(f).concat("icon%2$s.jpg");
        icon324Format = StringUtils.withTrailingSlash(f).concat("icon_324%2$s.jpg");
        iconPath = "";
        icon324Path = "";
    }

    public ThumbnailPaths(final Context context, String seriesId, PriceType type) {
        this(context);
        setPaths(seriesId, type);
    }
}
