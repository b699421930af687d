package unnamed;

/**
 * A book's display and look-up settings (a row of content_settings): which web search and web
 * dictionary a selection is looked up with, and how its pages are laid out and turned.
 */
public final class SearchUrlTemplates {
    /** Web search by engine (0 Google, 1 Yahoo, as InfoSearchSettingActivity offers them); %s takes the encoded text. */
    public static final String[] templates = {"https://www.google.co.jp/search?q=%s", "https://search.yahoo.co.jp/search?p=%s"};
    /** Web dictionaries; 1 is the Wikipedia article that the dictionary popup's extract comes from. */
    public static final String[] urlFormats = {"https://dic.search.yahoo.co.jp/search?ei=UTF-8&p=%s", "https://ja.wikipedia.org/wiki/%s"};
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
    /** The colour of a new highlighter: the first of them (Highlighter.colorValues[0]) until one is picked. */
    public int markerColor = 16493019;
    public int tapAreaRatio = 20;
    public String kanjiFontName;
}
