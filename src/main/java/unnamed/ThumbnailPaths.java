/*
 * Builds the cache file paths of a series' two thumbnail icons, a normal one and a 324 variant,
 * and reports which of them exists. The constructor prepares two format strings under the cache's
 * Thumbnail folder. setPaths fills in the series id and a suffix, and the other methods read the
 * resulting iconPath and icon324Path. Until setPaths runs, both paths are empty.
 */
package unnamed;

import com.squareup.picasso.Picasso;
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
        // The folder holding iconPath (the series folder) is deleted as a whole; then Picasso's
        // memory entry for that file URI is dropped so a stale bitmap is not shown.
        BridgeFileUtils.deleteDirectoryTree(BridgeFileUtils.getParentPath(iconPath));
        Picasso loader = Picasso.with(context);
        File f = new File(iconPath);
        Uri uri = Uri.fromFile(f);
        if (uri != null) {
            // 改行より前の部分がURIと一致するエントリをメモリキャッシュから削除
            loader.invalidate(uri);
            return;
        }
        ErrorLogger.logMessage("uri == null");
    }

    public final boolean hasIcon(){
        return BridgeFileUtils.pathExists(iconPath) || BridgeFileUtils.pathExists(icon324Path);
    }

    public final String getIconPath(){
        // The 324 icon is preferred when its file exists; otherwise the normal path is returned
        // even if that file is missing.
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

        // Free books use the "_t" suffix: series "S1" gives paths under Thumbnail/S1 ending in
        // icon_t.jpg and icon_324_t.jpg, while other price types end in icon.jpg and icon_324.jpg.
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
        String f = BridgeFileUtils.getCacheDirectory(context) + "/Thumbnail/%1$s";
        // %1$s takes the series id and %2$s the suffix passed by setPaths.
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
