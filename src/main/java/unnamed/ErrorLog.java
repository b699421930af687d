/*
 * Holds every column, including the date and the error code, as a String that starts empty rather
 * than null.
 */
package unnamed;

import java.io.Serializable;

/** A row of ERROR_TBL: one logged error. */
public final class ErrorLog implements Serializable {

	public String errorDate = "";
	public String errorCode = "";
	public String userId = "";
	public String deviceId = "";
	public String appVersion = "";
	public String model = "";
	public String osVersion = "";
	public String bookId = "";
	public String appId = "";
	/**
	 * Five spare columns, each empty until set.
	 */
	public String extension01 = "";
	public String extension02 = "";
	public String extension03 = "";
	public String extension04 = "";
	public String extension05 = "";
}
