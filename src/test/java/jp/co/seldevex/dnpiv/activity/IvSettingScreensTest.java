package jp.co.seldevex.dnpiv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.seldevex.eps.ebook_app.android.BuildConfig;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.AppInfo;
import unnamed.ReaderSettings;

/** Job 4: the viewer's settings screen, content information and help. */
// the shelf's application class is not in the build yet
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class IvSettingScreensTest {

    private static Intent viewerExtras() {
        return new Intent().putExtra("contentTitle", "Kokoro").putExtra("contentAuthor", "Soseki")
                .putExtra("contentPublisher", "Iwanami").putExtra("contentDownloaded", true);
    }

    @Test
    public void settingsShowVersionsAndOpenContentInfoAndHelp() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, viewerExtras()).setup().get();

        // app version with the engine's version in brackets
        TextView version = setting.findViewById(R.id.v_dnpiv_setting_version_text);
        assertEquals(BuildConfig.VERSION_NAME + " (standin-1)", version.getText().toString());
        TextView download = setting.findViewById(R.id.v_dnpiv_download_info_text);
        assertEquals(setting.getString(R.string.v_dnpiv_downloaded), download.getText().toString());

        // content information, with the extras the viewer passed on
        setting.onClickButton(setting.findViewById(R.id.v_dnpiv_content_info));
        Intent infoIntent = shadowOf(setting).getNextStartedActivity();
        assertEquals(ContentInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        ContentInfoActivity info = Robolectric.buildActivity(ContentInfoActivity.class, infoIntent).setup().get();
        assertEquals("Kokoro", ((TextView) info.findViewById(R.id.v_dnpiv_content_info_title)).getText().toString());
        assertEquals(info.getString(R.string.v_dnpiv_label_author) + "Soseki",
                ((TextView) info.findViewById(R.id.v_dnpiv_content_info_author)).getText().toString());

        // help opens the help page the viewer was started with
        AppInfo.INSTANCE.helpUrl = "https://help.example/iv/index.html";
        setting.onClickButton(setting.findViewById(R.id.v_dnpiv_help));
        Intent helpIntent = shadowOf(setting).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();
        WebView web = help.findViewById(R.id.v_dnpiv_help_web_view);
        assertEquals("https://help.example/iv/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void resetAskedForRestoresTheSavedDefaults() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, viewerExtras()).setup().get();
        ReaderSettings.INSTANCE.load(setting);
        ReaderSettings.INSTANCE.brightness = 40;
        ReaderSettings.INSTANCE.save();
        assertTrue(new File(ReaderSettings.INSTANCE.filePath).exists());

        // the saved file gives the changed value back
        ReaderSettings.INSTANCE.brightness = 0;
        ReaderSettings.INSTANCE.load(setting);
        assertEquals(40, ReaderSettings.INSTANCE.brightness);

        // reset: the confirmation's "yes" reloads the settings
        new File(ReaderSettings.INSTANCE.filePath).delete();
        setting.onClickButton(setting.findViewById(R.id.v_dnpiv_setting_default));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ReaderSettings.INSTANCE.brightness);
    }
}
