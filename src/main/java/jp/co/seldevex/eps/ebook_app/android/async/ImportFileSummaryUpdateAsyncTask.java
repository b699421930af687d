/*
 * Builds the list of EPUB import candidates on a background thread and delivers it to a listener
 * on the main thread. doInBackground picks the search directory from the storage setting, lists
 * files through one of two name filters depending on preview mode, sorts the names and turns each
 * regular file into an EpubImportItem. execute marks the task RUNNING before starting the thread,
 * and the posted onPostExecute marks it FINISHED and calls back; unlike the font tasks, no
 * progress spinner is shown.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import jp.co.seldevex.eps.ebook_app.android.list.item.EpubImportItem;

import unnamed.AppSettings;
import unnamed.BridgeFileUtils;
import unnamed.NetUtils;
import unnamed.StorageType;
import unnamed.StringUtils;

/**
 * ファイル取り込みで読み込み対象のファイル一覧をセットするタスク
 */
public class ImportFileSummaryUpdateAsyncTask extends AbstractProgressRunnableTask {
    private final WeakReference<Context> _contextWeakReference;
    private final OnImportFileUpdateListener _listener;

    public interface OnImportFileUpdateListener {
        void onImportFileUpdate(ArrayList<EpubImportItem> items);
    }

    public ImportFileSummaryUpdateAsyncTask(Context context, OnImportFileUpdateListener listener) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
    }

    private final Handler _handler = new Handler(Looper.getMainLooper());

    public static class PreviewFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // Matches by suffix, with each letter in a case class, so "Book.EPUB", "a.depub" and
            // "a.Epubx" all pass while "a.epub.zip" does not.
            return filename.matches(".*\\.[Ee][Pp][Uu][Bb]$")
                    || filename.matches(".*\\.[Dd][Ee][Pp][Uu][Bb]$")
                    || filename.matches(".*\\.[Ee][Pp][Uu][Bb][Xx]$");
        }
    }

    public static class EpubFileFilter implements FilenameFilter {
        public boolean accept(File dir, String filename) {
            // Accepts only the .epub suffix in any letter case: "a.EpUb" passes, but "a.epubx" and
            // "a.depub" do not.
            if (filename.matches(".*\\.[Ee][Pp][Uu][Bb]$")) {
                return true;
            }
            return false;
        }
    }

    // 辞書順でソートさせるためのcomparator
    public static class FileNameComparator implements Comparator<String>, Serializable {
        private static final long serialVersionUID = -367592057813583657L;

        /**
         * Plain String.compareTo orders by UTF-16 code unit, so case matters: "B.epub" sorts
         * before "a.epub".
         */
        public int compare(String name1, String name2) {
            return name1.compareTo(name2);
        }
    }

    public final class SummaryUpdateRunnable implements Runnable {
        private final boolean _isPreviewMode;

        private SummaryUpdateRunnable(boolean isPreviewMode) {
            this._isPreviewMode = isPreviewMode;
        }

        private ArrayList<EpubImportItem> result;

        @Override
        public void run() {
            result = doInBackground(_isPreviewMode);
            // The list is built on the worker thread, and the listener call is posted to the main
            // looper.
            _handler.post(() -> onPostExecute(result));
        }
    }

    private ArrayList<EpubImportItem> doInBackground(final boolean isPreviewMode) {
        AppSettings settings = AppSettings.getInstance(_contextWeakReference.get());
        Context context = _contextWeakReference.get();
        String epubPath;
        // With SD card storage the folder is the external storage path plus "/epub"; a blank
        // external path leaves epubPath empty rather than building a path from it.
        if (settings.getStorageType() == StorageType.SD_CARD) {
            String externalPath = BridgeFileUtils.getExternalStoragePath(context);
            if (StringUtils.isBlank(externalPath)) {
                epubPath = "";
            } else {
                epubPath = externalPath + "/epub";
            }
        } else {
            epubPath = NetUtils.epubPath(context);
        }

        // 設定したパスから検索する
        File dir = new File(epubPath);
        String[] files;
        if (isPreviewMode) {
            files = dir.list(new PreviewFileFilter());
        } else {
            files = dir.list(new EpubFileFilter());
        }
        // File.list returns null when the path is not a directory or cannot be read; an empty
        // array keeps the sort and the loop working and yields an empty list.
        if (files == null) {
            files = new String[0];
        }

        // いったんファイル名でソートする
        Arrays.sort(files, new FileNameComparator());
        ArrayList<EpubImportItem> importItems = new ArrayList<EpubImportItem>();
        for (String filename : files) {
            File importFile = new File(dir, filename);
            // Entries whose names match a filter but are directories are skipped.
            if (importFile.isFile()) {
                EpubImportItem importItem = EpubImportItem.getInstance(_contextWeakReference.get(), importFile.getPath(), settings.getStorageType());
                // Files for which EpubImportItem.getInstance returns null are left out, so the
                // list may be shorter than the count of filtered names.
                if (importItem != null) {
                    importItems.add(importItem);
                }
            }
        }
        return importItems;
    }

    /**
     * Runs on the main thread through the handler; the list is passed on as built, possibly empty.
     */
    private void onPostExecute(ArrayList<EpubImportItem> importItems) {
        setStatus(Status.FINISHED);
        if (_listener != null) {
            _listener.onImportFileUpdate(importItems);
        }
    }

    public void execute(boolean isPreviewMode) {
        final SummaryUpdateRunnable runnable = new SummaryUpdateRunnable(isPreviewMode);
        Thread thread = new Thread(runnable);
        // Status is set before the thread starts, so the later FINISHED from onPostExecute cannot
        // be overwritten by RUNNING.
        setStatus(Status.RUNNING);
        thread.start();
    }
}
