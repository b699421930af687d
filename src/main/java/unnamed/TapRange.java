package unnamed;

/**
 * Where a tap on a page lands: in the left (or top) page-turning area, in the right (or bottom)
 * one, or between them.
 */
public enum TapRange {
    LEFT_TAP_RANGE,
    RIGHT_TAP_RANGE,
    OUT_RANGE
}
