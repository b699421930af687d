package unnamed;

/**
 * A book's display and look-up settings (a row of content_settings): which web search and web
 * dictionary a selection is looked up with, and how its pages are laid out and turned.
 */
public final class SearchUrlTemplates {
    public int webSearch;
    public int webDictionary;
    public int direction;
    public int ruby;
    public int autoColumn;
    public int kanjiFont;
    public int kanaFont;
    public int characterSize;
    public int characterFeed;
    public int lineFeed;
    public int textColor;
    public int background;
    public boolean nega;
    public double calcSpaceMultiplyingFactor = 1.0;
    public boolean verticalPageTurning;
    public int pageEffect = 1;
    public String pageEffectName;
    public int markerColor;
    public int tapAreaRatio;
    public String kanjiFontName;
}
