/*
 * Downloads a font group in a background task. It first posts a random value and its salted
 * SHA-256 to learn which files the group has. It then streams each file into a temporary
 * directory, decrypts each one into the group's font directory, and finally writes an encrypted
 * copy of the font description as fontInfo.xml. doInBackground drives downloadFontSet and moves
 * the shared state field through pretreatment, downloading, aftertreatment and then exit or error,
 * calling publishProgress at each step so onProgressUpdate can report the state and byte counts.
 * Failures once downloading has begun remove the temporary files.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jp.co.seldevex.cipher.Cipher;
import jp.co.seldevex.cipher.CipherHelper;

import org.w3c.dom.Element;

public final class FontDownloadTask extends BaseDownloadTask {
    /**
     * Shared generator for the val1 value that downloadFontSet sends with the group request.
     */
    public static final SecureRandom random = new SecureRandom();
    /**
     * One entry per file of the group, filled by downloadFontSet before streaming starts; the
     * progress totals are summed from each entry's downloaded count.
     */
    public ArrayList<FontFile> fontFiles;

    public FontDownloadTask(Context context, BaseDownloadTask.DownloadListener listener) {
        super(context, listener);
    }

    /**
     * Closes whichever streams are non-null and ignores close failures, so the second close still
     * runs when the first one throws.
     */
    public static void closeStreams(FileInputStream in, FileOutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e2) {
            }
        }
    }

    /**
     * True only when path's canonical form lies strictly inside base. The separator appended to
     * base stops a sibling such as /data/FontX from matching /data/Font, and base itself fails for
     * the same reason. A name like ../x resolves outside base and gives false, as does any
     * IOException raised while canonicalising.
     */
    private static boolean isWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /** The bytes downloaded so far over all the files. */
    private static long sumDownloadedBytes(ArrayList<FontFile> files) {
        long sum = 0L;
        for (FontFile file : files) {
            sum += file.downloaded;
        }
        return sum;
    }

    /**
     * Runs the whole download while holding the ResourceGuard, which the finally block releases on
     * every return and on any exception. params must really be a DownloadParams array with at
     * least one element, and only the first element is used. The int result is boxed and passed on
     * to onPostExecute.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        DownloadParams[] downloadParams = (DownloadParams[]) params;
        ResourceGuard lg = new ResourceGuard(getContext());
        lg.acquire();
        try {
            this.state = DownloadState.DOWNLOAD_PRETREATMENT;
            publishProgress(new Void[0]);
            // A nonzero network check ends the task before any request is sent, leaving the state
            // at DOWNLOAD_ERROR for onPostExecute.
            int err = BaseDownloadTask.checkNetworkError(getContext());
            if (err != 0) {
                this.state = DownloadState.DOWNLOAD_ERROR;
                publishProgress(new Void[0]);
                return err;
            }
            int err2 = downloadFontSet(downloadParams[0]);
            if (err2 != 0) {
                this.state = DownloadState.DOWNLOAD_ERROR;
                publishProgress(new Void[0]);
                return err2;
            }
            // downloadFontSet also returns 0 when it is cancelled, so this check keeps a cancelled
            // task from being marked DOWNLOAD_EXIT.
            if (isCancelled()) {
                return 0;
            }
            this.state = DownloadState.DOWNLOAD_EXIT;
            publishProgress(new Void[0]);
            return err2;
        } finally {
            lg.release();
        }
    }

    /**
     * Runs every phase for one font group and returns 0 on success, or the first error code it
     * meets; after a cancellation noticed between steps it returns 0. The server request, XML
     * parse, free-space check, each file download, each decryption and the fontInfo.xml write can
     * each stop the work at that point.
     */
    public final int downloadFontSet(DownloadParams params) {
        StringBuilder sbResponse = new StringBuilder();
        // val1 is a random value formatted with at least 12 zero-padded digits and cut to its
        // first 12, so 345 becomes 000000000345, while a 19-digit value keeps only its leading 12
        // digits.
        long val1_prefix_long = Math.abs((random.nextLong() * 227) + 1);
        String val1_prefix = String.format(Locale.getDefault(), "%012d", val1_prefix_long);
        if (val1_prefix.length() > 12) {
            val1_prefix = val1_prefix.substring(0, 12);
        }
        String val2;
        try {
            // val2 is the hex SHA-256 of val1 followed by the salt. It stays empty when encoding
            // fails or computeSha256 returns 0, and it is stored on params so every file request
            // later sends it.
            byte[] val2_bytes = val1_prefix.concat("YOUR_SALT").getBytes("UTF-8");
            byte[] val2_hash = new byte[32];
            if (CipherHelper.computeSha256(val2_bytes, val2_bytes.length, val2_hash, 0) != 0) {
                val2 = StringUtils.toHex(32, val2_hash);
            } else {
                val2 = "";
            }
        } catch (UnsupportedEncodingException e) {
            val2 = "";
        }
        params.val2 = val2;
        String url = params.url;
        ArrayList<QueryParam> p = new ArrayList<>();
        p.add(new QueryParam("device_type", params.deviceType));
        p.add(new QueryParam("font_group_id", params.type));
        p.add(new QueryParam("val1", val1_prefix));
        p.add(new QueryParam("val2", val2));
        UrlFetcher fetcher = HttpClientFactory.createFetcher();
        fetcher.post = true;
        int err;
        try {
            sbResponse.append(BaseDownloadTask.fetchString(fetcher, url, p, this.status));
            err = 0;
        } catch (DataAccessException ex) {
            err = ex.errorCode;
        }
        if (err != 0) {
            return err;
        }
        if (isCancelled()) {
            return 0;
        }
        StringBuilder fontInfoXml = new StringBuilder();
        String response = sbResponse.toString();
        AppSettings settings = AppSettings.getInstance(getContext());
        // Parsing checks, in order, that the response is XML, that it has a code element, that the
        // code is 0, and that a data element exists; each miss has its own code. A nonzero server
        // code goes to onResultCode and becomes the base code plus the server code when positive,
        // so 3 gives base + 3, while any negative code gives the base alone.
        Element doc = XmlUtils.parse(response);
        int parsserr;
        if (doc == null) {
            parsserr = -1871641855;
        } else {
            // A non-empty appVersion is saved even if the rest of the response is rejected
            // afterwards.
            String appVersion = XmlUtils.getChildText(doc, "appVersion");
            if (!StringUtils.isEmpty(appVersion)) {
                settings.setAppVersion(appVersion);
                settings.save();
            }
            String code = XmlUtils.getChildText(doc, "code");
            if (StringUtils.isEmpty(code)) {
                parsserr = -1871641854;
            } else {
                int response_code = StringUtils.toInt(code);
                if (response_code != 0) {
                    onResultCode(response_code);
                    parsserr = -2147467264;
                    if (response_code > 0) {
                        parsserr = -2147467264 + response_code;
                    }
                } else {
                    Element element_Data = XmlUtils.getChild(doc, "data");
                    if (element_Data == null) {
                        parsserr = -1871641853;
                    } else {
                        // The data element is serialised back into a standalone XML document for
                        // FontInfoParser.
                        fontInfoXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".concat(XmlUtils.toXmlString(element_Data)));
                        parsserr = 0;
                    }
                }
            }
        }
        if (parsserr != 0) {
            return parsserr;
        }
        FontInfoParser parser = FontInfoParser.parseFontInfo(getContext(), fontInfoXml.toString());
        if (parser == null) {
            return -1871642366;
        }
        if (isCancelled()) {
            return 0;
        }
        ResultInfo fontGroupInfo = parser.fontGroup;
        ArrayList<ResultInfo.Builder> a_items = fontGroupInfo.items;
        int byteSum = 0;
        // Each item's value holds that file's size in bytes as text; their sum sizes the
        // free-space check below.
        for (ResultInfo.Builder v : a_items) {
            byteSum += Integer.parseInt(v.value);
        }
        // Require room for twice the download: the encrypted files plus their decrypted copies
        if (!DatabaseUtils.hasFreeSpace(getContext(), StorageType.MAIN_MEMORY, byteSum * 2L)) {
            return -1871642367;
        }
        // Every file is fetched from the group's key URL. An item's label, value, key and items
        // become the file name, size, font id and val1, while val2 comes from the group request.
        String downloadUrl = fontGroupInfo.key;
        ArrayList<FontFile> files = new ArrayList<>();
        for (ResultInfo.Builder item : a_items) {
            FontFile fileInfo = new FontFile();
            fileInfo.url = downloadUrl;
            fileInfo.fileName = item.label;
            fileInfo.size = Integer.parseInt(item.value);
            fileInfo.fontId = item.key;
            fileInfo.val1 = item.items;
            fileInfo.val2 = params.val2;
            files.add(fileInfo);
        }
        this.fontFiles = files;
        this.state = DownloadState.DOWNLOADING;
        long totalBytes = 0L;
        for (FontFile fileInfo : files) {
            totalBytes += fileInfo.size;
        }
        this.totalBytes = totalBytes;
        this.downloadedBytes = sumDownloadedBytes(this.fontFiles);
        publishProgress(new Void[0]);
        // Encrypted downloads land in this temporary directory, which is deleted after decryption
        // or on any failure.
        String fontPath = BridgeFileUtils.getDataDirectory(getContext()) + "/TempEbook/DL/Font";
        // length22 holds the current file's error code; the loop stops at the first nonzero one,
        // so it is 0 at the start of every pass.
        int length22 = 0;
        for (FontFile file : this.fontFiles) {
            String url2 = file.url;
            ArrayList<QueryParam> params3 = new ArrayList<>();
            params3.add(new QueryParam("val1", file.val1));
            params3.add(new QueryParam("val2", file.val2));
            params3.add(new QueryParam("font_id", file.fontId));
            UrlFetcher fileFetcher = HttpClientFactory.createFetcher();
            fileFetcher.post = true;
            InputStream stm = null;
            try {
                // A null stream or a DataAccessException fails the file. The header field read
                // next must parse to 0 before any body bytes are saved; a nonzero value is offset
                // by a constant into its own error code.
                stm = BaseDownloadTask.downloadStream(fileFetcher, url2, params3, this.status);
                if (stm == null) {
                    length22 = -1871640831;
                }
            } catch (DataAccessException ex2) {
                length22 = ex2.errorCode;
            }
            if (stm != null) {
                String ecode = BaseDownloadTask.readHeaderField(stm);
                if (ecode == null) {
                    fileFetcher.disconnect();
                    length22 = -1871640830;
                } else {
                    int l_ecode = StringUtils.toInt(ecode);
                    if (l_ecode != 0) {
                        fileFetcher.disconnect();
                        length22 = l_ecode - 2147479552;
                    } else {
                        String fileFullPath = StringUtils.withTrailingSlash(fontPath) + file.fileName;
                        // The file name comes from the server, so a name that canonicalises
                        // outside fontPath is refused before anything is written, and so is a
                        // parent directory that cannot be created.
                        if (!isWithin(fontPath, fileFullPath) || !BridgeFileUtils.ensureDirectory(BridgeFileUtils.getParentPath(fileFullPath))) {
                            fileFetcher.disconnect();
                            length22 = -1871640829;
                        } else {
                            OutputStream fos = null;
                            try {
                                try {
                                    fos = new FileOutputStream(fileFullPath);
                                } catch (FileNotFoundException e3) {
                                    // reported below as a missing output stream
                                }
                                if (fos == null) {
                                    length22 = -1871640575;
                                } else {
                                    byte[] data = new byte[10240];
                                    long length_downloadedBytes = 0L;
                                    int read_size;
                                    // Copies in 10 KB chunks until end of stream or cancellation,
                                    // updating this file's downloaded count and the overall total
                                    // after each chunk so progress moves within a file. A
                                    // cancelled copy still leaves length22 at 0; the cancellation
                                    // check after the loop handles it.
                                    while ((read_size = stm.read(data)) != -1 && !isCancelled()) {
                                        fos.write(data, 0, read_size);
                                        length_downloadedBytes = file.downloaded = length_downloadedBytes + read_size;
                                        this.downloadedBytes = sumDownloadedBytes(this.fontFiles);
                                        publishProgress(new Void[0]);
                                    }
                                    length22 = 0;
                                }
                            } catch (IOException e4) {
                                length22 = -1871640574;
                            } finally {
                                BaseDownloadTask.closeQuietly(fos);
                                try {
                                    stm.close();
                                } catch (IOException e5) {
                                }
                            }
                            fileFetcher.disconnect();
                        }
                    }
                }
            }
            if (length22 != 0) {
                break;
            }
            this.downloadedBytes = sumDownloadedBytes(this.fontFiles);
            publishProgress(new Void[0]);
            if (isCancelled()) {
                break;
            }
        }
        if (length22 != 0) {
            BridgeFileUtils.deleteDirectoryTree(fontPath);
            return length22;
        }
        if (isCancelled()) {
            BridgeFileUtils.deleteDirectoryTree(fontPath);
            return 0;
        }
        this.state = DownloadState.DOWNLOAD_AFTERTREATMENT;
        publishProgress(new Void[0]);
        String GroupLabel = fontGroupInfo.label;
        String assertDecPath = NetUtils.fontsPath(getContext(), GroupLabel);
        int length;
        Iterator<FontFile> it2 = this.fontFiles.iterator();
        while (true) {
            if (!it2.hasNext()) {
                if (!BridgeFileUtils.deleteDirectoryTree(fontPath)) {
                    length = -1871641599;
                } else {
                    length = 0;
                }
                break;
            }
            FontFile file2 = it2.next();
            String encFullPath = Preconditions2.builderOf(fontPath, "/").append(file2.fileName).toString();
            // A stored file whose length differs from the size the server announced fails the
            // whole group, which catches truncated downloads.
            if (new File(encFullPath).length() != file2.size) {
                BridgeFileUtils.deleteDirectoryTree(fontPath);
                length = -1871641598;
                break;
            }
            String filename = file2.fileName;
            // Both the encrypted source and the decrypted target must resolve inside their own
            // directories, and the font directory must exist, before decryption starts.
            if (!isWithin(fontPath, encFullPath) || !isWithin(assertDecPath, SharedHelpers.concatStrings(assertDecPath, "/", filename)) || !BridgeFileUtils.ensureDirectory(assertDecPath)) {
                length = -1871641343;
            } else {
                CipherHelper.CipherKey scope = CipherHelper.CipherKey.KEY4;
                Cipher cipher = new Cipher();
                // Each file starts its chain with the first 16 bytes of KEY4's key material as the
                // IV; the library check and the key selection must both return 0.
                byte[] iv = new byte[16];
                System.arraycopy(scope.getKeyBytes(), 0, iv, 0, 16);
                if (cipher.verifyLibrary() != 0 || cipher.DesignateKey(scope.index) != 0) {
                    length = -1871641342;
                } else {
                    File encfile = new File(SharedHelpers.concatStrings(fontPath, "/", filename));
                    File decfile = new File(SharedHelpers.concatStrings(assertDecPath, "/", filename));
                    byte[] dec_buffer = new byte[10240];
                    // The file length shows which chunk is last: blocks counts the bytes read so
                    // far and equals fileSize only on the final read, and only that chunk is
                    // decrypted with padding. A 24592-byte file reads as 10240, 10240 and 4112
                    // bytes, and only the third chunk has padding set.
                    long fileSize = encfile.length();
                    FileOutputStream fos4 = null;
                    FileInputStream stm2 = null;
                    try {
                        stm2 = new FileInputStream(encfile);
                        fos4 = new FileOutputStream(decfile);
                        int blocks = 0;
                        boolean lastblock = false;
                        boolean firstblock = true;
                        while (true) {
                            int read_size2 = stm2.read(dec_buffer, 0, 10240);
                            if (read_size2 <= -1) {
                                break;
                            }
                            blocks += read_size2;
                            if (blocks == fileSize) {
                                lastblock = true;
                            }
                            // The shared CipherHelper lock is held only around the transform and
                            // the IV update, and it is released before a failed status throws.
                            CipherLock cipherLock = CipherHelper.lock;
                            cipherLock.lock();
                            Cipher.CipherRequest decryption = new Cipher.CipherRequest();
                            decryption.mode = 0;
                            decryption.setIv(iv);
                            decryption.setChain(new byte[16]);
                            decryption.setData(dec_buffer);
                            decryption.length = read_size2;
                            decryption.padding = lastblock;
                            Cipher.CipherResult result = cipher.transform(decryption);
                            if (result.status >= 0) {
                                // The last encrypted block becomes the IV of the next chunk
                                System.arraycopy(dec_buffer, read_size2 - 16, iv, 0, 16);
                            }
                            cipherLock.unlock();
                            if (result.status < 0) {
                                throw new IOException("Decryption failed");
                            }
                            byte[] decdata = result.getBytes();
                            // Only the last chunk has its padding stripped, using
                            // getUnpaddedLength; earlier chunks are written whole.
                            int writesize = lastblock ? CipherHelper.getUnpaddedLength(decdata) : decdata.length;
                            if (firstblock) {
                                // The first eight bytes of a decrypted file are inverted
                                for (int i4 = 0; i4 < 8; i4++) {
                                    decdata[i4] ^= 0xff;
                                }
                                firstblock = false;
                            }
                            fos4.write(decdata, 0, writesize);
                        }
                        // Reached only at end of file. Open failures and read or write failures
                        // each map to their own code, and closeStreams runs in every case.
                        length = 0;
                    } catch (FileNotFoundException e) {
                        length = -1871641086;
                    } catch (IOException e5) {
                        length = -1871641085;
                    } finally {
                        closeStreams(stm2, fos4);
                    }
                }
            }
            // Any per-file failure deletes the temporary directory and stops; files already
            // decrypted are removed below along with the font directory.
            if (length != 0) {
                BridgeFileUtils.deleteDirectoryTree(fontPath);
                break;
            }
        }
        // Once every file has decrypted, the parsed font description is encrypted with KEY2 under
        // FontInfoParser's lock and written as fontInfo.xml in the group label's font directory.
        // Each of the three branches releases the lock.
        if (length == 0) {
            CipherLock infoLock = FontInfoParser.cipherLock;
            infoLock.lock();
            byte[] fontInfo = CipherHelper.encryptString(parser.fontInfoXml, CipherHelper.CipherKey.KEY2);
            if (fontInfo.length == 0) {
                infoLock.unlock();
                length = -1874722047;
            } else if (!BridgeFileUtils.writeBytesFile(StringUtils.withTrailingSlash(NetUtils.fontsPath(parser.context, parser.fontGroup.label)).concat("fontInfo.xml"), fontInfo)) {
                infoLock.unlock();
                length = -1874722046;
            } else {
                infoLock.unlock();
                length = 0;
            }
        }
        // Any failure after decryption began deletes both the decrypted font directory and the
        // temporary one.
        if (length != 0) {
            BridgeFileUtils.deleteDirectoryTree(assertDecPath);
            BridgeFileUtils.deleteDirectoryTree(fontPath);
            return length;
        }
        return 0;
    }

    /**
     * Reports cancellation through the same two listener calls a normal run ends with: a progress
     * update carrying the CANCEL state and the current byte counts, then onFinish with code 0.
     */
    @Override
    public final void onCancelled() {
        DownloadState cancelState = this.state = DownloadState.DOWNLOAD_CANCEL;
        BaseDownloadTask.DownloadListener listener = this.listener;
        if (listener != null) {
            BaseDownloadTask.Progress progress = new BaseDownloadTask.Progress(cancelState, this.totalBytes, this.downloadedBytes);
            listener.onStart(progress);
            BaseDownloadTask.TaskState rv = new BaseDownloadTask.TaskState(0);
            rv.phase = this.state;
            listener.onFinish(rv);
        }
    }

    /**
     * Passes on the code from doInBackground together with the final state, which is
     * DOWNLOAD_ERROR after a failure and DOWNLOAD_EXIT after success.
     */
    @Override
    public final void onPostExecute(Object result) {
        Integer errorCode = (Integer) result;
        BaseDownloadTask.DownloadListener listener = this.listener;
        if (listener != null) {
            BaseDownloadTask.TaskState rv = new BaseDownloadTask.TaskState(errorCode);
            rv.phase = this.state;
            listener.onFinish(rv);
        }
    }

    /**
     * The published values are empty; each update reads the current state and byte totals from the
     * fields instead.
     */
    @Override
    public final void onProgressUpdate(Object[] values) {
        BaseDownloadTask.DownloadListener listener = this.listener;
        if (listener != null) {
            BaseDownloadTask.Progress progress = new BaseDownloadTask.Progress(this.state, this.totalBytes, this.downloadedBytes);
            listener.onStart(progress);
        }
    }
}
