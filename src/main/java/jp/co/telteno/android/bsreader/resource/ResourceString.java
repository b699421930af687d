package jp.co.telteno.android.bsreader.resource;

import java.util.Locale;

/**
 * 文字列リソースを管理します。
 *
 */
public class ResourceString {

	/**
	 * 文字列（単体）を取得します。
	 * @param res 文字列定数
	 * @return 文字列
	 */
	public static String getResString(ResString res) {
        // Only an exact ja_JP default (language, country and variant) takes the Japanese path. A
        // plain "ja" default gets English.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return getStringJP(res);
        } else {
            return getStringEN(res);
        }
    }

	/**
	 * 文字列（一覧）を取得します。
	 * @param res 文字列定数（一覧）
	 * @return 文字列（一覧）
	 */
	public static String[] getResStringList(ResString res) {
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return getStringListJP(res);
        } else {
            return getStringListEN(res);
        }
	}

	/**
	 * オプションメニューの文字列を取得します。
	 * @param res メニュー定数
	 * @return 文字列
	 */
	public static String getOptionMenuString(ResOptionMenu res) {
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return getStringJP(res);
        } else {
            return getStringEN(res);
        }
    }

	/**
	 * 文字列を取得します。（日本語版）
	 * @param res リソース定数
	 * @return 文字列
	 */
	private static String getString(ResString res) {
		return res.getString();
	}

	/**
	 * 文字列（単体）を取得します。（英語版）
	 * @param res
	 * @return
	 */
	private static String getStringEN(ResString res) {
		try {
			// valueOf throws IllegalArgumentException when no ResStringEN constant has this name,
			// so an untranslated entry falls back to the ResString text.
			ResStringEN en = ResStringEN.valueOf(res.toString());
			return en.getString();
		} catch (Exception e) {
			return getString(res);
		}
	}

	/**
	 * 文字列（単体）を取得します。（日本語版）
	 * @param res
	 * @return
	 */
	private static String getStringJP(ResString res) {
		return getString(res);
	}

	/**
	 * 文字列一覧を取得します。（日本語版）
	 * @param res リソース定数
	 * @return 文字列一覧
	 */
	private static String[] getStringList(ResString res) {
		return res.getStringList();
	}

	/**
	 * 文字列一覧を取得します。（英語版）
	 * @param res
	 * @return
	 */
	private static String[] getStringListEN(ResString res) {
		try {
			ResStringEN en = ResStringEN.valueOf(res.toString());
			// A constant that exists here but was built with one string returns null, and the
			// fallback is not used.
			return en.getStringList();
		} catch (Exception e) {
			return getStringList(res);
		}
	}

	/**
	 * 文字列一覧を取得します。（日本語版）
	 * @param res
	 * @return
	 */
	private static String[] getStringListJP(ResString res) {
		return getStringList(res);
	}

	/**
	 * 文字列を取得します。（日本語版）
	 * @return
	 */
	private static String getStringJP(ResOptionMenu res) {
		return res.getStringJP();
	}


	/**
	 * 文字列を取得します。（英語版）
	 * @return
	 */
	private static String getStringEN(ResOptionMenu res) {
		return res.getStringEN();
	}

}  // END
