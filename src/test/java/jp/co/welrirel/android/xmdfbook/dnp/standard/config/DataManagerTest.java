/*
 * Seeds two colour entries whose 15-character names share their first 11 characters, stores them
 * as version-1 settings, runs convertSetting and reads everything back.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The settings upgrade the viewer's settings screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataManagerTest {

	@Test
	public void upgradeFromVersionOneShortensLongColourNamesAndMovesTheSelection() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<ColorDataParcelable> colours = DataManager.readColorData(context);
		colours.add(new ColorDataParcelable(false, "Evening reading", 0xFF000000, 0xFFFFFFFF, 0, 0, 0, 0, 0));
		colours.add(new ColorDataParcelable(false, "Evening readers", 0xFF000000, 0xFFEEEEEE, 0, 0, 0, 0, 0));
		// The entries are saved with selected position 1, and the version is set to 1 so
		// convertSetting upgrades from that version.
		DataManager.saveColorData(context, colours, 1);
		DataManager.writeSettingVer(context, 1);

		DataManager.convertSetting(context);

		ArrayList<ColorDataParcelable> converted = DataManager.readColorData(context);
		assertEquals(colours.size(), converted.size());
		// Both names cut to 11 characters give "Evening rea", so the two entries are told apart by
		// the suffixes _01 and _02, in list order.
		assertEquals("Evening rea_01", converted.get(colours.size() - 2).name);
		assertEquals("Evening rea_02", converted.get(colours.size() - 1).name);
		// The second entry keeps its own background, so the entries are renamed in place rather
		// than reordered.
		assertEquals(0xFFEEEEEE, converted.get(colours.size() - 1).background_color);
		// The selection saved as 1 is expected to read back as 2.
		assertEquals(2, DataManager.readColorDataSelectedPosition(context));
		assertEquals(2, DataManager.readSettingVer(context));
	}
}
