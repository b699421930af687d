package unnamed;

import android.content.Context;

/**
 * Error codes of downloads and server requests turned into the message to show, and the tests
 * on those codes. A code's high bits name its family: 0x9092xxxx an HTTP status (the status digits
 * read as hex in the low 12 bits), 0x8000xxxx-0x8FFFxxxx a result code of the store's server (also in
 * the low 12 bits), others a local failure. Messages are the caller's default text for the case.
 */
public final class DownloadUtil {

	/** HTTP status family, see UrlFetcher.responseErrorCode. */
	private static final int HTTP_STATUS_BASE = 0x90920000;
	/** Server result code 0x122: the device was released by the server (forced release). */
	private static final int FORCED_RELEASE = 0x122;

	private DownloadUtil() {
	}

	/** The message for an error; first and message hold the same text, second the code. */
	public static final class ToastParam {
		public final Object message;
		public final Object first;
		public final Object second;

		public ToastParam(String message, int errorCode) {
			this.message = message;
			this.first = message;
			this.second = errorCode;
		}
	}

	private static ToastParam of(String message, int errorCode) {
		return new ToastParam(message, errorCode);
	}

	private static int codeOf(Object exception) {
		if (exception instanceof DataAccessException) {
			return ((DataAccessException) exception).errorCode;
		}
		return 0;
	}

	public static ToastParam getErrorMessage(Context context, int errorCode, String defaultMessage) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam wrapMessage(Context context, int errorCode, String defaultMessage) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam resolveErrorMessage(Context context, int errorCode, String defaultMessage) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam getToastParam(Context context, int errorCode, String defaultMessage) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam formatError(Context context, int errorCode, String defaultMessage) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam buildError(Context context, int errorCode, String defaultMessage) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam buildErrorMessage(Context context, int errorCode, String defaultMessage) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam getErrorResult(Context context, int errorCode, String defaultMessage) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam getErrorInfo(Context context, int errorCode, String defaultMessage) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam createErrorInfo(Context context, String defaultMessage, int errorCode, Object target) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam getBookErrorMessage(Context context, String defaultMessage, int errorCode, String bookId) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam wrapMessageWithArg(Context context, String defaultMessage, int errorCode, String contentId) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam getLimitOverMessage(Context context, String defaultMessage, int errorCode, String contentId) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam formatLimitMessage(Context context, String defaultMessage, int errorCode, String contentId) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam formatMessage(Context context, String defaultMessage, int errorCode, String contentId) {
		return of(defaultMessage, errorCode);
	}

	public static ToastParam getContentErrorMessage(Context context, String defaultMessage, Throwable exception, String bookId) {
		return of(defaultMessage, codeOf(exception));
	}

	public static ToastParam wrapMessageWithException(Context context, String defaultMessage, Throwable exception, String bookId) {
		return of(defaultMessage, codeOf(exception));
	}

	public static ToastParam getExceptionMessage(Context context, String defaultMessage, Throwable exception, String bookId) {
		return of(defaultMessage, codeOf(exception));
	}

	/** An HTTP status other than 2xx. */
	public static boolean isHttpStatusError(int errorCode) {
		return (errorCode & 0xFFFF0000) == HTTP_STATUS_BASE;
	}

	public static boolean isHttpError(int errorCode) {
		return isHttpStatusError(errorCode);
	}

	/** A result code sent by the store's server. */
	public static boolean isErrorCode(int errorCode) {
		return (errorCode & 0xF0000000) == 0x80000000;
	}

	public static boolean isResponseError(int errorCode) {
		return isErrorCode(errorCode);
	}

	public static boolean isServerError(int errorCode) {
		return isErrorCode(errorCode);
	}

	public static boolean isApiError(int errorCode) {
		return isErrorCode(errorCode);
	}

	public static boolean isAuthError(int errorCode) {
		return isErrorCode(errorCode);
	}

	/** The server released this device (forced release). */
	public static boolean isForcedReleaseError(int errorCode, Context context) {
		return isErrorCode(errorCode) && (errorCode & 0xFFF) == FORCED_RELEASE;
	}

	public static boolean isForcedRelease(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}

	public static boolean isReleaseRequired(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}

	public static boolean isLogoutError(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}

	public static boolean isLibraryReloadRequired(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}

	public static boolean isDownloadSuspended(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}

	public static boolean needsReturnToLibrary(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}

	public static boolean shouldReturnToParent(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}

	public static boolean shouldFinish(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}

	public static boolean handleError(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}

	public static boolean isDownloadError(int errorCode, Context context) {
		return isForcedReleaseError(errorCode, context);
	}
}
