/*
 * Holds one parsed CSS @font-face rule: the stylesheet path, font-family, weight, style and a list
 * of FontSrc entries. Each FontSrc entry carries a url, a format or a local name.
 * FontSrc.extractUrl takes the argument out of a function call such as url(...) in a src value and
 * drops any quotes around it. Both toString methods only build debug text.
 */
package jp.co.dalvozo.epub;

import java.util.List;

/**
 * css font-face 字体
 */
public final class CssFontFace {
	/** css 字体文件路径 */
	public String cssPath = null;

	/** font-family（字体家族） */
	public String fontFamily = null;

	/** src 数据列表 */
	public List<FontSrc> srcList = null;

	/** 字体粗细（默认400） */
	public int fontWeight = 400;

	/** 字体样式 */
	public int fontStyle = 0;

	/**
	 * 返回字体样式信息文字列
	 * @return 字体样式信息文字列
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CSSFontFace [cssPath=").append(cssPath);
		sb.append(", fontFamily=").append(fontFamily);
		sb.append(", srcList=").append(srcList);
		sb.append(", fontWeight=").append(fontWeight);
		sb.append(", fontStyle=").append(fontStyle);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * src 数据
	 */
	public static final class FontSrc {
		/**
		 * 资源地址信息
		 */
		public String url = null;

		/**
		 * 格式
		 */
		public String format = null;

		/**
		 * 装置字体名
		 */
		public String local = null;

		/**
		 * 从文字列中把URL文字列作为子文字列提取获得
		 * @param str 文字列
		 * @param prefix URL文字列前的所必项目
		 * @return url文字列
		 */
		public static String extractUrl(String str, String prefix) {
			// Returns null when the prefix, the '(' after it or the ')' after that is missing.
			// Example: str url("a.woff") format("woff") with prefix "url" gives tmp = "a.woff"
			// with its quotes.
			int baseIdx = str.indexOf(prefix);
			if (baseIdx < 0) {
				return null;
			}

			int start = str.indexOf("(", baseIdx + prefix.length());
			if (start < 0) {
				return null;
			}

			start = start + 1;
			int end = str.indexOf(")", start);
			if (end < 0) {
				return null;
			}

			String tmp = str.substring(start, end);

			// Splitting "a.woff" (with its quotes) on the double quote gives ["", "a.woff"], so
			// index 1 is the quoted text. Any text before the first quote is dropped.
			String[] a = tmp.split("\"");
			if (a.length > 1) {
				return a[1];
			}

			a = tmp.split("'");
			if (a.length > 1) {
				return a[1];
			}
			// For an unquoted argument all spaces are removed, so url( a b.ttf ) yields "ab.ttf".
			return tmp.replace(" ", "");
		}

		/**
		 * 返回资源文字列
		 * @return 资源文字列
		 */
		@Override
		public final String toString() {
			StringBuilder result = new StringBuilder();
			result.append("Src [url=").append(url);
			result.append(", format=").append(format);
			result.append(", local=").append(local);
			result.append("]");
			return result.toString();
		}
	}

}
