/*
 * English texts and labels matched to ErrorCode only by constant name through valueOf, so each
 * name here must equal one there for the English text to be used. The ids are kept parallel, yet
 * lookup by id runs only over ErrorCode, so the ids here are not read by that lookup.
 */
package jp.co.telteno.android.bsreader.error;

public enum ErrorCodeEN {
	/**
	 * Has no id, so getErrorID returns the default 0.
	 */
	ERROR_TITLE("Error")
	,ERRCODE_FILENOTHING(2, "File size is zero or there is no file")
	,ERRCODE_CONTENTSSIZEOVER(3, "This story contains too many files")
	,ERRCODE_LOADCONNECT(4, "Error occurred while loading data")
	,ERRCODE_FILEVERSION(5, "Current version cannot read this story. Please update to the latest version.")
	,ERRCODE_TERMINAL(6, "Current device cannot read this story.")
	,ERRCODE_DATASIZE(7, "This story contains too much data")
	,ERRCODE_SERVERERRMSG(11, "")
	,ERRCODE_DL(17, "Error occurred while loading data")
	,ERRCODE_SESSIONSIZE(18, "Session size is error")
	,ERRCODE_SESSIONHEADER(19, "Session header is error")
	,ERRCODE_ILLEGALCONTENTSSIZE(21, "Incorrect content size info")
	,ERRCODE_SETUPVIEW(22, "Error occurred while creating view")
	,ERRCODE_DBFAILED(23, "Data bank error")
	,ERRCODE_VIEWERMODE(24, "This story was made in a file format BookSurfing cannot read")
	,ERRCODE_DISPSIZE(28, "Error occurred while reading device size")
	,ERRCODE_CREATEIMAGE(29, "Error occurred while creating images")
	,ERRCODE_VUKEY(30, "配信エラー。" + "\n" + "コンテンツの配信ｻｲﾄにお問い合わせください。")
	,RETRYEND_TITLESTR(101, "Error occurred while loading data")
	,RETRYEND_OPTSTR("End Application")
	,RETRYCANCEL_TITLESTR(102, "Close connection")
	,RETRYCANCEL_OPTSTR("Try connection", "After try connection");

	private ErrorCodeEN(int id, String message) {
		errorID = id;
		strItem = new String[1];
		strItem[0] = message;
	}
	
	public int getErrorID() {
		return errorID;
	}
	
	public String getString() {
		return strItem[0];
	}
	
	public String[] getStringList() {
		return strItem;
	}

	/**
	 * Two-label form; the order matters because callers compare the selected index, 0 or 1,
	 * against these positions.
	 */
	private ErrorCodeEN(String a, String b) {
		strItem = new String[2];
		strItem[0] = a;
		strItem[1] = b;
	}
	
	private ErrorCodeEN(String a) {
		strItem = new String[1];
		strItem[0] = a;
	}
	
	/**
	 * Stays 0 for constants made by the string-only constructors.
	 */
	private int errorID;
	
	private String[] strItem;
	
}
