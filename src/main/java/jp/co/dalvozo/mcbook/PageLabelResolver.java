/*
 * Builds a page label for nodePos by choosing a page-start node position and asking the reader for
 * text at that position, passing a limit of 100.
 */
package jp.co.dalvozo.mcbook;

import unnamed.FontSettings;
import unnamed.PageIndex;

public final class PageLabelResolver {

	public static String pageLabel(
			MeclSession reader, FontSettings fontSettings, PageIndex pageIndex, int nodePos, boolean disp1stRuby) {
		int pageStartNodePos = -1;
		// At least two font entries are needed; otherwise pageStartNodePos stays -1.
		if (fontSettings != null && fontSettings.entries != null && fontSettings.entries.length > 1) {
			FontSettings.Entry fontSettings1st = fontSettings.entries[0];
			FontSettings.Entry fontSettings2nd = fontSettings.entries[1];
			if (nodePos < fontSettings2nd.startNodePos) {
				// 2番目のエントリより前なら先頭エントリの開始位置を使う
				pageStartNodePos = fontSettings1st.pageStartNodePos;
			} else {
				if (pageIndex != null) {
					PageIndex.PageRequest pageReq = null;
					for (PageIndex.PageRequest elem : pageIndex.requests.values()) {
						// Ranges are half-open and the first match in iteration order wins:
						// nodePos 150 in a request spanning 100 to 200 gives pageStartNodePos 200.
						if (nodePos >= elem.startNodePos && nodePos < elem.endNodePos) {
							pageReq = elem;
							break;
						}
					}
					if (pageReq != null) {
						pageStartNodePos = pageReq.endNodePos;
					}
				}
			}
		}
		// Receives -1 when no font entry or page request applied.
		return reader.getTextByPosition(nodePos, pageStartNodePos, 100, disp1stRuby);
	}
}
