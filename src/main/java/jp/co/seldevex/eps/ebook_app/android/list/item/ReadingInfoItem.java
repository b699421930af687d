package jp.co.seldevex.eps.ebook_app.android.list.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.BookmarkRecord;
import unnamed.BookViewerHelper;
import unnamed.Mark;
import unnamed.StringUtils;

/**
 * Holds exactly one of a BookmarkRecord or a Mark, and the other is null. With both null, getType
 * returns TYPE_NON but the offset, position and date getters throw.
 */
public class ReadingInfoItem {

	/**なし*/
	public static final int TYPE_NON = 0;
	/**しおり*/
	public static final int TYPE_BOOKMARK = 1;
	/**マーカー*/
	public static final int TYPE_MARKER = 2;
	/**コメント*/
	public static final int TYPE_COMMENT = 3;

	/**
	 * ページ順で比較する
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public static int compareByPage(ReadingInfoItem x, ReadingInfoItem y) {
		return comparePageOrder(x, y);
	}

	/**
	 * 比較処理（ページ割合、オフセット、更新日時の順）
	 * @param x
	 * @param y
	 * @return 正 : x が後 / 負 : x が前
	 */
	private static int comparePageOrder(ReadingInfoItem x, ReadingInfoItem y) {
		// Ordered by percent position, then offset compared numeric-aware, then update time
		// through compareDateTimes.
		int xpercent = x.getPercentPos();
		int ypercent = y.getPercentPos();
		if (xpercent == ypercent) {
			int offset_order = StringUtils.compareNumericAware(x.getOffset(),
					y.getOffset());
			if (offset_order == 0) {
				return BookViewerHelper.compareDateTimes(x.getUpdateDate(),
						y.getUpdateDate());
			}
			return offset_order;
		}
		return xpercent > ypercent ? 1 : -1;
	}

	/**
	 * 日付順で比較する
	 * @param x
	 * @param y
	 * @return
	 */
	public static int compareByDate(ReadingInfoItem x, ReadingInfoItem y) {
		return compareDateOrder(x, y);
	}

	/**
	 * 日付
	 * @param x 
	 * @param y
	 * @return
	 */
	private static int compareDateOrder(ReadingInfoItem x, ReadingInfoItem y) {

		// Unlike the page-order tie-break, this compares the update strings through
		// compareNullSafe.
		return StringUtils.compareNullSafe(x.getUpdateDate(), y.getUpdateDate());
	}

	/**
	 * 並び替える
	 * @param list アイテムリスト
	 * @param sortType 0 : ページ順 / 1 : 日付順（新しい順）
	 * @return 並び替えされたアイテムリスト
	 */
	public static ArrayList<ReadingInfoItem> sort(ArrayList<ReadingInfoItem> list, final int sortType) {

		Comparator<ReadingInfoItem> fileComparator = new Comparator<ReadingInfoItem>() {
			@Override
			public int compare(ReadingInfoItem lhs, ReadingInfoItem rhs) {
				
				// A sortType other than 0 or 1 makes every pair equal, so the stable sort keeps
				// the input order.
				int result = 0;
				
				switch (sortType) {
				case 0:
					result = compareByPage(lhs, rhs);
					break;

				case 1:
					result = compareByDate(lhs, rhs);
					break;
				}
				
				return result;
			}
		};

		// Date order is reversed so the newest items come first.
		if (sortType == 1) {
			fileComparator = Collections.reverseOrder(fileComparator);
		}

		// Sorts a copy, so the caller's list is unchanged.
		ArrayList<ReadingInfoItem> sortedItems = new ArrayList<ReadingInfoItem>(list);
		Collections.sort(sortedItems, fileComparator);
		return sortedItems;
	}

	/**
	 * ＜コンストラクタ＞
	 * @param bookmark
	 */
	public ReadingInfoItem(BookmarkRecord bookmark) {
		_mark = null;
		_bookmark = bookmark;
	}

	/**
	 * ＜コンストラクタ＞
	 * @param mark
	 */
	public ReadingInfoItem(Mark mark) {
		_bookmark = null;
		_mark = mark;
	}

	// メンバ
	private Mark _mark;
	/**
	 * Mark を取得する
	 * 
	 * @return Mark クラス
	 */
	public Mark getMark() {
		return _mark;
	}

	// いずれかに格納する

	private BookmarkRecord _bookmark;
	/**
	 * BookmarkRecordを取得する
	 * 
	 * @return BookmarkRecordクラス
	 */
	public BookmarkRecord getBookMark() {
		return _bookmark;
	}
	
	/**
	 * 
	 * @return offset
	 */
	public String getOffset() {
		return _bookmark != null ? _bookmark.data.text : _mark.data.name;
	}

	/**
	 *　表示ページ番号の割合を取得します。
	 * @return int
	 * 表示ページの割合
	 */
	public int getPercentPos() {
		// For a Mark, the value of getNumericId() serves as the position.
		return _bookmark != null ? _bookmark.getPercent() : _mark.getNumericId();
	}
	
	/**
	 * 現在のアイテムのタイプを取得します。
	 * @return
	 *   タイプ
	 */
	public int getType() {
		if (_bookmark != null) {
			return TYPE_BOOKMARK;
		} else if (_mark != null) {
			// A mark with blank text is a marker. Any other text makes it a comment.
			if (StringUtils.isBlank(_mark.data.isbn)) {
				return TYPE_MARKER;
			}
			return TYPE_COMMENT;
		}
		return TYPE_NON;
	}

	/**
	 * アイテムの更新日時を取得します。
	 * @return String
	 * 更新日時
	 */
	public String getUpdateDate() {
		return _bookmark != null ? _bookmark.data.updateDate : _mark.data.updateDate;
	}
}
