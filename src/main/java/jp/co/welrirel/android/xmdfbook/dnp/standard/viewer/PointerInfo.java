/*
 * Holds a text selection: the selected string, its flowIndex, its start and end offsets, and the
 * x, y, width and height at the start and at the end. No field is validated, so null, negative
 * values and a start offset past the end offset are stored as given, unlike MarkInfo.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

/**
 * 選択範囲開始時の位置情報
 */
public class PointerInfo {
	private String select_string;
	private long flowIndex;
	private long startOffset;
	private long endOffset;
	private int start_x;
	private int end_x;
	private int start_y;
	private int end_y;
	private int start_width;
	private int end_width;
	private int start_height;
	private int end_height;
	
	/**
	 * Arguments come as the start group (x, y, width, height) and then the same four for the end,
	 * an order that differs from the field order. Each value goes through its setter.
	 */
	public PointerInfo(String select_string, long flowIndex, long startOffset,
			long endOffset, int start_x, int start_y, int start_width, int start_height,
			int end_x, int end_y, int end_width, int end_height) {
		super();
		setSelect_string(select_string);
		setFlowIndex(flowIndex);
		setStartOffset(startOffset);
		setEndOffset(endOffset);
		setStart_x(start_x);
		setStart_y(start_y);
		setStart_width(start_width);
		setStart_height(start_height);
		setEnd_x(end_x);
		setEnd_y(end_y);
		setEnd_width(end_width);
		setEnd_height(end_height);
	}
	/**
	 * Defaults to an empty string and zero for every number.
	 */
	public PointerInfo(){
		this("",0,0,0,0,0,0,0,0,0,0,0);
	}
	public long getEndOffset() {
		return endOffset;
	}
	public int getEnd_height() {
		return end_height;
	}
	public int getEnd_width() {
		return end_width;
	}
	public int getEnd_x() {
		return end_x;
	}
	public int getEnd_y() {
		return end_y;
	}
	public long getFlowIndex() {
		return flowIndex;
	}
	public String getSelect_string() {
		return select_string;
	}
	public long getStartOffset() {
		return startOffset;
	}
	public int getStart_height() {
		return start_height;
	}
	public int getStart_width() {
		return start_width;
	}
	public int getStart_x() {
		return start_x;
	}
	public int getStart_y() {
		return start_y;
	}
	public void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}
	public void setEnd_height(int end_height) {
		this.end_height = end_height;
	}
	public void setEnd_width(int end_width) {
		this.end_width = end_width;
	}
	public void setEnd_x(int end_x) {
		this.end_x = end_x;
	}
	public void setEnd_y(int end_y) {
		this.end_y = end_y;
	}
	public void setFlowIndex(long flowIndex) {
		this.flowIndex = flowIndex;
	}
	public void setSelect_string(String select_string) {
		this.select_string = select_string;
	}
	/**
	 * Accepts any value, including negatives, where MarkInfo's offset setters would throw.
	 */
	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}
	public void setStart_height(int start_height) {
		this.start_height = start_height;
	}
	public void setStart_width(int start_width) {
		this.start_width = start_width;
	}
	public void setStart_x(int start_x) {
		this.start_x = start_x;
	}
	public void setStart_y(int start_y) {
		this.start_y = start_y;
	}
	
}
