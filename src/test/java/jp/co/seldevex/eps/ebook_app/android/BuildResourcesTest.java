/*
 * Checks that the Robolectric runtime resolves both an app string and a style that comes from the
 * AppCompat library. A plain Application is configured, so the app's own Application class is not
 * created for this lookup.
 */
package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources apk that the build's aapt run writes is the one Robolectric loads, library resources included. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {
    @Test
    public void appAndLibraryResourcesResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ebook", context.getString(R.string.app_name));
        // getIdentifier returns 0 when no resource has that name, so a nonzero id shows the
        // library style was merged into the app's resources.
        assertNotEquals(0, context.getResources().getIdentifier(
                "Theme.AppCompat.Light.NoActionBar", "style", context.getPackageName()));
    }
}
