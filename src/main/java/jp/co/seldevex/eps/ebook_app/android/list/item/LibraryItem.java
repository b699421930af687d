package jp.co.seldevex.eps.ebook_app.android.list.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import unnamed.BookItem;
import unnamed.DownloadStatus;

/**
 * 一覧に表示するアイテムのクラス
 *
 */
public class LibraryItem implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 5397950539482106223L;

	/** ダウンロードなし */
	public static final int STATE_NO_DOWNLOAD = 0x01;
	/** メタファイルダウンロード中 */
	public static final int STATE_META_DOWNLOADING = 0x02;
	/** コンテンツダウンロード中 */
	public static final int STATE_CONTENT_DOWNLOADING = 0x03;
	/** ダウンロードキューイング中 */
	public static final int STATE_DOWNLOAD_QUEUING = 0x04;
	/** ダウンロード停止中 */
	public static final int STATE_STOP_DOWNLOAD = 0x05;

	/** 本棚に表示する情報 */
	private BookItem _book = null;
	/** ダウンロード状態 */
	private int _downloadState = STATE_NO_DOWNLOAD;
	/** ダウンロード状態の変更フラグ */
	private boolean _isChangeDownloadState = false;
	/** ダウンロード済み数 */
	private int _downloadedFileCount = 0;
	/** ダウンロード進捗 */
	private int _downloadProgress = 0;
	/** 選択状態 */
	private boolean _isSelect = false;
	/** 選択状態の変更フラグ */
	private boolean _isChangeSelect = false;
	/** 並び順タイプ */
	private int _sortType = 1;
	/** 並び順 */
	private int _sortOrder = 0;
	/**
	 * シリーズまとめ表示かどうか
	 */
	private boolean _isSeriesSummary = false;
	/**
	 * 続刊ありマークを表示するかどうか。
	 */
	private boolean _shouldShowContinuationsMark = false;

	/**
	 * 指定された合計未ダウンロードファイルサイズを取得する
	 *
	 * @param slist アイテムリスト
	 * @return 未ダウンロードファイルサイズ
	 */
	public static long getNotDownloadedFileSize(ArrayList<LibraryItem> slist) {
		// Each book id is counted once, using the first not-downloaded entry. A downloaded entry
		// does not claim its id, so a later not-downloaded duplicate still counts. Example: A(100,
		// not downloaded), A(100, not downloaded), B(50, downloaded) gives 100. An item with a
		// null book throws.
		long fileSize = 0;
		HashMap<String, LibraryItem> books = new HashMap<String, LibraryItem>();
		for (LibraryItem item : slist) {
			final BookItem book = item.getBook();
			String bookId = book.getContentId();
			if (!books.containsKey(bookId) && book.getDownloadStatus() != DownloadStatus.DOWNLOADED) {
				fileSize += item.getBook().getFileSize();
				books.put(bookId, item);
			}
		}
		return fileSize;
	}

	/**
	 * 本ソート
	 * @param slist アイテムリスト
	 * @return 並び替えされたアイテムリスト
	 */
	public static ArrayList<LibraryItem> sortBySelectState(ArrayList<LibraryItem> slist) {

		// Selected items come first. Within each group items are ordered by ascending sortOrder.
		Comparator<LibraryItem> fileComparator = new Comparator<LibraryItem>() {

			@Override
			public int compare(LibraryItem val1, LibraryItem val2) {

				// 先にチェックがついているものを配置
				if (val1.isSelect() && !val2.isSelect()) {
					return -1;
				}
				if (!val1.isSelect() && val2.isSelect()) {
					return +1;
				}

				// チェックがついてるもの同士、チェックがついていないものでソート
				return val1.getSortOrder() - val2.getSortOrder();
			}
		};

		// Sorts a copy, so the caller's list is unchanged. Collections.sort is stable, so ties
		// keep their input order.
		ArrayList<LibraryItem> sortedItems = new ArrayList<LibraryItem>(slist);
		Collections.sort(sortedItems, fileComparator);
		return sortedItems;
	}

	/**
	 * 選択状態を変更する
	 */
	public void changeSelectState() {
		// Both flags flip together, so toggling twice clears the change flag. setSelectState does
		// not touch the change flag.
		_isSelect = !_isSelect;
		_isChangeSelect = !_isChangeSelect;
	}

	/**
	 * 先頭ファイルのダウンロードが完了したかを確認する
	 *
	 * @return true : ダウンロード済 / false : 未ダウンロード
	 */
	public boolean checkFirstFileDownloaded() {
		// True once at least one file has been counted as downloaded.
		return _downloadedFileCount >= 1;
	}

	/**
	 * ダウンロード状態の変更フラグを解除する
	 */
	public void clearChangeDownloadState() {
		_isChangeDownloadState = false;
	}

	/**
	 * 本を取得する
	 * @return {@link BookItem 本}
	 */
	public BookItem getBook() {
		return _book;
	}

	/**
	 * ダウンロード進捗を取得する
	 *
	 * @return 進捗値
	 */
	public int getDownloadProgress() {
		return _downloadProgress;
	}

	/**
	 * ダウンロード状態を取得する
	 *
	 * @return {@link #STATE_NO_DOWNLOAD ダウンロードなし}<br>
	 * {@link #STATE_META_DOWNLOADING メタファイルダウンロード中}<br>
	 * {@link #STATE_CONTENT_DOWNLOADING コンテンツダウンロード中}<br>
	 * {@link #STATE_DOWNLOAD_QUEUING ダウンロードキューイング中}<br>
	 * {@link #STATE_STOP_DOWNLOAD ダウンロード停止中}
	 */
	public int getDownloadState() {
		return _downloadState;
	}

	/**
	 * 並び順を取得します。
	 * @return {int} 
	 *     並び順。
	 */
	public int getSortOrder() {
		return _sortOrder;
	}
	
	/**
	 * 並び順タイプを取得する
	 * @return ソートタイプ
	 */
	public int getSortType() {
		return _sortType;
	}

	/**
	 * ダウンロード状態の変更状態を取得する
	 *
	 * @return ダウンロード状態の変更状態
	 */
	public boolean isChangeDownloadState() {
		return _isChangeDownloadState;
	}

	/**
	 * 選択状態変更済みかを取得する
	 * @return true : 変更済 / false : 未変更
	 */
	public boolean isChangeSelect() {
		return _isChangeSelect;
	}

	/**
	 * ダウンロード中のステートか
	 * @return
	 * true : ダウンロード中あるいはキューイング中
	 * false : ダウンロード中、キューイング中とは異なるステート
	 */
	public boolean isDownloadingOrQueuing() {
		// STATE_NO_DOWNLOAD, STATE_STOP_DOWNLOAD and any unlisted value return false.
		boolean downloadStatus;
		switch (_downloadState) {
		case STATE_META_DOWNLOADING:
		case STATE_CONTENT_DOWNLOADING:
		case STATE_DOWNLOAD_QUEUING:
			downloadStatus = true;
			break;
		default:
			downloadStatus = false;
			break;
		}
		return downloadStatus;
	}

	/**
	 * 選択状態を取得する
	 * @return true : 選択済 / false : 未選択
	 */
	public boolean isSelect() {
		return _isSelect;
	}

	/**
	 * シリーズまとめ書籍かどうかを取得する。
	 * @return {@code true} :シリーズ書籍、{@code false} :単体書籍
	 */
	public boolean isSeriesSummary() {
		return _isSeriesSummary;
	}

	/**
	 * 本を設定する
	 * @param book {@link BookItem 本}
	 */
	public void setBook(BookItem book) {
		_book = book;
	}

	/**
	 * ダウンロード進捗を設定する
	 *
	 * @param progress 進捗値
	 */
	public void setDownloadProgress(int progress) {
		_downloadProgress = progress;
	}

	/**
	 * ダウンロード状態を設定する
	 *
	 * @param downloadState {@link #STATE_NO_DOWNLOAD ダウンロードなし}<br>
	 * {@link #STATE_META_DOWNLOADING メタファイルダウンロード中}<br>
	 * {@link #STATE_CONTENT_DOWNLOADING コンテンツダウンロード中}<br>
	 * {@link #STATE_DOWNLOAD_QUEUING ダウンロードキューイング中}<br>
	 * {@link #STATE_STOP_DOWNLOAD ダウンロード停止中}
	 */
	public void setDownloadState(int downloadState) {
		// The change flag is set only when the value actually differs. It stays set until
		// clearChangeDownloadState, even if the original state is restored.
		if (_downloadState != downloadState) {
			_isChangeDownloadState = true;
		}
		_downloadState = downloadState;
	}

	/**
	 * ダウンロード済み数を設定する
	 *
	 * @param downloadedFileCount　ダウンロード済み数
	 */
	public void setDownloadedFileCount(int downloadedFileCount) {
		_downloadedFileCount = downloadedFileCount;
	}

	/**
	 * 選択状態を設定する
	 * @param state 選択状態
	 */
	public void setSelectState(boolean state) {
		_isSelect = state;
	}
	
	/**
	 * シリーズまとめ書籍か否かを設定する。
	 * @param isSeriesSummary
	 *     {@code true} :シリーズまとめ書籍、{@code false} :単体書籍。
	 */
	public void setSeriesSummary(boolean isSeriesSummary) {
		this._isSeriesSummary = isSeriesSummary;
	}

	/**
	 * 続刊ありマークを表示するかどうかを設定する。
	 * @param shouldShow
	 *     {@code true} :表示する、{@code false} :表示しない。
	 */
	public void setShowContinuationsMark(boolean shouldShow) {
		_shouldShowContinuationsMark = shouldShow;
	}

	/**
	 * 並び順を設定します。
	 * @param sortOrder
	 *     並び順。
	 */
	public void setSortOrder(int sortOrder) {
		this._sortOrder = sortOrder;
	}

	/**
	 * 並び順タイプを設定する
	 * @param sortType ソートタイプ
	 */
	public void setSortType(int sortType) {
		_sortType = sortType;
	}

	/**
	 * 続刊ありマークを表示するかどうかを取得する。
	 * @return
	 *   {@code true} :表示する、{@code false} :表示しない
	 */
	public boolean shouldShowContinuationsMark() {
		return _shouldShowContinuationsMark;
	}

}
