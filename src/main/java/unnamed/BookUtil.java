package unnamed;

import java.util.Locale;

/** Book figures as the shelf shows them. */
public final class BookUtil {

	private BookUtil() {
	}

	/**
	 * A byte count in the largest unit that keeps it at 1 or more, with one decimal above bytes:
	 * 512 gives "512B", 1536 gives "1.5KB", 3 * 1024 * 1024 gives "3.0MB".
	 */
	public static String formatSize(long bytes) {
		String[] units = {"KB", "MB", "GB"};
		if (bytes < 1024) {
			return bytes + "B";
		}
		double value = bytes;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", value, units[unit]);
	}

	public static String formatFileSize(long bytes) {
		return formatSize(bytes);
	}
}
