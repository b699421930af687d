package errors;

/**
 * Classifies the viewer's error codes. A code keeps its kind in the upper bits and its detail in
 * the low 12 bits; the engine reports a content file held by another process as detail 0x2F0 of
 * its file family (0x4018_1xxx).
 */
public final class ErrorCodeUtils {
	/** Detail of "the content file is locked". */
	public static final int DETAIL_FILE_LOCKED = 0x2F0;
	/** Kind (upper 20 bits) of the engine's file errors. */
	public static final int KIND_FILE = 0x40181000;

	private ErrorCodeUtils() {
	}

	public static boolean isFileLockedError(int code) {
		return (code & 0xfffff000) == KIND_FILE && (code & 0xfff) == DETAIL_FILE_LOCKED;
	}
}
