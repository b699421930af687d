package unnamed;

/**
 * The pager's view mode: 1 one page at a time, 2 spreads (two pages side by side), 3 vertical
 * scrolling. The static checks take a mode's value.
 */
public final class DirectionUtils {
    public static final int SINGLE = 1;
    public static final int SPREAD = 2;
    public static final int VERTICAL_SCROLL = 3;

    public final int value;

    public DirectionUtils(int value) {
        this.value = value;
    }

    /** Pages move up and down. */
    public static boolean isVertical(int mode) {
        return mode == VERTICAL_SCROLL;
    }

    /** The pager scrolls vertically. */
    public static boolean isVerticalScroll(int mode) {
        return mode == VERTICAL_SCROLL;
    }
}
