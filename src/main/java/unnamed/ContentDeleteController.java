package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * Deletes the selected books from the device (or, for books gone from the cloud, their local
 * copies) one after the other, counting the deleted files into the progress dialog that the
 * screen's ContentDeleteDialogHandler holds.
 */
public final class ContentDeleteController {

	public enum DeleteTarget { DEVICE, CLOUD }

	public static final class DeleteResult {
		public int result;
		public int status;
		public ArrayList<BookItem> deleteBookList = new ArrayList<BookItem>();
	}

	public static ProgressDialogFragment progressHolder;

	public int progress;

	/* 選択された本を削除する。最後に失敗した本のエラーコードを返す (0 なら全て成功)。 */
	public DeleteResult deleteContents(Context context, ArrayList<BookItem> books, DeleteTarget target, ContentDeleteDialogHandler handler)
			throws InterruptedException, DataAccessException {
		DeleteResult result = new DeleteResult();
		progress = 0;
		progressHolder = handler != null ? handler.dialog : null;
		for (BookItem book : books) {
			if (Thread.interrupted())
				throw new InterruptedException();
			int code = book.removeFromLibrary(context, this);
			if (code != 0)
				result.result = code;
			else
				result.deleteBookList.add(book);
		}
		result.status = result.result;
		return result;
	}

	public static void release() {
		progressHolder = null;
	}
}
