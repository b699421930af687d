package unnamed;

/**
 * How a page image is laid out: one page, or a spread of two with either side (or both) blank.
 * The _TOP variants are the book's opening spread.
 */
public enum PageType {
    SINGLE_PAGE_FULL,
    SINGLE_PAGE_WHITE,
    SPREAD_PAGE_FULL,
    SPREAD_PAGE_WHITE,
    SPREAD_PAGE_LEFT_PAGE_WHITE,
    SPREAD_PAGE_RIGHT_PAGE_WHITE,
    SPREAD_PAGE_LEFT_PAGE_WHITE_TOP,
    SPREAD_PAGE_RIGHT_PAGE_WHITE_TOP
}
