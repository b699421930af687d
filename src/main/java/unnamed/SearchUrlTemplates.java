package unnamed;

/**
 * A book's display and look-up settings (a row of content_settings): which web search and web
 * dictionary a selection is looked up with.
 */
public final class SearchUrlTemplates {
    public int webSearch;
    public int webDictionary;
}
