/*
 * Builds a fixed default AppSettings2 whose expiry is one hour after creation, and ignores the
 * JSON that createConfig receives.
 */
package unnamed;

import org.json.JSONObject;

public final class DefaultConfigProvider implements ConfigProvider {
    @Override
    public final AppSettings2 createConfig(BookViewerHelper helper, JSONObject json) {
        // The json argument is never read, so every call returns fresh defaults with a new expiry
        // time.
        return createDefaultConfig(helper);
    }

    public static AppSettings2 createDefaultConfig(BookViewerHelper helper) {
        AppSettings2.Sizes sizes = new AppSettings2.Sizes(8);
        AppSettings2.Toggles toggles = new AppSettings2.Toggles(true, false, false);
        // expires one hour from now
        long expiresAt = System.currentTimeMillis() + 3600000L;
        return new AppSettings2(expiresAt, sizes, toggles, 10.0d, 1.2d, 60);
    }
}
