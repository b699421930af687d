package unnamed;

import java.util.ArrayList;

/**
 * A content's section table (Info/section.tbl): two header lines, then one tab-separated row per
 * section: its content size (pages), the text position it starts at and the position its first
 * page starts at.
 */
public final class FontSettings {
    public static final class Section {
        /** as the EPUB converter writes the table: the section's name and its start and end text pointers */
        public String name;
        public int start;
        public int end;
        public int contentSize;
        public int startNodePos;
        public int pageStartNodePos;
    }

    public static final class Entry {
        public int startNodePos;
        public int pageStartNodePos;
    }

    public final Section[] sections;
    public final Entry[] entries;

    public FontSettings(String text) {
        ArrayList<Section> list = new ArrayList<Section>();
        String[] lines = text.split("(\r\n|\r|\n)");
        for (int i = 2; i < lines.length; i++) {
            String[] words = lines[i].split("\t", -1);
            Section section = new Section();
            section.name = words[0];
            section.start = number(words, 1);
            section.end = number(words, 2);
            section.contentSize = number(words, 0);
            section.startNodePos = number(words, 1);
            section.pageStartNodePos = number(words, 2);
            list.add(section);
        }
        sections = list.toArray(new Section[list.size()]);
        entries = new Entry[sections.length];
        for (int i = 0; i < sections.length; i++) {
            entries[i] = new Entry();
            entries[i].startNodePos = sections[i].startNodePos;
            entries[i].pageStartNodePos = sections[i].pageStartNodePos;
        }
    }

    static int number(String[] words, int index) {
        try {
            return Integer.parseInt(words[index]);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return 0;
        }
    }
}
