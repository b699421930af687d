package unnamed;

/**
 * A book's index: the id under which the shelf and the download queue keep it. A sample (trial)
 * copy is kept apart from the bought one under its id with the trial suffix.
 */
public final class BookIndex implements Cloneable {

	/** the suffix of a sample copy's id, as the thumbnail paths of samples carry it */
	public static final String TRIAL_SUFFIX = "_t";

	/** The id of the copy: with the trial suffix when code is 1 (a sample), else as it is. */
	public static String appendTrialSuffix(int code, String id) {
		if (StringUtils.isBlank(id)) {
			return "";
		}
		if (code == 1 && !id.endsWith(TRIAL_SUFFIX)) {
			return id + TRIAL_SUFFIX;
		}
		return id;
	}

	/** The store's id of a copy: its id without the trial suffix. */
	public static String stripTrialSuffix(String id) {
		if (id != null && id.endsWith(TRIAL_SUFFIX)) {
			return id.substring(0, id.length() - TRIAL_SUFFIX.length());
		}
		return id;
	}

	@Override
	public BookIndex clone() {
		try {
			return (BookIndex) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
