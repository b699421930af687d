/*
 * Downloads a book's files, listed as the entries of a DownloadContentInfo, into a temp folder,
 * then finishes the book on disk and in the shelf tables. doInBackground runs downloadFiles, which
 * returns early for a book already marked finished, checks free space and resumes from the record
 * that queryRecord and saveRecord keep per user and book. It then fetches each file by POST with
 * an offset, writing BSRMF .bin files through AES encryption. postProcess unzips DIVF2/EPUB2IV
 * archives, moves the temp folder into the book's folder, writes a file hash into the index XML,
 * deletes the resume record and sets the shelf rate to 100. Progress and outcome reach the
 * listener through the shared state, totalBytes, downloadedBytes and resultCode fields, and
 * failures come back as nonzero codes.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLProtocolException;

import org.w3c.dom.Element;

import jp.co.seldevex.cipher.CipherHelper;

public final class EbookDownloadTask extends BaseDownloadTask {

    /**
     * The download list that downloadFiles builds from content.entries and postProcess walks. Its
     * entries are renamed to their .htk form in place and carry each file's URL parts, save path
     * and bytes done.
     */
    public ArrayList<FontFile> files;
    /**
     * Set only when doInBackground catches a DataAccessException; onPostExecute then hands it to
     * the listener in the TaskState.
     */
    public DataAccessException error;
    /** the book's index of this run (doInBackground's parameters: the request, in contentInfo, and this) */
    public BookIndex bookIndex;
    /** the code of the failed step, reported with the progress (count) */
    public int resultCode = 0;

    public EbookDownloadTask(Context context, BaseDownloadTask.DownloadListener listener) {
        super(context, listener);
    }

    /**
     * 拡張子が.png、.jpg、.jpegの場合は.htkに置き換える
     *
     * @param s ファイル名
     * @return htkの置換後の文字列
     */
    public static String toHtkName(String s) {

        // The extension picks the branch, but replaceAll rewrites every case-insensitive match in
        // the whole name: "a.png.PNG" becomes "a.htk.htk" and "x.jpeg" becomes "x.htk". A name
        // already ending in .htk comes back unchanged, so applying it again, as the resume check
        // and a second pass of the retry loop do, changes nothing.
        final String ext = BridgeFileUtils.getFileExtension(s);
        final String htk = ".htk";
        if (StringUtils.equalsIgnoreCaseNonBlank(ext, ".png")) {
            return s.replaceAll("(?i)\\.png", htk);
        } else if (StringUtils.equalsIgnoreCaseNonBlank(ext, ".jpg")) {
            return s.replaceAll("(?i)\\.jpg", htk);
        } else if (StringUtils.equalsIgnoreCaseNonBlank(ext, ".jpeg")) {
            return s.replaceAll("(?i)\\.jpeg", htk);
        } else {
            return s;
        }
    }

    /**
     * Runs with params[0] as the DownloadContentInfo and params[1] as the BookIndex, holding the
     * ResourceGuard for the whole run and releasing it in finally. A nonzero code from
     * downloadFiles, or a caught DataAccessException's code, is published with the error state and
     * returned. A cancelled run returns 0 without publishing the exit state and leaves that report
     * to onCancelled.
     */
    @Override
    public final Integer doInBackground(Object... params) {

        final DownloadState errorState = DownloadState.DOWNLOAD_ERROR;

        final ResourceGuard resourceGuard = new ResourceGuard(getContext());
        resourceGuard.acquire();

        try {
            contentInfo = (DownloadContentInfo)params[0];
            bookIndex = (BookIndex)params[1];
            state = DownloadState.DOWNLOAD_PRETREATMENT;
            // Publishing the pretreatment state before any disk or network work lets the listener
            // show the book as started.
            publishProgress();

            final int rc = downloadFiles(contentInfo, bookIndex);

            if (rc != 0) {
                state = errorState;
                resultCode = rc;
                publishProgress();
                return rc;
            }
            if (isCancelled()) {
                return 0;
            }

            state = DownloadState.DOWNLOAD_EXIT;
            publishProgress();
            return rc;

        } catch (DataAccessException e) {
            error = e;
            state = errorState;
            resultCode = e.errorCode;
            publishProgress();
            return e.errorCode;
        } finally {
            resourceGuard.release();
        }
    }

    /**
     * Each published progress becomes a Progress snapshot of state and byte counts passed to
     * onStart. count carries resultCode, which the code sets only on the error paths, so the
     * listener sees the failure code together with the error state.
     */
    @Override
    public final void onProgressUpdate(Object[] values) {
        if (listener != null) {
            BaseDownloadTask.Progress prog = new BaseDownloadTask.Progress(state, totalBytes, downloadedBytes);
            prog.count = resultCode;
            prog.label = contentInfo.getBookId();
            listener.onStart(prog);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        final Integer rc = (Integer) result;
        if (listener != null) {
            BaseDownloadTask.TaskState info = new BaseDownloadTask.TaskState(rc);
            // phase carries the last state set, such as DOWNLOAD_EXIT or DOWNLOAD_ERROR, next to
            // the returned code.
            info.phase = state;
            info.setSettings(contentInfo);
            if (null != error) {
                info.error = error;
            }
            listener.onFinish(info);
        }
    }

    /**
     * Reports cancellation through both callbacks: first a Progress in the cancel state, then a
     * TaskState with code 0.
     */
    @Override
    public final void onCancelled() {
        state = DownloadState.DOWNLOAD_CANCEL;
        if (listener != null) {
            BaseDownloadTask.Progress prog = new BaseDownloadTask.Progress(state, totalBytes, downloadedBytes);
            prog.label = contentInfo.getBookId();
            listener.onStart(prog);

            BaseDownloadTask.TaskState info = new BaseDownloadTask.TaskState(0);
            info.phase = state;
            info.setSettings(contentInfo);
            listener.onFinish(info);
        }
    }

    /**
     * ファイルのダウンロードを行う
     *
     * @param content 書籍ダウンロードパックデータ
     * @param index   目次情報
     * @return ステータスコード
     */
    public final int downloadFiles(DownloadContentInfo content, BookIndex index) throws DataAccessException {

        // Returns 0 when the book is already finished, when every file was fetched and
        // post-processed, or when the task was cancelled. Otherwise it returns the first failing
        // step's code. A failure inside postProcess clears both folders before its code is
        // returned or its exception rethrown.
        final ContentMetadata info = index.info;

        // ダウンロード完了済データを取得する
        boolean complete = false;
        final SQLiteOpenHelper bookHelper = BookDatabaseHelper.getInstance(getContext());
        int finished;
        try {
            final SQLiteDatabase bookDb = bookHelper.getReadableDatabase();
            // Only a stored state of 1 counts as finished. A missing row or a SQLException falls
            // back to 0, and the download proceeds.
            final BookContentInfo bookRecord = new TableAccessor(bookDb, 0).findBook(info.userId, info.bookId);
            if (bookRecord != null) {
                finished = bookRecord.state;
            } else {
                finished = 0;
            }
        } catch (SQLException e) {
            finished = 0;
        }
        if (finished == 1) {
            complete = true;
        }

        // ダウンロード完了済みだったら処理済みとして終了
        if (complete) {
            return 0;
        }

        // totalBytes, sent with each progress, is the sum of every entry's size attribute.
        totalBytes = totalSize(content);
        long diskSize = totalSize(content);
        final String fmt = index.info.format;
        if (StringUtils.equalsIgnoreCaseNonBlank(fmt, "DIVF2") ||
            StringUtils.equalsIgnoreCaseNonBlank(fmt, "EPUB2IV")) {
            // DIVF2 and EPUB2IV need twice the download size free, because postProcess unzips
            // their dvc .bin archives inside the temp folder before deleting them. For example,
            // 300 MB of entries asks for 600 MB.
            diskSize = diskSize * 2;
        }
        if (!DatabaseUtils.hasFreeSpace(getContext(), content.getSavePath(), diskSize)) {
            return -1871380223; // 空きがなければディスクFull
        }

        // The assignments inside the call copy targetDir and tempDir into the targetPath and
        // tempPath that the rest of the download and postProcess use; then both folders are
        // created.
        int rc = prepareDirectories(content.targetPath = content.targetDir, content.tempPath = content.tempDir);
        if (rc != 0) {
            return rc;
        }

        state = DownloadState.DOWNLOADING;
        publishProgress();

        // ダウンロード対象ファイルの情報
        final ArrayList<FontFile> list = new ArrayList<>();
        // Each entry's text is the file's URL, and its fileName and size attributes give the name
        // and byte count. A missing or non-numeric size makes Long.parseLong throw
        // NumberFormatException out of the method.
        for (XmlUtils.Entry e : content.entries) {
            final FontFile cur = new FontFile();
            cur.url = e.text;
            cur.fileName = e.getAttribute("fileName");
            cur.size = Long.parseLong(e.getAttribute("size"));
            list.add(cur);
        }
        this.files = list;

        // ダウンロード中の書籍情報を記録する
        // The book is recorded as in progress, with where its files go, before any file is fetched.
        saveLocation(content, index.info.userId, index.info.bookId);
        // The shelf row is marked as downloading at the current rate before the first fetch, after
        // its save location has been written.
        saveStatus(getProgress(), index.info.userId, index.info.bookId);

        // Each pass of the do-while rereads the resume record. Only the SSL code -1871379710
        // repeats a pass, and retry is incremented after each pass, so at most 11 passes run.
        int retry = 0;
        final ArrayList<FontFile> files = this.files;
        do {
            int fileIndex;
            // The record holds contentDataNo, the index of the file in progress when it was last
            // saved, and the contents date current at that time.
            final DownloadResumeInfo record = queryRecord(index);
            if (record != null) {
                // 前回までの続きから開始
                final String contentId = record.contentModifiedDate;
                fileIndex = record.contentDataNo;
                final String tempPath = content.tempPath;
                // When the contents date differs, the saved files belong to an older copy, so the
                // temp folder is emptied and every file is fetched again.
                if (!StringUtils.equalsIgnoreCaseBlankSafe(index.info.contentsModifiedDate, contentId)) {
                    // コンテンツが更新されたためダウンロードは最初から実行する
                    BridgeFileUtils.clearDirectory(tempPath);
                    fileIndex = 0;
                } else if (fileIndex != 0 && !BridgeFileUtils.pathExists(tempPath + "/" + toHtkName(this.files.get(fileIndex - 1).fileName))) {
                    // 一時ディレクトリに前回取得したファイルがない場合は最初からダウンロードする
                    BridgeFileUtils.clearDirectory(tempPath);
                    fileIndex = 0;
                }
            } else {
                // 最初から開始
                fileIndex = 0;
            }

            // ダウンロード済サイズを算出（累計）
            // 途中からの場合は、前回までの進捗を反映する
            final int skipped = fileIndex > files.size() ? files.size() : fileIndex;
            // skipped is fileIndex clamped to the list size, so a record pointing past the end
            // can't index out of range. With sizes 100, 200 and 300 and fileIndex 2,
            // downloadedBytes starts at 300.
            long doneBytes = 0;
            for (int i = 0; i < skipped; ++i) {
                doneBytes += files.get(i).size;
            }
            downloadedBytes = doneBytes;
            // rc is reset on each pass, so an SSL code from the previous pass doesn't end this
            // one.
            rc = 0;
            // ファイルごとに処理
            loop:
            for (int i = 0; i < files.size(); ++i) {
                final FontFile cur = files.get(i);
                // index is what saveRecord stores as contentDataNo, so a later run resumes at this
                // file.
                cur.index = i;
                if (i < fileIndex) {
                    // ダウンロード済みファイルはスキップ
                    cur.downloaded = cur.size;
                    continue;
                }

                // URLを分解する
                String baseUrl = "";
                HashMap<String, String> params = null;
                int parseRc = 0;
                final String url = cur.url;
                // A blank URL, or one java.net.URL can't parse, clears the temp folder and ends
                // the pass at once with that code in rc, skipping the error handling below.
                if (StringUtils.isBlank(url)) {
                    parseRc = -1874460415; // URL未設定
                } else {
                    try {
                        final URL u = new URL(url);
                        final String protocol = u.getProtocol();
                        final String authority = u.getAuthority();
                        final String path = u.getPath();
                        baseUrl = protocol + "://" + authority + path;
                        params = UrlParams.parseQuery(u.getQuery(), true);
                    } catch (MalformedURLException e) {
                        baseUrl = "";
                        params = null;
                        parseRc = -1874460414; // URL形式不正
                    }
                }

                if (parseRc == 0) {
                    cur.baseUrl = baseUrl;
                    cur.params = params;
                } else {
                    rc = parseRc;
                    BridgeFileUtils.clearDirectory(content.tempPath);
                    break;
                }
                // The .htk name is stored back into the entry, so the resume check on a later pass
                // and postProcess see the renamed file.
                cur.fileName = toHtkName(cur.fileName);
                final String filename = cur.fileName;
                final String tempDir = content.tempPath;
                String savePath = StringUtils.withTrailingSlash(tempDir) + filename;
                cur.savePath = savePath;
                // Canonical paths are compared, so a fileName such as "../x" that resolves outside
                // the temp folder gets the file-creation code and no file is opened.
                if (!isWithinDirectory(tempDir, savePath)) {
                    rc = -1871379711; // ファイル作成失敗
                    break loop;
                }

                final String bookId = index.info.bookId;
                final String format = index.info.format;

                OutputStream out = null; // ファイル出力用
                boolean dvcZip = false;
                // Only .bin files of BSRMF books are encrypted on write. Every other file is
                // opened for appending, so bytes kept from an interrupted fetch stay in front of
                // the resumed ones.
                if (StringUtils.equalsIgnoreCaseNonBlank(BridgeFileUtils.getFileExtension(savePath), ".bin") &&
                    StringUtils.equalsIgnoreCaseNonBlank(format, "BSRMF")) {
                    dvcZip = true;
                }
                if (dvcZip) {
                    // 書籍IDから暗号化用の鍵とIVを生成する
                    final byte[] digest = new byte[32];
                    final byte[] keyData = new byte[16];
                    final byte[] ivData = new byte[16];
                    int digestRc;
                    try {
                        final byte[] bookIdBytes = bookId.getBytes("UTF-8");
                        digestRc = CipherHelper.computeSha256(bookIdBytes, bookId.length(), digest, 0);
                    } catch (UnsupportedEncodingException e) {
                        digestRc = 0;
                    }
                    // A zero result from computeSha256, or a failed UTF-8 encoding, leaves out
                    // null, and the file-creation code follows below.
                    if (digestRc != 0) {
                        // Digest bytes 0–15 become the AES key and bytes 16–31 the IV, so the same
                        // book ID gives the same pair on every run.
                        System.arraycopy(digest, 0, keyData, 0, keyData.length);
                        final SecretKeySpec key = new SecretKeySpec(keyData, "AES");

                        System.arraycopy(digest, 16, ivData, 0, ivData.length);
                        final IvParameterSpec iv = new IvParameterSpec(ivData);

                        try {
                            // The encrypted stream opens the file without append. Any failure
                            // while building the cipher or opening the file is caught as Throwable
                            // and ends in the same file-creation code.
                            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

                            // ファイル出力を行う
                            out = new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(savePath, false)), cipher);
                        } catch (Throwable e) {
                            out = null;
                        }
                    }
                } else {
                    // ファイル出力を行う
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(savePath, true);
                        out = fileOutputStream;
                    } catch (FileNotFoundException e) {
                        out = null;
                    }
                }
                if (out == null) {
                    rc = -1871379711; // ファイル作成失敗
                    break loop;
                }

                // 再開対象のファイルは既存ファイルのサイズから取得する
                cur.downloaded = i == fileIndex ? new File(cur.savePath).length() : 0;
                // cur.downloaded is the existing file's length only for the file being resumed;
                // later files start at 0. The record is saved before the fetch, so an interruption
                // mid-file resumes at this file.
                saveRecord(index, cur); // 取得対象のfileIndex

                // ダウンロード設定
                String url2 = cur.baseUrl;
                ArrayList<QueryParam> queryParams = new ArrayList<>();
                // cur.params can't be null here, because a URL that failed to parse has already
                // left the loop.
                for (Map.Entry<String, String> entry : cur.params.entrySet()) {
                    queryParams.add(new QueryParam(entry.getKey(), entry.getValue()));
                }
                // The server is asked to start at cur.downloaded. For example, 4096 bytes already
                // on disk send offset 4096, and resumeOffset gives the fetcher the same value.
                queryParams.add(new QueryParam("offset", Long.toString(cur.downloaded)));
                UrlFetcher connection = HttpClientFactory.create();
                connection.post = true;
                connection.resumeOffset = cur.downloaded;

                BaseDownloadTask.StreamResult res2 = null;
                try {
                    // fetchResult either returns null, which gives -1871379967, or throws a
                    // DataAccessException whose code becomes rc. In both cases res2 stays null and
                    // nothing is read.
                    res2 = BaseDownloadTask.fetchResult(connection, url2, queryParams, status);
                    if (res2 == null) {
                        rc = -1871379967;
                    }
                } catch (DataAccessException e) {
                    rc = e.errorCode;
                }
                if (res2 != null) {
                    final InputStream inputStream = res2.stream;
                    // A header field is read from the stream before any file data. A null value
                    // means it couldn't be read, and a nonzero value is shifted by -2147459072: 5
                    // gives 5 - 2147459072, and a non-numeric value parses as -1 and gives
                    // -2147459073. Only 0 lets the body be written.
                    final String errorCd = BaseDownloadTask.readHeaderField(inputStream);
                    if (errorCd == null) {
                        connection.disconnect();
                        rc = -1871379966;
                    } else if (StringUtils.parseDecimalOrMinusOne(errorCd) != 0) {
                        connection.disconnect();
                        rc = StringUtils.parseDecimalOrMinusOne(errorCd) - 2147459072;
                    } else if (BridgeFileUtils.ensureDirectory(BridgeFileUtils.getParentPath(cur.savePath))) {

                        // ファイル取得時の処理
                        final long dlSize = cur.downloaded;
                        final int BUF_SIZE = 10 * 1024;
                        byte[] buf = new byte[BUF_SIZE];
                        // downloaded starts from the file's current length, so bytes kept from
                        // before the resume count toward the size check below.
                        long downloaded = new File(cur.savePath).length();
                        long total = sumBytes(this.files);
                        // mod counts whole 10 MiB steps of total. When total crosses into a new
                        // step, for example from 29.9 to 30 MiB (mod 2 to 3), the resume record
                        // and shelf rate are saved again.
                        int mod = (int)(total / (10 * 1024 * 1024)); // 10M

                        while (true) {
                            try {
                                final int bytes = inputStream.read(buf);
                                // End of stream and cancellation both leave the loop with rc 0.
                                // The isCancelled checks after the loop tell them apart.
                                if (bytes != -1 && !isCancelled()) {
                                    out.write(buf, 0, bytes);
                                    downloaded += bytes;
                                    cur.downloaded = downloaded;

                                    total += bytes;
                                    downloadedBytes = total;
                                    publishProgress();

                                    // 既定の処理済みサイズごとに進捗を保存する
                                    int curMod = (int)(total / (10 * 1024 * 1024));
                                    if (curMod > mod) {
                                        saveRecord(index, cur);

                                        final ContentMetadata ebook = index.info;
                                        saveStatus(getProgress(), ebook.userId, ebook.bookId);
                                        mod = curMod;
                                    }
                                    continue;
                                }
                                rc = 0;
                                break;
                            } catch (SSLProtocolException e) {
                                // SSLProtocolException gets its own code, because only that code
                                // makes the do-while run the pass again; other IOExceptions share
                                // a separate one.
                                rc = -1871379710;
                                break;
                            } catch (IOException e) {
                                rc = -1871379709;
                                break;
                            }
                        }
                        // The connection is closed on every exit from the read loop, before the
                        // size check.
                        connection.disconnect();

                        // 正常にダウンロードが行われたかをチェック
                        if (!isCancelled() && rc == 0) {
                            // Without a usable Content-Length, the expected size is the entry's
                            // size attribute.
                            long expected = cur.size;
                            // ダウンロードしたファイルサイズが想定サイズを満たしているか
                            final TextBuffer res = res2.response;
                            if (res != null) {
                                final Map<String, List<String>> hf = (Map<String, List<String>>)res.headerFields;
                                final List<String> tmp = hf.get("Content-Length");
                                if (tmp != null && tmp.size() != 0) {
                                    try {
                                        // The expected size is Content-Length minus 16 plus the
                                        // bytes held before this request. For example,
                                        // Content-Length 1016 with 500 bytes resumed expects 1500
                                        // bytes on disk.
                                        expected = Long.parseLong(tmp.get(0)) - 16L + dlSize;
                                    } catch (Exception e) {
                                        // 解析に失敗した場合は想定サイズのまま判定する
                                    }
                                }
                            }
                            // Too few and too many bytes get different codes. The short-file code
                            // is one of the two that skip the clearing below.
                            if (cur.downloaded < expected) {
                                rc = -1871379199;
                            } else if (cur.downloaded > expected) {
                                rc = -1871379198;
                            } else {
                                rc = 0;
                            }
                        }
                    } else {
                        connection.disconnect();
                        rc = -1871379965; // ディレクトリ作成失敗
                    }
                }

                // The output is closed whatever happened, before any clearing of the temp folder.
                BaseDownloadTask.closeQuietly(out);
                if (rc != 0) {
                    // Failures fall into three groups. A null response or a short file, and the
                    // file-creation, SSL and I/O codes through the empty case, keep the temp
                    // folder and save the record. Every other code clears the temp folder, sets
                    // the shelf rate to 0 and leaves the loop without saving the record.
                    if (rc != -1871379967 && rc != -1871379199) {
                        switch (rc) {
                            case -1871379711:
                            case -1871379710:
                            case -1871379709:
                                break;
                            default: {
                                BridgeFileUtils.clearDirectory(content.tempPath); // エラーが発生した場合はダウンロード対象ファイルのクリア
                                // 該当ブックのステータスをリセット
                                final ContentMetadata ebook3 = index.info;
                                saveStatus(0, ebook3.userId, ebook3.bookId);
                                break loop;
                            }
                        }
                    }
                    // Saving the record and the rate keeps the partial file resumable from
                    // cur.downloaded on the next pass or run.
                    saveRecord(index, cur); // チャンク単位で中断の可能性あり
                    final ContentMetadata ebook2 = index.info;
                    saveStatus(getProgress(), ebook2.userId, ebook2.bookId);
                    break;
                }
                // A cancel ends the pass with rc 0 after saving where it stopped, so downloadFiles
                // returns 0 and a later run resumes from this file.
                if (isCancelled()) {
                    saveRecord(index, cur);
                    // 停止時点の状態を更新
                    final ContentMetadata ebook = index.info;
                    saveStatus(getProgress(), ebook.userId, ebook.bookId);
                    rc = 0;
                    break;
                }
            }
            ++retry;
        } while (rc == -1871379710 && retry <= 10); // SSLエラーの場合はリトライを行う

        // 異常終了
        if (rc != 0) {
            return rc;
        }
        if (isCancelled()) {
            return 0;
        }

        // 後処理
        state = DownloadState.DOWNLOAD_AFTERTREATMENT;
        publishProgress();

        try {
            // A DataAccessException from postProcess clears both folders and is rethrown to
            // doInBackground's catch.
            rc = postProcess(content, index, this.files);
            if (rc != 0) {
                BridgeFileUtils.clearDirectory(content.targetPath);
                BridgeFileUtils.clearDirectory(content.tempPath);
            }
        } catch (DataAccessException e) {
            BridgeFileUtils.clearDirectory(content.targetPath);
            BridgeFileUtils.clearDirectory(content.tempPath);
            throw e;
        }

        return rc;
    }

    /** SHA-256 (hex) of the file's bytes followed by the device id; null when the file can't be read. */
    private static String computeHash(String path, String deviceId) {
        // A null device id is hashed as an empty string.
        try (InputStream in = new FileInputStream(path)) {
            final java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
            final byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            md.update((deviceId == null ? "" : deviceId).getBytes("UTF-8"));
            final StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes the book's folder and the temp folder of the download; 0 when both exist. */
    private static int prepareDirectories(String targetPath, String tempPath) {
        // A blank path of either kind gets the directory-creation code without touching the disk.
        // The temp folder is created only when creating the target folder succeeds.
        if (StringUtils.isBlank(targetPath) || StringUtils.isBlank(tempPath)) {
            return -1871379965;
        }
        return BridgeFileUtils.ensureDirectory(targetPath) && BridgeFileUtils.ensureDirectory(tempPath) ? 0 : -1871379965;
    }

    /**
     * Records the book's download state on the shelf: 100 marks it downloaded (STATE 1), any
     * other rate as downloading (STATE 2) with that rate; 0 when written.
     */
    public final int saveStatus(int rate, String userId, String bookId) {
        return updateShelfRow("UPDATE BOOK_CONTENTINFO_TBL SET STATE=?, DOWNLOAD_PROGRESS=? WHERE USER_ID=? AND BOOK_ID=?",
                new Object[]{rate >= 100 ? 1 : 2, rate, userId, bookId}, -1871378430);
    }

    /** Records on the shelf where the book's files go: its storage, its folder and its temp folder; 0 when written. */
    public final int saveLocation(DownloadContentInfo content, String userId, String bookId) {
        return updateShelfRow("UPDATE BOOK_CONTENTINFO_TBL SET SAVE_FLAG=?, SAVE_PATH=?, TEMP_SAVE_PATH=? WHERE USER_ID=? AND BOOK_ID=?",
                new Object[]{content.storageCode, content.targetPath, content.tempPath, userId, bookId}, -1871378430);
    }

    /** Clears the book's new-content flag once its new files are in place; 0 when written. */
    public final int resetBookFlag(String userId, String bookId) {
        return updateShelfRow("UPDATE BOOK_CONTENTINFO_TBL SET CONTENT_UPDATE_FLAG=? WHERE USER_ID=? AND BOOK_ID=?",
                new Object[]{0, userId, bookId}, -1871378429);
    }

    /** Runs one update of the book's shelf row in a transaction; 0 when written, else the failure code given. */
    private int updateShelfRow(String sql, Object[] args, int failure) {
        // Any Throwable, including a failure to open the database, becomes the given code. Commit
        // is skipped on that path, and the transaction is ended in finally.
        SQLiteDatabase db = null;
        try {
            db = BookDatabaseHelper.getInstance(getContext()).getWritableDatabase();
            DatabaseUtils.beginTransaction(db);
            db.execSQL(sql, args);
            DatabaseUtils.commitTransaction(db);
            return 0;
        } catch (Throwable e) {
            return failure;
        } finally {
            DatabaseUtils.endTransaction(db);
        }
    }

    /**
     * ダウンロード対象ファイルのサイズを合計する
     *
     * @param content 書籍ダウンロードパックデータ
     * @return 合計サイズ
     */
    public static long totalSize(DownloadContentInfo content) {
        // Uses the same size attributes as the download list, so a missing or non-numeric one
        // makes Long.parseLong throw NumberFormatException.
        long size = 0;
        for (XmlUtils.Entry e : content.entries) {
            size += Long.parseLong(e.getAttribute("size"));
        }

        return size;
    }

    /**
     * パスが指定ディレクトリ配下にあるか判定する
     *
     * @param baseDir ディレクトリ
     * @param path    判定対象のパス
     * @return 配下にある場合はtrue
     */
    private static boolean isWithinDirectory(String baseDir, String path) {
        // The base gets a trailing separator so a sibling sharing the start of its name isn't
        // counted. With base /a/b, /a/b/x is inside, while /a/bc/x and /a/b itself are not. An
        // IOException while canonicalizing gives false.
        try {
            final String base = new File(baseDir).getCanonicalPath();
            final String target = new File(path).getCanonicalPath();
            final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 中断時のレコードを取得する
     *
     * @param index 目次情報
     * @return 中断時のレコード情報
     */
    public final DownloadResumeInfo queryRecord(BookIndex index) {
        // Returns the first row matching the book's user and book IDs, or null when there is none
        // or the query fails. A SQLException and any other Throwable are logged with different
        // codes. A null result makes downloadFiles start from the first file.
        final SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());
        DownloadResumeInfo info = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();

            // ユーザーID、書籍IDが一致するレコードを取得する
            final TableAccessor impl = new TableAccessor(db, 3);
            final ContentMetadata ebook = index.info;

            ArrayList<String> args = Preconditions2.listOf(ebook.userId, ebook.bookId);
            ArrayList<DownloadResumeInfo> rows;
            try {
                rows = impl.queryRows(" WHERE USER_ID=? AND BOOK_ID=? ", args.toArray(new String[args.size()]), "");
            } catch (SQLException e) {
                ErrorLogger.logError(e, -1876426239);
                return info;
            } catch (Throwable e) {
                ErrorLogger.logError(e, -1876426238);
                return info;
            }

            if (!rows.isEmpty()) {
                info = rows.get(0);
            }
        } catch (SQLException e) {
            // ignore
        }

        return info;
    }

    /**
     * 中断時のレコードを登録する
     *
     * @param index     目次情報
     * @param targetFile 最後に取得対象となったファイル
     */
    public final void saveRecord(BookIndex index, FontFile targetFile) {
        // 中断時のレコードを取得する
        DownloadResumeInfo record = queryRecord(index);
        // Reads the current record first to choose between insert and update, then writes in one
        // transaction. Any failure is dropped without a code. Byte counts are stored as int.
        boolean insert = false;

        SQLiteDatabase db = null;
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());
        try {
            db = helper.getWritableDatabase();
            DatabaseUtils.beginTransaction(db);
            TableAccessor impl = new TableAccessor(db, 3);
            if (record == null) {
                insert = true;
                record = new DownloadResumeInfo();
                record.userId = index.info.userId;
                record.bookId = index.info.bookId;
            }
            record.deviceId = index.info.deviceId;
            // contentDataNo is the list index of the file in progress, which a later run resumes
            // from. contentModifiedDate lets that run notice a changed book.
            record.contentDataNo = targetFile.index;
            record.contentSaveByte = (int)targetFile.downloaded;
            record.totalSaveByte = (int)downloadedBytes;
            record.contentModifiedDate = index.info.contentsModifiedDate;
            if (insert) {
                impl.insertContentInfo(record);
            } else {
                impl.updateContentInfo(record);
            }
            DatabaseUtils.commitTransaction(db);
        } catch (Throwable e) {
        } finally {
            DatabaseUtils.endTransaction(db);
        }
    }

    /**
     * コンテンツ内の後処理を行う
     *
     * @param content 書籍ダウンロードパックデータ
     * @param index   目次情報
     * @param files   書籍パック
     * @return ステータスコード
     * @throws DataAccessException
     */
    public final int postProcess(DownloadContentInfo content, BookIndex index, ArrayList<FontFile> files) throws DataAccessException {

        // Finishes a fully fetched book in order: unzip, move, hash, update the index, delete the
        // resume record and mark the book 100%. Each step's failure returns its code, except the
        // record deletion, which throws DataAccessException.
        final String fmt = index.info.format;
        int rc = 0;

        if (StringUtils.equalsIgnoreCaseNonBlank(fmt, "DIVF2") ||
            StringUtils.equalsIgnoreCaseNonBlank(fmt, "EPUB2IV")) {
            loop:
            for (FontFile f : files) {
                // Only names that contain "dvc" and end in .bin are unzipped. Each is extracted
                // into the temp folder itself and then deleted, so the move below carries its
                // contents.
                final String filename = f.fileName;
                // 展開対象のファイルか判定する
                if (!filename.contains("dvc") || !filename.endsWith(".bin")) {
                    continue;
                }

                // ZIPを展開する
                final String outPath = content.tempPath;
                final String zipPath = outPath + "/" + filename;
                boolean unzipped = false;
                // An empty temp path, or a zip path that resolves outside it, counts as a failed
                // unzip.
                if (outPath != null && outPath.length() != 0 && zipPath.length() != 0 && isWithinDirectory(outPath, zipPath)) {
                    FileInputStream stream = null;
                    try {
                        stream = new FileInputStream(zipPath);
                        unzipped = BookViewerHelper.extractZipTo(stream, outPath);
                    } catch (Throwable e) {
                        unzipped = false;
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                if (!unzipped) {
                    rc = -1871379455;
                    break loop;
                }

                // 展開済zipファイルを削除する
                if (!BridgeFileUtils.deleteQuietly(zipPath)) {
                    rc = -1871379454;
                    break loop;
                }
            }
        }

        // Unzip and delete failures clear the temp folder before returning; downloadFiles then
        // clears both folders as well.
        if (rc != 0) {
            // エラーが発生した場合はダウンロード対象ファイルのクリア
            BridgeFileUtils.clearDirectory(content.tempPath);
            return rc;
        }

        final String tempPath = content.tempPath;
        final String targetPath = content.targetPath;
        // The whole temp folder is moved into the book's folder. If the move fails, downloadFiles
        // clears both folders after the code returns.
        if (!BridgeFileUtils.moveFile(tempPath, targetPath)) {
            // ファイルの移動時にエラーが発生した場合
            return -1871378943;
        }

        // The store's cached index may be the old copy's.
        BrowseLimitStore.getInstance(getContext()).bookIndex = new BookIndex();

        final String format = index.info.format;
        final String variant = index.info.variant;
        String filee = targetPath;
        // Index.bin and face.bin go to RandomFilePicker.pick as the exclusions for every search
        // below.
        ArrayList<String> exclusions = Preconditions2.listOf("Index.bin", "face.bin");
        ArrayList<String> extensions = new ArrayList<>();
        // 書式ごとに検索対象の拡張子を決める
        if (StringUtils.equalsIgnoreCaseNonBlank(format, "XMDF")) {
            extensions.add(".zbf");
        } else if (StringUtils.equalsIgnoreCaseNonBlank(format, "BSF")) {
            extensions.add(".bin");
        } else if (StringUtils.equalsIgnoreCaseNonBlank(format, "BSRMF")) {
            extensions.add(".bin");
        } else if (StringUtils.equalsIgnoreCaseNonBlank(format, "BOOK")) {
            // BOOK variant C searches .book and then .tmf, and variant B searches only .book. Any
            // other variant leaves the list empty, so nothing is picked and -1871378942 is
            // returned.
            if (StringUtils.equalsIgnoreCaseNonBlank(variant, "C")) {
                extensions.add(".book");
                extensions.add(".tmf");
            } else if (StringUtils.equalsIgnoreCaseNonBlank(variant, "B")) {
                extensions.add(".book");
            }
        } else if (StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF2")) {
            extensions.add(".bin");
        } else if (StringUtils.equalsIgnoreCaseNonBlank(format, "MCBook")) {
            extensions.add(".mcc");
        } else if (StringUtils.equalsIgnoreCaseNonBlank(format, "EPUBX")) {
            extensions.add(".epubx");
        } else if (StringUtils.equalsIgnoreCaseNonBlank(format, "EPUB2IV")) {
            extensions.add(".bin");
        }
        // 書式ごとに検索対象のディレクトリを決める
        if (!StringUtils.equalsIgnoreCaseNonBlank(format, "XMDF") &&
            !StringUtils.equalsIgnoreCaseNonBlank(format, "BSF") &&
            !StringUtils.equalsIgnoreCaseNonBlank(format, "BSRMF") &&
            !StringUtils.equalsIgnoreCaseNonBlank(format, "BOOK")) {
            // DIVF2 and EPUB2IV search the unzipped dvc subfolder (full2400 and full
            // respectively). Every other format searches the book's folder itself.
            if (StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF2")) {
                filee = filee + "/dvc/full2400";
            } else if (StringUtils.equalsIgnoreCaseNonBlank(format, "EPUB2IV")) {
                filee = filee + "/dvc/full";
            } else if (!StringUtils.equalsIgnoreCaseNonBlank(format, "MCBook")) {
                StringUtils.equalsIgnoreCaseNonBlank(format, "EPUBX");
            }
        }

        String url = "";
        String picked;
        // BOOKの場合は拡張子ごとに順に検索する
        if (StringUtils.equalsIgnoreCaseNonBlank(format, "BOOK")) {
            picked = "";
            // Extensions are tried one at a time, and the first nonblank pick wins.
            for (String extension : extensions) {
                if (StringUtils.isBlank(filee) || StringUtils.isBlank(extension)) {
                    picked = "";
                } else {
                    ArrayList<String> tmp1 = new ArrayList<>();
                    tmp1.add(extension);
                    picked = RandomFilePicker.pick(tmp1, exclusions, filee);
                }
                if (!StringUtils.isBlank(picked)) {
                    break;
                }
            }
        } else {
            picked = RandomFilePicker.pick(extensions, exclusions, filee);
        }
        if (StringUtils.isBlank(picked)) {
            return -1871378942;
        }

        // 書籍ハッシュ値を取得する
        String contentHash = computeHash(picked, DeviceUtils.getDeviceId(getContext()));
        if (contentHash == null) {
            return -1871378941;
        }
        // url is the picked path from the book ID onward: /data/files/B1/dvc/full/p.bin with ID B1
        // gives B1/dvc/full/p.bin. When "B1/" isn't in the path, url stays empty.
        int bookIdLocation = picked.indexOf(index.info.bookId + "/");
        if (bookIdLocation != -1) {
            url = picked.substring(bookIdLocation);
        }
        // 目次XMLファイルのhashFilePath属性値を更新
        Element root2 = XmlUtils.parse(index.indexXml);
        // Each attribute is written by parsing, setting it and re-serializing with an XML
        // declaration, so contentHash is added to XML that already carries hashFilePath. XML that
        // doesn't parse leaves both the attribute and index.info unchanged without a failure code.
        if (root2 != null) {
            root2.setAttribute("hashFilePath", url);
            index.indexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".concat(XmlUtils.toXmlString(root2));
            index.info.hashFilePath = url;
        }
        // 目次XMLファイルのcontentHash属性値を更新
        Element root3 = XmlUtils.parse(index.indexXml);
        if (root3 != null) {
            root3.setAttribute("contentHash", contentHash);
            index.indexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".concat(XmlUtils.toXmlString(root3));
            index.info.contentHash = contentHash;
        }
        // verifyIndex runs on the updated index before anything on the shelf changes; a nonzero
        // result stops here.
        rc = index.verifyIndex();
        if (rc != 0) {
            return rc;
        }

        // 書籍パック情報を削除する
        SQLiteDatabase db = null;
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());
        try {
            db = helper.getWritableDatabase();
            DatabaseUtils.beginTransaction(db);
            TableAccessor impl = new TableAccessor(db, 3);
            final ContentMetadata info = index.info;
            // Deletes the book's resume record through the same accessor kind (3) that queryRecord
            // and saveRecord use, so a later download starts from the first file.
            impl.deleteBook(info.userId, info.bookId);
            DatabaseUtils.commitTransaction(db);
        } catch (Throwable e) {
            throw new DataAccessException(e, -1871378431);
        } finally {
            DatabaseUtils.endTransaction(db);
        }

        // 書籍情報のステータス更新
        final ContentMetadata ebook = index.info;
        rc = resetBookFlag(ebook.userId, ebook.bookId);
        if (rc != 0) {
            return rc;
        }

        // ダウンロード完了済み（100%）に更新する
        final ContentMetadata ebook2 = index.info;
        // The 100% update comes last, so state 1, which makes downloadFiles return at once, is
        // written only after the files are in place and the record is gone.
        rc = saveStatus(100, ebook2.userId, ebook2.bookId);
        if (rc != 0) {
            return rc;
        }

        return 0;
    }
}
