/*
 * Picks Japanese or English error text from the default locale, and falls back to the Japanese
 * text when no English constant shares the name.
 */
package jp.co.telteno.android.bsreader.error;

import java.util.Locale;

public class ErrorString {

	private static String getErrorCode(ErrorCode errorCode) {
		return errorCode.getString();
	}

	private static String getErrorCodeEN(ErrorCode errorCode) {
		try {
			return ErrorCodeEN.valueOf(errorCode.toString()).getString();
		} catch(Exception ex) {
			return getErrorCode(errorCode);
		}
	}

	private static String getErrorCodeJP(ErrorCode errorCode) {
		return getErrorCode(errorCode);
	}

	private static String[] getErrorCodeList(ErrorCode errorCode) {
		return errorCode.getStringList();
	}

	private static String[] getErrorCodeListEN(ErrorCode errorCode) {
		try {
			return ErrorCodeEN.valueOf(errorCode.toString()).getStringList();
		} catch(Exception ex) {
			return getErrorCodeList(errorCode);
		}
	}

	private static String[] getErrorCodeListJP(ErrorCode errorCode) {
		return getErrorCodeList(errorCode);
	}

	public static String getErrorString(int nID) {
		ErrorCode[] values = ErrorCode.values();

		// 該当するエラーIDが無い場合のメッセージ
		String strError = "エラーメッセージがありません";
		
		// Returns the first constant with this id; string-only constants have id 0, so an id of 0
		// finds ERROR_TITLE.
		for(int cnt = 0; cnt < values.length; cnt++) {
			if(values[cnt].getErrorID() == nID) {
				strError = getErrorString(values[cnt]);
				break;
			}
		}

		return strError;
	}

	public static String[] getErrorStringList(ErrorCode errorCode) {
		Locale locale = Locale.getDefault();
		// Locale.JAPAN is ja_JP, so a plain ja locale without a country takes the English path.
		if(Locale.JAPAN.equals(locale)) {
			return getErrorCodeListJP(errorCode);
		} else {
			return getErrorCodeListEN(errorCode);
		}
	}

	public static String getErrorString(ErrorCode errorCode) {
		Locale locale = Locale.getDefault();
		if(Locale.JAPAN.equals(locale)) {
			return getErrorCodeJP(errorCode);
		} else {
			return getErrorCodeEN(errorCode);
		}
	}
	
}
