/*
 * Reads the current user's recommendation segments from the book database and passes them to a
 * listener. Each SegmentInfo becomes a SerializableSettings whose version field holds the segment
 * number and whose label holds the segment name. Any Throwable during the read is caught, so the
 * listener gets the segments converted before the failure, possibly none.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.BookReadDao;
import unnamed.BookDatabaseHelper;
import unnamed.SegmentInfo;
import unnamed.SerializableSettings;

/** おすすめセグメント一覧を取得する非同期処理クラス */
public class RecommendSegmentSummaryUpdateAsyncTask extends AbstractProgressAsyncTask<Void, Void,
        ArrayList<SerializableSettings>> {

    /** 取得完了リスナ */
    public interface OnRecommendSegmentSummaryUpdateListener {
        void onCompleteRecommendSegmentSummaryUpdate(ArrayList<SerializableSettings> segmentList);
    }

    private OnRecommendSegmentSummaryUpdateListener _listener = null; // リスナ

    private WeakReference<Context> _contextWeakReference; // コンテキストの弱参照を保持

    /**
     * コンストラクタ.
     *
     * @param context  呼び出し元アクティビティ
     * @param listener 取得完了時のリスナ
     */
    public RecommendSegmentSummaryUpdateAsyncTask(Context context, OnRecommendSegmentSummaryUpdateListener listener) {
        _contextWeakReference = new WeakReference<Context>(context);
        _listener = listener;
    }

    /**
     * Never returns null; on failure the list is empty or partial.
     */
    @Override
    public ArrayList<SerializableSettings> doInBackground(Void... unused) {
        Context context = _contextWeakReference.get();

        ArrayList<SerializableSettings> segmentList = new ArrayList<SerializableSettings>();
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
        try {
            // Settings are read only for the user id passed to getSegments.
            AppSettings settings = AppSettings.get(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            // セグメント一覧を取得
            ArrayList<SegmentInfo> segments = new BookReadDao(db, 1).getSegments(settings.userId);
            for (SegmentInfo segment : segments) {
                int id = segment.segmentNum;
                String title = segment.segmentName;
                SerializableSettings segmentData = new SerializableSettings();
                // The segment number goes into version and the name into label, so segment 3 named
                // "X" becomes version 3, label "X".
                segmentData.version = id;
                segmentData.label = title;
                segmentList.add(segmentData);
            }
        } catch (Throwable e) {
        }

        return segmentList;
    }

    @Override
    public void onPostExecute(ArrayList<SerializableSettings> segmentList) {
        if (_listener != null) {
            // The list keeps the order getSegments returned.
            _listener.onCompleteRecommendSegmentSummaryUpdate(segmentList);
        }
    }
}
