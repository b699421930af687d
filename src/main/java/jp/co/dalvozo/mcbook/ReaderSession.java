package jp.co.dalvozo.mcbook;

import android.content.Context;

public final class ReaderSession {

	/** One font file given to the engine, with the raw resources of its metric tables. */
	public final class Section {
		public String name;
		public String path;
		public int horizontalMetrics;
		public int verticalMetrics;
		public int pitches;
		public int weight;
		public int fontNo;
    }

    public final MeclSession reader;

	/**
	 * Stays null until set from outside.
	 */
	public Section[] sections = null;

	public ReaderSession(Context context, MeclSession reader) {
		this.reader = reader;
	}

	/**
	 * Gives the font file at path to the engine under the family name and records it, with its
	 * metric tables (raw resources), in sections.
	 */
	public void registerFont(String name, String path, int horizontalMetrics, int verticalMetrics, int pitches, int weight, int fontNo) {
		Section section = new Section();
		section.name = name;
		section.path = path;
		section.horizontalMetrics = horizontalMetrics;
		section.verticalMetrics = verticalMetrics;
		section.pitches = pitches;
		section.weight = weight;
		section.fontNo = fontNo;
		Section[] list = sections != null ? java.util.Arrays.copyOf(sections, sections.length + 1) : new Section[1];
		list[list.length - 1] = section;
		sections = list;
		reader.addStorageFont(path, name, -1, -1, fontNo, weight, 0);
	}
}
