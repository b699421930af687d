package unnamed;

import java.io.File;

/**
 * The tables of one opened book, read from its cache directory (rootPath) and content
 * subdirectory (bookDir, relative to rootPath, e.g. "0001"). A table the cache lacks stays null.
 */
public final class BookContext {
    public final String rootPath;
    public final String bookDir;
    public FontSettings fontSettings;
    public PageIndex pageIndex;
    public MccTable mccTable;
    public GaijiTable gaijiTable;
    public GroupIndex groupIndex;
    public MccFileTable mccFiles;
    public FileIndex fileIndex;
    /** the table of contents (link_m.tbl) and every label (link_h.tbl) */
    public AnchorIndex primaryAnchors;
    public AnchorIndex secondaryAnchors;
    public TocIndex refImages;
    /** the SVG images' link areas (link_svg.tbl), each with the table its row names under Info */
    public SvgLinkIndex.Entry[] svgLinks;

    public BookContext(String rootPath, String subContentId) {
        this.rootPath = rootPath;
        this.bookDir = subContentId;
        File baseDir = new File(rootPath, subContentId);
        String text = read(baseDir, "Image/image.tbl");
        if (text != null) {
            mccTable = new MccTable(text);
        }
        text = read(baseDir, "Gaiji/gaiji.tbl");
        if (text != null) {
            gaijiTable = new GaijiTable(text);
        }
        text = read(baseDir, "Image/image_g.tbl");
        if (text != null) {
            groupIndex = new GroupIndex(text);
            // Each group's images are listed in the image.tbl of the folder its row names.
            for (GroupIndex.GroupEntry group : groupIndex.mItems) {
                String groupText = read(new File(new File(baseDir, "Image"), String.valueOf(group.directoryName)), "image.tbl");
                if (groupText != null) {
                    group.mccContentImage = new MccTable(groupText);
                }
            }
        }
        text = read(baseDir, "Audio/audio.tbl");
        if (text != null) {
            mccFiles = new MccFileTable(text);
        }
        text = read(baseDir, "Video/video.tbl");
        if (text != null) {
            fileIndex = new FileIndex(text);
        }
        text = read(baseDir, "Info/link_m.tbl");
        if (text != null) {
            primaryAnchors = new AnchorIndex(text);
        }
        text = read(baseDir, "Info/link_h.tbl");
        if (text != null) {
            secondaryAnchors = new AnchorIndex(text);
        }
        text = read(baseDir, "Info/refImage.tbl");
        if (text != null) {
            refImages = new TocIndex(text);
        }
        text = read(baseDir, "Info/link_svg.tbl");
        if (text != null) {
            String[] lines = text.split("(\r\n|\r|\n)");
            svgLinks = new SvgLinkIndex.Entry[Math.max(lines.length - 2, 0)];
            for (int i = 2; i < lines.length; i++) {
                String[] words = lines[i].split("\t", -1);
                SvgLinkIndex.Entry entry = new SvgLinkIndex.Entry();
                entry.column0 = words[0];
                entry.fileName = words.length > 1 ? words[1] : null;
                String table = entry.fileName != null ? read(new File(baseDir, "Info"), entry.fileName) : null;
                if (table != null) {
                    entry.linkTable = new SvgLinkTable(table);
                }
                svgLinks[i - 2] = entry;
            }
        }
        text = read(baseDir, "Info/note.tbl");
        if (text != null) {
            // Each row: label, start and end text pointers, title, list-display flag. A note is
            // looked up by its anchor text, "note:" and the label.
            pageIndex = new PageIndex();
            String[] lines = text.split("(\r\n|\r|\n)");
            for (int i = 2; i < lines.length; i++) {
                String[] words = lines[i].split("\t", -1);
                PageIndex.Note note = new PageIndex.Note();
                note.start = FontSettings.number(words, 1);
                note.end = FontSettings.number(words, 2);
                note.title = words.length > 3 ? words[3] : null;
                pageIndex.entries.put("note:" + words[0], note);
            }
        }
        text = read(baseDir, "Info/section.tbl");
        if (text != null) {
            fontSettings = new FontSettings(text);
        }
        // A note is shown in the floating window from the notes section (the second), whose range
        // is taken 2 higher, as the sheet's data source takes it.
        if (pageIndex != null && fontSettings != null && fontSettings.sections.length > 1) {
            for (PageIndex.Note note : pageIndex.entries.values()) {
                note.sectionStart = fontSettings.sections[1].start + 2;
                note.sectionEnd = fontSettings.sections[1].end + 2;
            }
        }
    }

    static String read(File dir, String name) {
        return FileText.readUtf16File(new File(dir, name).getPath());
    }
}
