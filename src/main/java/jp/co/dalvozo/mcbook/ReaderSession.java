package jp.co.dalvozo.mcbook;

import android.content.Context;

public final class ReaderSession {

	public final class Section {

    }

    public final MeclSession reader;

	/**
	 * Stays null until set from outside.
	 */
	public Section[] sections = null;

	public ReaderSession(Context context, MeclSession reader) {
		this.reader = reader;
	}
}
