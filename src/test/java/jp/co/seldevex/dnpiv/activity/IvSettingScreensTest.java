/*
 * Drives the image viewer's settings screen with the extras the viewer passes to it. It covers the
 * version and download lines, the content-information and help screens the settings screen starts,
 * and the reset to defaults. Started screens are built from the intents Robolectric recorded. The
 * reset is checked both in the ReaderSettings singleton and in the settings file written under the
 * app's files folder.
 */
package jp.co.seldevex.dnpiv.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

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
        // contentDownloaded true selects the downloaded text on the settings screen; the other
        // extras reach the content-information screen.
        return new Intent().putExtra("contentTitle", "Kokoro").putExtra("contentAuthor", "Soseki")
                .putExtra("contentPublisher", "Iwanami").putExtra("contentDownloaded", true);
    }

    @Test
    public void settingsShowVersionsAndOpenContentInfoAndHelp() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, viewerExtras()).setup().get();

        // app version with the engine's version in brackets
        TextView version = setting.findViewById(R.id.v_dnpiv_setting_version_text);
        // The app's version name, followed by the engine's version in brackets.
        assertEquals(BuildConfig.VERSION_NAME + " (standin-1)", version.getText().toString());
        TextView download = setting.findViewById(R.id.v_dnpiv_download_info_text);
        assertEquals(setting.getString(R.string.v_dnpiv_downloaded), download.getText().toString());

        // content information, with the extras the viewer passed on
        setting.onClickButton(setting.findViewById(R.id.v_dnpiv_content_info));
        Intent infoIntent = shadowOf(setting).getNextStartedActivity();
        assertEquals(ContentInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        // The content-information screen is built from the recorded intent, to check the extras
        // passed on to it.
        ContentInfoActivity info = Robolectric.buildActivity(ContentInfoActivity.class, infoIntent).setup().get();
        assertEquals("Kokoro", ((TextView) info.findViewById(R.id.v_dnpiv_content_info_title)).getText().toString());
        // The author line is the author label followed directly by the name.
        assertEquals(info.getString(R.string.v_dnpiv_label_author) + "Soseki",
                ((TextView) info.findViewById(R.id.v_dnpiv_content_info_author)).getText().toString());

        // help opens the help page the viewer was started with
        AppInfo.INSTANCE.helpUrl = "https://help.example/iv/index.html";
        // The help URL was set in AppInfo after the settings screen opened, so the screen reads it
        // no earlier than this click.
        setting.onClickButton(setting.findViewById(R.id.v_dnpiv_help));
        Intent helpIntent = shadowOf(setting).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();
        WebView web = help.findViewById(R.id.v_dnpiv_help_web_view);
        assertEquals("https://help.example/iv/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void resetPutsTheSettingsBackAndKeepsThemInTheSettingsFile() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, viewerExtras()).setup().get();
        // Values that differ from the defaults, so the reset's effect can be seen.
        ReaderSettings.INSTANCE.brightness = 40;
        ReaderSettings.INSTANCE.spreadDisplay = 2;

        // "no" keeps the settings
        setting.onClickButton(setting.findViewById(R.id.v_dnpiv_setting_default));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dialog's posted click handling before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ReaderSettings.INSTANCE.brightness);

        // "yes" puts them back to the initial values and writes ImageViewerSetting.xml
        setting.onClickButton(setting.findViewById(R.id.v_dnpiv_setting_default));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes restores the initial values: brightness 100 and spread display 1.
        assertEquals(100, ReaderSettings.INSTANCE.brightness);
        assertEquals(1, ReaderSettings.INSTANCE.spreadDisplay);
        File file = new File(setting.getFilesDir(), "LibraryEbook/ImageViewerSetting.xml");
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            // The file is in the XML properties format that Properties.loadFromXML reads.
            saved.loadFromXML(in);
        }
        // Values are stored as strings.
        assertEquals("100", saved.getProperty("brightness"));

        // a change made afterwards is written when the screen is left
        ReaderSettings.INSTANCE.brightness = 70;
        // onPause is where the screen writes the file, so calling it writes brightness 70.
        setting.onPause();
        // Loading into the same Properties object replaces the values read before.
        try (FileInputStream in = new FileInputStream(file)) {
            saved.loadFromXML(in);
        }
        assertEquals("70", saved.getProperty("brightness"));
    }
}
