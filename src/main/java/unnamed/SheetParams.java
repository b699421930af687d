/*
 * Holds a mutable set of text display settings, plus a shared table of allowed character sizes
 * used to convert between a size and its position in the table. copyFrom copies every instance
 * field and backs the copy constructor. equals compares the same twenty fields. toString leaves
 * out pageEffectName, fontLabel and enabled.
 */
package unnamed;

public final class SheetParams {
    /**
     * Both tables are sorted ascending, have 17 entries, and share the first 14 (50 through 200).
     * They differ only in the last three: 210, 230, 240 here against 240, 280, 360 in sizesLarge.
     */
    public static final int[] sizesStandard = new int[] {
        50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 180, 200, 210, 230, 240 };
    public static final int[] sizesLarge = new int[] {
        50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 180, 200, 240, 280, 360 };
    /**
     * Static, so it is shared by every instance. Assigning the other table changes the size that a
     * given index maps to for all of them, while indexes keep the same 0..16 range.
     */
    public static int[] sizes = sizesStandard;

    public int direction;
    public int ruby;
    public int autoColumn;
    public int disableMihiraki = 0;
    public int kanjiFont;
    public int kanaFont;
    public int characterSize;
    public int characterFeed;
    public int lineFeed;
    public int textColor;
    public int background = 0;
    public boolean nega;
    public int placeHashira;
    public int showHashira;
    /**
     * equals compares this double with ==, so two settings match only on exactly the same value.
     */
    public double calcSpaceMultiplyingFactor = 1.0;
    public boolean verticalPageTurning;
    public int pageEffect = 1;
    public String pageEffectName = null;
    /** the label of the kanji font chosen by name (the book setting _kanji_font_name) */
    public String fontLabel = null;
    public boolean enabled = false;

    public SheetParams()
    {
    }

    public SheetParams(SheetParams other) {
        copyFrom(other);
    }

    // index of the entry in sizes closest to the current character size
    public final int nearestSizeIndex()
    {
        int resultPos = 0;
        int resultDiff = Math.abs(sizes[0] - characterSize);
        // Because the comparison is strict, a tie keeps the earlier, smaller entry. For example, a
        // size of 170 is 10 away from both 160 and 180, and the method returns index 11 (160).
        for (int i = 0; i < sizes.length; ++i)
        {
            int diff = Math.abs(sizes[i] - characterSize);
            if (resultDiff > diff)
            {
                resultDiff = diff;
                resultPos = i;
            }
        }
        return resultPos;
    }

    /**
     * Out-of-range indexes are clamped rather than rejected. With sizesStandard, -1 gives 50 and
     * 20 gives 240. Calling this with nearestSizeIndex() snaps the current size onto the table.
     */
    public final void setCharacterSizeIndex(int index)
    {
        if (index < 0)
            characterSize = sizes[0];
        else if (index >= sizes.length)
            characterSize = sizes[sizes.length - 1];
        else
            characterSize = sizes[index];
    }

    /**
     * other must be non-null. The two String fields are copied by reference, which is enough
     * because strings are immutable, so the result can be changed without affecting the source.
     */
    public final void copyFrom(SheetParams other) {
        direction = other.direction;
        ruby = other.ruby;
        autoColumn = other.autoColumn;
        disableMihiraki = other.disableMihiraki;
        kanjiFont = other.kanjiFont;
        kanaFont = other.kanaFont;
        characterSize = other.characterSize;
        characterFeed = other.characterFeed;
        lineFeed = other.lineFeed;
        textColor = other.textColor;
        background = other.background;
        nega = other.nega;
        placeHashira = other.placeHashira;
        showHashira = other.showHashira;
        calcSpaceMultiplyingFactor = other.calcSpaceMultiplyingFactor;
        verticalPageTurning = other.verticalPageTurning;
        pageEffect = other.pageEffect;
        pageEffectName = other.pageEffectName;
        fontLabel = other.fontLabel;
        enabled = other.enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SheetParams))
            return false;
        SheetParams other = (SheetParams)obj;
        // Objects.equals treats two null names or labels as equal. Every field copied by copyFrom
        // is compared here, so a freshly copied instance equals its source.
        return
                direction == other.direction &&
                ruby == other.ruby &&
                autoColumn == other.autoColumn &&
                disableMihiraki == other.disableMihiraki &&
                kanjiFont == other.kanjiFont &&
                kanaFont == other.kanaFont &&
                characterSize == other.characterSize &&
                characterFeed == other.characterFeed &&
                lineFeed == other.lineFeed &&
                textColor == other.textColor &&
                background == other.background &&
                nega == other.nega &&
                placeHashira == other.placeHashira &&
                showHashira == other.showHashira &&
                calcSpaceMultiplyingFactor == other.calcSpaceMultiplyingFactor &&
                verticalPageTurning == other.verticalPageTurning &&
                pageEffect == other.pageEffect &&
                java.util.Objects.equals(pageEffectName, other.pageEffectName) &&
                java.util.Objects.equals(fontLabel, other.fontLabel) &&
                enabled == other.enabled;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Keys carry an m prefix that the field names do not.
        builder.append("SheetParams [mDirection=").append(direction).append(", mRuby=").append(ruby)
                .append(", mAutoColumn=").append(autoColumn).append(", mDisableMihiraki=")
                .append(disableMihiraki).append(", mKanjiFont=").append(kanjiFont)
                .append(", mKanaFont=").append(kanaFont).append(", mCharacterSize=")
                .append(characterSize).append(", mCharactorFeed=").append(characterFeed)
                .append(", mLineFeed=").append(lineFeed).append(", mTextColor=").append(textColor)
                .append(", mBackground=").append(background).append(", mNega=").append(nega)
                .append(", mPlaceHashira=").append(placeHashira).append(", mShowHashira=")
                .append(showHashira).append(", mCalcSpaceMultiplyingFactor=")
                .append(calcSpaceMultiplyingFactor).append(", mVerticalPageTurning=")
                .append(verticalPageTurning).append(", mPageEffect=").append(pageEffect)
                .append("]");
        return builder.toString();
    }

}
