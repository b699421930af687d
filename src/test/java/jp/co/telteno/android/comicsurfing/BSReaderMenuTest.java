/*
 * Runs the koma book in BSReader and works its menus. The first test opens the info menu, toggles
 * the stored vibration setting, opens About and Help from BSMenuTop, and returns 11 to the reader,
 * which goes on reading. The second opens the main menu with a tap at the top of the page and
 * checks that back, or a tap in its centre, hides the menu and its header bar. Robolectric does
 * not start activities from intents, so each next screen is built from the intent the previous one
 * started.
 */
package jp.co.telteno.android.comicsurfing;

import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.launch;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.pump;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.settle;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.tap;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.viewing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.telteno.android.comicsurfing.menu.MenuAbout;
import jp.co.telteno.android.comicsurfing.menu.MenuHelp;
import jp.co.telteno.android.comicsurfing.phase2.BSMenuTop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BSReaderMenuTest {

    private ActivityController<BSReader> reader;

    @After
    public void leave() throws Exception {
        BSReaderTestSupport.close(reader);
    }

    @Test
    public void settingsAboutAndHelp() throws Exception {
        reader = launch("koma");
        BSReader viewer = reader.get();
        BSCanvas canvas = BSReader.getCanvas(viewer);
        assertTrue(pump(canvas, () -> canvas.m_koma != null && viewing(canvas, 3)));

        // A RoboMenuItem with the menu's item id calls the reader's handler as if the user picked
        // it.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.menu.v_c_bsr_option_menu_info));
        // The start may happen on a later pass of the canvas, so the test pumps until a started
        // intent is waiting.
        assertTrue(pump(canvas, () -> shadowOf(viewer).peekNextStartedActivity() != null));
        Intent request = shadowOf(viewer).getNextStartedActivity();
        assertEquals(BSMenuTop.class.getName(), request.getComponent().getClassName());
        // The menu is built from the captured request itself, so it sees the same extras the
        // reader sent.
        ActivityController<BSMenuTop> top = Robolectric.buildActivity(BSMenuTop.class, request).setup();
        BSMenuTop menu = top.get();

        // settings: vibration toggles and is stored
        boolean vibration = PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("vibration_setting", false);
        menu.findViewById(R.id.vibration_setting_main).performClick();
        assertNotEquals(vibration, PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("vibration_setting", false));

        // About shows the book's title, author and publisher
        menu.findViewById(R.id.bsr_about_main).performClick();
        // About is built from the intent the menu started, and it must show the book's metadata.
        MenuAbout about = Robolectric.buildActivity(MenuAbout.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("Test Book", ((TextView) about.findViewById(R.id.about_contents_title)).getText().toString());
        // Only the end of the text is checked, so any label placed before the author's name is
        // allowed.
        assertTrue(((TextView) about.findViewById(R.id.about_author)).getText().toString().endsWith("Author"));
        // The menu is resumed again after About was started from it, before its next button is
        // clicked.
        top.resume();

        // Help shows the reader's help pages
        menu.findViewById(R.id.bsr_help_main).performClick();
        MenuHelp help = Robolectric.buildActivity(MenuHelp.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        WebView page = help.findViewById(R.id.help_view);
        // The help view must have loaded the reader's bundled help index from the app's assets.
        assertEquals("file:///android_asset/BSReader/index.html", shadowOf(page).getLastLoadedUrl());

        // back from the menu returns 11 to the reader, which goes on reading
        menu.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(menu.isFinishing());
        // 11 is the result code the menu sets when closed with back.
        assertEquals(11, shadowOf(menu).getResultCode());
        // Delivers the menu's result to the reader as the system would; the pause and resume that
        // follow stand for the reader coming back to the front.
        shadowOf(viewer).receiveResult(request, 11, shadowOf(menu).getResultIntent());
        reader.pause().resume();
        // The canvas must be showing page 3 again, with its option-menu code at -1.
        assertTrue(pump(canvas, () -> viewing(canvas, 3) && canvas.getActionOptionMenuCode() == -1));
    }

    @Test
    public void theMainMenuClosesToThePageAlone() throws Exception {
        reader = launch("koma");
        BSReader viewer = reader.get();
        BSCanvas canvas = BSReader.getCanvas(viewer);
        assertTrue(pump(canvas, () -> canvas.m_koma != null && viewing(canvas, 3)));

        // a tap at the top opens the menu: its bar (本棚, title, page count, comment, bookmark) over the page
        tap(canvas, 160, 400);
        tap(canvas, 160, 50);
        // The menu's visibility may change on a later pass of the canvas, so the test pumps until
        // the reader reports it.
        assertTrue(pump(canvas, viewer::isMainMenuVisible));
        View header = canvas.m_mainMenu.getmToolBarLayout().findViewById(R.id.v_main_menu_header);
        assertTrue(header.isShown());

        // back closes it, bar and all
        viewer.getOnBackPressedDispatcher().onBackPressed();
        // The canvas is given time to run before the closed state is checked.
        settle(canvas, 400);
        assertFalse(viewer.isMainMenuVisible());
        // The header must be hidden along with the menu, not left standing over the page.
        assertFalse(header.isShown());

        // opened again, a tap in its middle closes it the same way
        tap(canvas, 160, 50);
        assertTrue(pump(canvas, () -> viewer.isMainMenuVisible() && header.isShown()));
        // Clicking the centre view directly stands for a tap in the middle of the open menu.
        canvas.m_mainMenu.getMainMenuLayout().findViewById(R.id.v_main_menu_center).performClick();
        assertFalse(header.isShown());
    }
}
