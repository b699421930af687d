package jp.co.gartevex.ttt.luna;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders TTTMarkers by update time, oldest first, parsed as "yyyy/MM/dd HH:mm:ss". A string that
 * fails to parse counts as the oldest time.
 */
public class TTTReadingAccsesoryComparator implements Comparator {
	// 更新日時の昇順で比較する
	@Override
	public int compare(Object marker1, Object marker2) {
		String date1 = ((TTTMarker) marker1).getUpdateDate();
		String date2 = ((TTTMarker) marker2).getUpdateDate();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date dt1 = new Date(0);
		Date dt2 = new Date(0);
		try {
			dt1 = formatter.parse(date1);
		} catch (Exception e) {
		}
		try {
			dt2 = formatter.parse(date2);
		} catch (Exception e) {
		}
		if (dt1.before(dt2)) {
			return -1;
		}
		if (dt1.after(dt2)) {
			return 1;
		}

		return 0;
	}
}
