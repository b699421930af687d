package unnamed;

/**
 * Checked exception for a failed database, file or server access. The int code names the place
 * and kind of failure (callers read it as errorCode, code or resultCode); reportable marks a
 * failure whose detail is worth a report.
 */
public class DataAccessException extends Exception {

	public final int errorCode;
	public final int code;
	public final int resultCode;
	public final boolean reportable;

	public DataAccessException(int errorCode) {
		this(errorCode, null, false);
	}

	public DataAccessException(Throwable cause, int errorCode) {
		this(errorCode, cause, false);
	}

	public DataAccessException(int errorCode, Throwable cause, boolean reportable) {
		super("error code " + Integer.toHexString(errorCode), cause);
		this.errorCode = errorCode;
		this.code = errorCode;
		this.resultCode = errorCode;
		this.reportable = reportable;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getCode() {
		return errorCode;
	}
}
