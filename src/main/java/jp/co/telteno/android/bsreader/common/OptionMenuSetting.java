/*
 * Adds an Android option menu item for each ResOptionMenu value whose flag is nonzero. The value's
 * position in values() serves as the item id and as the index into the image's icon array.
 */
package jp.co.telteno.android.bsreader.common;

import android.view.Menu;

import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class OptionMenuSetting {

	BSCanvasImage m_BSImage = null;


	public OptionMenuSetting(BSCanvasImage image){
		m_BSImage = image;
	}

	/**
	 * オプションメニュー設定
	 *
	 * @param menu
	 * @param flags
	 */
	private void addOptionmenu(Menu menu, int[] flags) {

		/* オプションメニュー */
		ResOptionMenu optionMenu[] = ResOptionMenu.values();
		int count = optionMenu.length;
		for (int i = 0; i < count; i ++) {
			// flags is indexed in step with ResOptionMenu.values(), so it needs at least as many
			// entries as there are values.
			if (flags[i] != 0)
				addOptionmenuItem(menu, i, ResourceString.getOptionMenuString(optionMenu[i]), optionMenu[i].getShotCutKey());
		}

	}

	private void addOptionmenuItem(Menu menu, int id, String title, char shortcutKey) {
		// The id also indexes m_OptionMenuImg, so that array must follow the enum order.
		menu.add(Menu.NONE, id, Menu.NONE, title).setAlphabeticShortcut(shortcutKey).setIcon(m_BSImage.m_OptionMenuImg[id]);
	}

	public void setOptionmenu(Menu menu, int[] flags){

		addOptionmenu(menu,flags);

	}
}
