package unnamed;

/**
 * One RECOMMEND_SEGMENT_TBL row: a recommendation segment's number and name.
 */
public final class SegmentInfo {
    public int segmentNum;
    public String segmentName = "";
}
