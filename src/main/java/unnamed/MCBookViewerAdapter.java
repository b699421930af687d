/*
 * Adapts the Viewer interface onto new MCBookViewer instances, creating one per call and passing
 * on the font info stored by setFontInfo.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.dalvozo.mcbook.MCBookViewer;

public final class MCBookViewerAdapter implements Viewer {
    public HashMap<String, ArrayList<String>> fontInfo;

    @Override // unnamed.Viewer
    public final int process(Context context, String str, HashMap map) {
        return new MCBookViewer().replaceReadingInfo(context, str, map);
    }

    @Override // unnamed.Viewer
    public final boolean handleClose(Context context, Intent intent) {
        new MCBookViewer().closeViewer(context, intent);
        return true;
    }

    @Override // unnamed.Viewer
    public final void setFontInfo(HashMap hashMap) {
        this.fontInfo = hashMap;
    }

    /**
     * Records the book id as LAST_BOOK_ID in the MCBook preferences before opening the viewer; a
     * missing or empty id leaves the stored value unchanged.
     */
    @Override // unnamed.Viewer
    public final long showViewer(Context context, int i, String str, Map<String, Object> extras) {
        String bookId = (String) extras.get("bookId");
        if (bookId != null && bookId.length() > 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(EBookShelfApplication.getMemoryLimitPreferenceFileName(":MCBook"), Context.MODE_PRIVATE);
            SharedPreferences.Editor editorEdit = sharedPreferences.edit();
            editorEdit.putString("LAST_BOOK_ID", bookId);
            // apply() writes in the background, so the viewer opens without waiting for the disk
            // write.
            editorEdit.apply();
        }
        MCBookViewer mCBookViewer = new MCBookViewer();
        // Font info is passed on only if setFontInfo was called earlier; otherwise nothing is set.
        if (this.fontInfo != null) {
            mCBookViewer.setFontInfo(this.fontInfo);
        }
        return mCBookViewer.showViewer(context, i, str, extras);
    }
}
