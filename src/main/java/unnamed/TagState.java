package unnamed;

/**
 * The style state of the tag the EPUB importer converts. It crosses to the converter as 13 ints
 * (writeTo) and comes back the same way (readFrom), in the order of the fields below.
 */
public final class TagState {
    public boolean active;
    public boolean preformatted;
    public boolean noSpace;
    public boolean hidden;
    public boolean inHead;
    public boolean blockStart;
    public boolean inlineBreak;
    public int rubyDepth;
    public int lineFlags;
    public int verticalFlags;

    public void writeTo(int[] a) {
        a[0] = active ? 1 : 0;
        a[1] = preformatted ? 1 : 0;
        a[2] = noSpace ? 1 : 0;
        a[3] = hidden ? 1 : 0;
        a[4] = inHead ? 1 : 0;
        a[5] = blockStart ? 1 : 0;
        a[6] = inlineBreak ? 1 : 0;
        a[7] = rubyDepth;
        a[8] = lineFlags;
        a[9] = verticalFlags;
    }

    public void readFrom(int[] a) {
        active = a[0] != 0;
        preformatted = a[1] != 0;
        noSpace = a[2] != 0;
        hidden = a[3] != 0;
        inHead = a[4] != 0;
        blockStart = a[5] != 0;
        inlineBreak = a[6] != 0;
        rubyDepth = a[7];
        lineFlags = a[8];
        verticalFlags = a[9];
    }
}
