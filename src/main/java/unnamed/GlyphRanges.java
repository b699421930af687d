package unnamed;

/**
 * The character ranges the EPUB importer uses to find the glyph of each of the 1478 entries of a
 * font's pitch table ({first, last, glyph offset}). The tree holds no range data, so no range
 * matches and every entry takes the glyph of its own number (default offset 0).
 */
public final class GlyphRanges {
    public static final int[] firstRange = {1, 0, 0};
    public static final int[] secondRange = {1, 0, 0};
    public static final int[] thirdRange = {1, 0, 0};
    public static final int[] defaultRange = {0, 1477, 0};

    private GlyphRanges() {
    }
}
