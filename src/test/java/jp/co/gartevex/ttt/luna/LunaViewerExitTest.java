/*
 * Opens the viewer through LunaViewerRule and checks what happens when it ends. Pressing back
 * after turning a page finishes with result code 0x10000, and reopening shows the same page. A
 * copied book whose <t-time tag is altered makes the reopened viewer finish at once with 65538. A
 * shop id other than the book's brings up the deny dialog, and confirming it finishes the viewer,
 * also when the window gets focus back afterwards.
 */
package jp.co.gartevex.ttt.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.seldevex.eps.ebook_app.android.R;

/** Job 5: leaving the viewer saves the reading position and hands the result code back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LunaViewerExitTest {

	@Test
	public void backSavesPositionAndReturnsResult() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		LunaViewer v = rule.open();
		// One right key turns to page 1, the position the reopened viewer must come back to.
		LunaViewerPagingTest.key(v, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, DataStore.getCurrentPage());
		v.getOnBackPressedDispatcher().onBackPressed();
		// Runs the posted work that back press starts, so the finishing state and result code are
		// set before they are read.
		LunaViewerRule.idle();
		assertTrue(v.isFinishing());
		assertEquals(0x10000, shadowOf(v).getResultCode());

		// the next start opens on the page that was read last
		LunaViewer again = rule.reopen();
		assertEquals(1, DataStore.getCurrentPage());
		again.getOnBackPressedDispatcher().onBackPressed();
	}

	@Test
	public void textThatIsNotTTimeEndsWithItsCode() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		rule.open().getOnBackPressedDispatcher().onBackPressed();
		File book = new File(rule.dir, "sample.book");
		byte[] data = Files.readAllBytes(book.toPath());
		// ISO-8859-1 maps each byte to exactly one character, so indexOf gives a byte position
		// usable for seek.
		int at = new String(data, Charset.forName("ISO-8859-1")).indexOf("<t-time");
		try (RandomAccessFile f = new RandomAccessFile(book, "rw")) {
			// at + 1 is the t after the <, so the tag becomes <x-time and the text no longer
			// carries it.
			f.seek(at + 1);
			f.write('x');
		}
		LunaViewer v = rule.reopen();
		assertTrue(v.isFinishing());
		// A different code from the 0x10000 of a normal back press.
		assertEquals(65538, shadowOf(v).getResultCode());
	}

	@Test
	public void aBookOfAnotherShopIsRefused() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		rule.open().getOnBackPressedDispatcher().onBackPressed();
		// Reopened with S002, which the book's shop check refuses, so the viewer shows the deny
		// dialog instead of the page.
		LunaViewer v = rule.reopen("S002");
		AlertDialog deny = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(deny.isShowing());
		assertEquals(v.getString(R.string.vj_dialog_message_denybook), shadowOf(deny).getMessage().toString());
		// Only after the dialog's positive button is clicked and posted work runs is the viewer
		// finishing.
		deny.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LunaViewerRule.idle();
		assertTrue(v.isFinishing());
	}

	@Test
	public void theWindowTakesTheFocusBackWhenTheDenyDialogCloses() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		rule.open().getOnBackPressedDispatcher().onBackPressed();
		LunaViewer v = rule.reopen("S002");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The focus event comes after the dialog is closed and must not keep the viewer from
		// finishing.
		rule.controller.windowFocusChanged(true);
		LunaViewerRule.idle();
		assertTrue(v.isFinishing());
	}
}
