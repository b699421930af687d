/*
 * Turns a local EPUB or book file path into an entry for an import list. getInstance detects the
 * file's format, picks a fixed author record, and fills a BookContentInfo from either the file
 * name or the metadata that BridgeFileUtils.getBookInfo reads. On the metadata route it also
 * writes any embedded icon, then wraps the resulting BookItem. After creation the instance only
 * carries two selection flags that the list toggles or sets.
 */
package jp.co.seldevex.eps.ebook_app.android.list.item;

import android.content.Context;

import java.io.File;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifBookInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;

import unnamed.ErrorLogger;
import unnamed.Author;
import unnamed.BookArgs;
import unnamed.BookContentInfo;
import unnamed.BookItem;
import unnamed.BridgeFileUtils;
import unnamed.PriceType;
import unnamed.SharedHelpers;
import unnamed.StorageType;
import unnamed.ThumbnailPaths;

public final class EpubImportItem {

	private BookItem _book;
	/**
	 * Current check state; setSelect changes it without touching the change flag.
	 */
	private boolean _isSelect = false;
	/**
	 * Flipped on every changeSelectState call, so it is true after an odd number of toggles and
	 * false again after an even number; for example, two taps bring it back to false.
	 */
	private boolean _isChangeSelect = false;

	/**
	 * Private, so entries are created only through getInstance.
	 */
	private EpubImportItem(BookItem item) {
		_book = item;
	}

	/**
	 * インポート用書籍情報を作成
	 *
	 * @param ctx コンテキスト
	 * @param localpath ローカル書籍またはEPUBパス
	 * @param storage ストレージ種別
	 * @return インポート用書籍情報
	 */
	public static EpubImportItem getInstance(Context ctx, String localpath, StorageType storage) {

		BookArgs args = new BookArgs();
		DifBookInfo dififo = null;
		BookContentInfo cntfo = new BookContentInfo();
		String localBookPath = null;
		Author author = new Author();

		int bookFormat = BookItem.detectFormat(localpath);

		// A value other than 0, 1 or 2 matches no case, so the author keeps whatever fields new
		// Author() gave it.
		switch (ErrorLogger.decrementNonZero(bookFormat)) {
		case 0:
		{
			author.authorId = "epubx00000";
			author.authorName = "校正用リフローEPUB";
			author.authorNameKana = "コウセイヨウリフローイーパブ";
			break;
		}
		case 1:
		{
			author.authorId = "depub00000";
			author.authorName = "校正用フィックスEPUB";
			author.authorNameKana = "コウセイヨウフィックスイーパブ";
			break;
		}
		case 2:
		{
			author.authorId = "epub000000";
			author.authorName = "インポートEPUB";
			author.authorNameKana = "インポートイーパブ";
			break;
		}
		}
		args.author = author;

		// Format 1 skips reading metadata: the title is the file name, the kana title is empty,
		// and author, publisher, category and format are fixed strings.
		if (bookFormat == 1) {
			localBookPath = localpath;
			cntfo.bookTitle = BridgeFileUtils.getFileName(localBookPath); // タイトル
			cntfo.bookTitleKana = ""; // かなタイトル
			cntfo.displayAuthorName = "校正用リフローEPUB";
			cntfo.publisher = "校正用リフローEPUB";
			cntfo.ph2Category = "B";
			cntfo.format = "EPUBX";
		} else {
			dififo = new DifBookInfo();
			ByteArrayEx byteex = new ByteArrayEx();
			IntEx intex = new IntEx();
			// A non-zero result from getBookInfo means no item is created, so callers must handle
			// null.
			if (BridgeFileUtils.getBookInfo(localpath, dififo, byteex, intex) != 0) {
				return null;
			}

			// 書籍に埋め込まれたアイコンを書き出し、古いアイコンを削除する
			if (byteex.get().length > 0) {
				ThumbnailPaths pathInfo = new ThumbnailPaths(ctx, BridgeFileUtils.getFileName(localpath), PriceType.FREE);
				byte[] xdata = byteex.get();
				// The old icon is deleted only when the new one was written, so a failed write
				// leaves the previous icon in place.
				if (BridgeFileUtils.writeBytesFile(pathInfo.icon324Path, xdata)) {
					if (BridgeFileUtils.pathExists(pathInfo.iconPath)) {
						BridgeFileUtils.deleteQuietly(pathInfo.iconPath);
					}
				}
			}

			cntfo.bookTitle = dififo.getTitle(); // タイトル
			cntfo.bookTitleKana = dififo.getTitleKana(); // かなタイトル
			cntfo.displayAuthorName = dififo.getDisplayAuthor(); // 著者
			cntfo.publisher = dififo.getPublisher(); // 出版社

			// Content format 1 maps to category C and DIVF4; any other value is treated as EPUBX
			// under category B.
			if (dififo.getContentFormat() == 1) {
				cntfo.ph2Category = "C";
				cntfo.format = "DIVF4";
			} else {
				cntfo.ph2Category = "B";
				cntfo.format = "EPUBX";
			}
		}

		cntfo.userId = "#Samples";
		// Book id and series kana both come from the file name alone, not the full path.
		cntfo.bookId = BridgeFileUtils.getFileName(localpath);
		cntfo.seriesNameKana = BridgeFileUtils.getFileName(localpath);
		cntfo.deviceType = ctx.getString(R.string.h_device_type); // デバイス
		cntfo.extension01 = "EPUB"; // ファイルタイプ
		// A null path gives size 0; otherwise File.length, which is 0 for a missing file, is
		// narrowed to int.
		cntfo.dataSetSize = (int) (localpath != null ? new File(localpath).length() : 0L); // ファイルサイズ
		cntfo.freeSheet = 1;
		cntfo.importFlag = 1;
		cntfo.purchaseFlag = 1;
		cntfo.saveFlag = storage.code;
		cntfo.savePath = localpath;
		// The extraction folder is a TempEbook directory under the file's parent path, named after
		// the file.
		cntfo.tempSavePath = BridgeFileUtils.getParentPath(localpath) + "/TempEbook/" + BridgeFileUtils.getFileName(localpath); // 展開先フォルダ
		cntfo.downloadProgress = 100;
		cntfo.state = 1;
		cntfo.indexOfSeries = 1;
		// Joins title, kana title, author name, author kana and publisher with newlines; with the
		// format 1 branch the empty kana title leaves the second line blank.
		String nm = cntfo.bookTitle;
		nm += "\n";
		nm += cntfo.bookTitleKana;
		nm += "\n";
		nm += author.authorName;
		nm += "\n";
		nm += author.authorNameKana;
		nm += "\n";
		nm += cntfo.publisher;
		cntfo.searchString = nm;
		args.content = cntfo;
		args.count = 1;
		BookItem book = new BookItem(args);
		return book != null ? new EpubImportItem(book) : null;
	}

	/**
	 * 選択状態を変更する
	 */
	public void changeSelectState() {
		_isSelect = !_isSelect;
		_isChangeSelect = !_isChangeSelect;
	}

	/**
	 * EPUBインポート書籍情報を取得する
	 * @return {@link BookItem 書籍情報}
	 */
	public BookItem getBook() {
		return _book;
	}

	/**
	 * 選択状態変更済みかを取得する
	 * @return true : 変更済 / false : 未変更
	 */
	public boolean isChangeSelect() {
		return _isChangeSelect;
	}

	/**
	 * 選択状態を取得する
	 * @return true : 選択済 / false : 未選択
	 */
	public boolean isSelect() {
		return _isSelect;
	}

	/**
	 * 選択状態を設定する
	 * @param state 選択状態
	 */
	public void setSelect(boolean state) {
		_isSelect = state;
	}

}
