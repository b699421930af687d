package jp.co.dalvozo.mecl;

/**
 * このバージョンの API が対応していないバージョンが指定された場合にスローされる例外を表します。
 */
public class UnsupportedVersionException extends Exception {
	/**
	 * 例外を生成します。
	 */
	public UnsupportedVersionException() {
	}

	/**
	 * 引数で指定した詳細情報を保持する例外を生成します。
	 * @param detailMessage 例外の詳細情報文字列
	 */
	public UnsupportedVersionException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * 引数で指定した詳細情報とその原因を保持する例外を生成します。
	 * @param detailMessage 例外の詳細情報文字列
	 * @param cause 例外の原因
	 */
	public UnsupportedVersionException(String detailMessage, Throwable cause) {
		// This class extends Exception, so it is checked and callers must catch or declare it. The
		// cause, if one is given, is returned by getCause().
		super(detailMessage, cause);
	}

	/**
	 * 引数の原因を保持する例外を生成します。
	 * @param cause 例外の原因
	 */
	public UnsupportedVersionException(Throwable cause) {
		super(cause);
	}
}
