/*
 * Holds one saved marker: where it sits (flowID, flowIndex, start and end offsets, position), its
 * marker text, the R, G, B values, two dates, a note with its text, an icon index and a delete
 * flag. The constructor and the setters for flowID, flowIndex, both offsets, position and note
 * throw IllegalArgumentException on a negative value and leave the field unchanged. The remaining
 * fields take any value, including null strings. Instances are Serializable so that
 * MarkerFileStream can write them to a marker file and read them back.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import java.io.Serializable;


/**
 * 目印情報格納クラス
 */
public class MarkInfo implements Serializable {

	/**
	 * Saved marker files carry this number; if it changes, objects written under the old value no
	 * longer match when read, and Java serialization rejects them.
	 */
	private static final long serialVersionUID = 12121213L;	// clidデータのバージョン
	private long flowID;		//ファイルID
	private long flowIndex;
	private long start_offset;
	private long end_offset;
	private int position;
	private String marker;
	private int R;
	private int G;
	private int B;
	private String mark_date;
	private int note;
	private String note_string;
	private String note_date;
	private int markicon_index;
	/**
	 * Starts false in every constructor and changes only through setDelete; within this class only
	 * isDelete reads it.
	 */
	private boolean delete_flag;
	
	/**
	 * Every number is 0 and every string is empty, which passes the non-negative check in the main
	 * constructor.
	 */
	public MarkInfo() {
		this(
			0,			//flowID
			0,			//flowIndex
			0,			//startOffset
			0,			//endOffset
			"",			//marker
			0,			//position
			0,			//R
			0,			//G
			0,			//B
			"",			//mark_date
			0,			//note
			"",			//note_string
			"",			//note_date
			0			//markicon_index
			);
	}
	
	public MarkInfo(
			long flowID,
			long flowIndex,
			long start_offset,
			long end_offset,
			String marker,
			int position,
			int R,
			int G,
			int B,
			String mark_date,
			int note,
			String note_string,
			String note_date,
			int markicon_index
		) {
		
		// All five checks run before any field is assigned, so a rejected call builds no object.
		// Note, the R, G, B values and markicon_index are not checked here, and start_offset may
		// be larger than end_offset.
		if(flowID < 0 || flowIndex <0 || start_offset <0 || end_offset <0 || position < 0){
			throw new IllegalArgumentException();
		}
		
		this.flowID = flowID;
		this.flowIndex = flowIndex;
		this.start_offset = start_offset;
		this.end_offset = end_offset;
		this.position = position;
		this.marker = marker;
		this.R = R;
		this.G = G;
		this.B = B;
		this.mark_date = mark_date;
		this.note = note;
		this.note_string = note_string;
		this.note_date = note_date;
		this.markicon_index = markicon_index;
		this.delete_flag = false;
	}
	
	
	public long getEndOffset() {
		return end_offset;
	}
	public long getFlowIndex() {
		return flowIndex;
	}
	public int getMarkColorB() {
		return B;
	}
	public int getMarkColorG() {
		return G;
	}
	public int getMarkColorR() {
		return R;
	}
	public String getMark_date() {
		return mark_date;
	}
	public String getMarker() {
		return marker;
	}
	public int getMarkicon_index() {
		return markicon_index;
	}
	public int getNote() {
		return note;
	}
	public String getNoteString() {
		return note_string;
	}
	public String getNote_date() {
		return note_date;
	}
	public int getPosition() {
		return position;
	}
	public long getStartOffset() {
		return start_offset;
	}
	public long getflowID() {
		return flowID;
	}
	public boolean isDelete() {
		return delete_flag;
	}
	public void setDelete(boolean delete_flag) {
		this.delete_flag = delete_flag;
	}
	public void setEndOffset(long end_offset) {
		if(end_offset >=0){
			this.end_offset = end_offset;
		}else{
			throw new IllegalArgumentException();
		}
	}
	public void setFlowIndex(long flowIndex) {
		if(flowIndex >=0){
		this.flowIndex = flowIndex;
		}else{
			throw new IllegalArgumentException();
		}
	}
	/**
	 * Sets all three values in one call; no range is enforced, so any int is kept as given.
	 */
	public void setMarkColor(int R, int G, int B) {
		this.R = R;
		this.G = G;
		this.B = B;
	}
	public void setMark_date(String mark_date) {
		this.mark_date = mark_date;
	}
	public void setMarker(String marker) {
		this.marker = marker;
	}
	public void setMarkicon_index(int markicon_index) {
		this.markicon_index = markicon_index;
	}
	public void setNote(int note) {
		if(note>=0){
			this.note = note;
		}else{
			throw new IllegalArgumentException();
		}
	}
	public void setNoteString(String note_string) {
		this.note_string = note_string;
	}
	public void setNote_date(String note_date) {
		this.note_date = note_date;
	}
	public void setPosition(int position) {
		if(position>=0){
			this.position = position;
		}else{
			throw new IllegalArgumentException();
		}
	}
	public void setStartOffset(long start_offset) {
		if(start_offset >=0){
			this.start_offset = start_offset;
		}else{
			throw new IllegalArgumentException();
		}
	}
	public void setflowID(long flowID) {
		if(flowID >=0){
		this.flowID = flowID;
		}else{
			throw new IllegalArgumentException();
		}
	}
	
}
