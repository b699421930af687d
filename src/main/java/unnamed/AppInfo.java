package unnamed;

import jp.co.seldevex.eps.ebook_app.android.BuildConfig;

/**
 * What the viewer screens show about the app: its version and the help page that the viewer was
 * started with (extra "helpUrl").
 */
public final class AppInfo {
    public static final AppInfo INSTANCE = new AppInfo();

    public String helpUrl = "";

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public String getHelpUrl() {
        return helpUrl;
    }
}
