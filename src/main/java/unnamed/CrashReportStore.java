/*
 * Stores encoded crash events as small UTF-8 files, one directory per session, and caps how many
 * event files each session keeps. persistEvent encodes the event, names the file from a
 * zero-padded value of the shared atomic counter, writes it, and then trims that session's
 * directory down to the maxEvents limit read from settings. The other methods list stored report
 * files or session ids, delete a list of files, or read and write whole files as strings.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link CrashReportStore} persists events that Crashlytics has captured.
 */
public final class CrashReportStore {
    public static final int MAX_OPEN_SESSIONS = 15;
    public static final Charset UTF8_CHARSET;
    public static final CrashReportTransform EVENT_SERIALIZER;
    public static final FileNameComparator FILE_NAME_COMPARATOR;
    public static final SuffixFileFilter TASK_EXECUTOR;
    public final FileStore fileStore;
    public final SettingsProvider settingsProvider;
    /**
     * Counter used to number the event files.
     */
    public final AtomicInteger eventCounter;
    public final LogFileManager logFileManager;
    static {
        UTF8_CHARSET = Charset.forName("UTF-8");
        EVENT_SERIALIZER = new CrashReportTransform();
        FILE_NAME_COMPARATOR = new FileNameComparator();
        TASK_EXECUTOR = new SuffixFileFilter(1);
    }
    public CrashReportStore(FileStore fileStore, SettingsProvider settingsProvider,  LogFileManager logFileManager) {
        // The counter starts at 0 for each new store. getAndIncrement gives concurrent callers
        // distinct numbers, so the number is also the file's position in write order within this
        // instance.
        this.eventCounter = new AtomicInteger(0);
        this.fileStore = fileStore;
        this.settingsProvider = settingsProvider;
        this.logFileManager = logFileManager;
    }
    public static void deleteFiles(List list) {
        Iterator iterator = list.iterator();
        // Each element is cast to File. A false result from delete is ignored, so a file that
        // cannot be deleted is skipped silently.
        while (iterator.hasNext()) {
            ((File) iterator.next()).delete();
        }
    }
    @NonNull
    public static String readFileAsString(@NonNull File file) throws IOException {
        // Reads 8192-byte chunks until read returns -1 or 0. Bytes are decoded as UTF-8 only once,
        // at the end, so a multi-byte character split across two chunks still decodes correctly.
        // An empty file yields an empty string.
        byte[] buff = new byte[8192];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file)) {
            while (true) {
                int len = in.read(buff);
                if (len > 0) {
                    bos.write(buff, 0, len);
                } else {
                    String ret = new String(bos.toByteArray(), UTF8_CHARSET);
                    return ret;
                }
            }
        }
    }
    public static void writeStringToFile(File file, String fileStr) throws IOException {
        // FileOutputStream truncates any existing file. Closing the writer in try-with-resources
        // flushes the encoded text.
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), UTF8_CHARSET)) {
            osw.write(fileStr);
        }
    }
    public final ArrayList getAllStoredFiles() {
        ArrayList files = new ArrayList();
        FileStore fileStore = this.fileStore;
        files.addAll(FileStore.safeArrayToList(fileStore.primaryReportsDir.listFiles()));
        files.addAll(FileStore.safeArrayToList(fileStore.secondaryReportsDir.listFiles()));
        // The primary and secondary files are sorted together as one list. The reportsDir files
        // are sorted on their own and appended afterwards, so they always come last whatever their
        // names.
        Collections.sort(files, CrashReportStore.FILE_NAME_COMPARATOR);
        List fileList1 = FileStore.safeArrayToList(fileStore.reportsDir.listFiles());
        Collections.sort(fileList1, CrashReportStore.FILE_NAME_COMPARATOR);
        files.addAll(fileList1);
        return files;
    }
    public final NavigableSet getSessionIdsDescending() {
        // The TreeSet orders the directory names naturally and merges duplicates. descendingSet
        // returns a reversed view of that set.
        return new TreeSet(FileStore.safeArrayToList(this.fileStore.sessionsDir.list())).descendingSet();
    }
    public final void persistEvent(@NonNull BookSyncData.Session.SessionEvent event, @NonNull String sessionId, boolean invalidOnly) {
        String bookUUID;
        FileStore fileStore = this.fileStore;
        int maxEventsToPersistResult = this.settingsProvider.getSettings().sessionSettings.maxEvents;
        EVENT_SERIALIZER.getClass();
        String eventData = CrashReportTransform.EVENT_ENCODER.encode(event);
        Object[] fileNameData = new Object[1];
        // For example, counter value 42 is formatted by "%010d" as "0000000042". That text is
        // passed to concatAll between "event" and the suffix, which is "_" for invalidOnly events
        // and empty otherwise.
        fileNameData[0] = eventCounter.getAndIncrement();
        if (invalidOnly) {
            bookUUID = "_";
        } else {
            bookUUID = "";
        }
        String fileName = SharedHelpers.concatAll("event", String.format(Locale.US, "%010d", fileNameData), bookUUID);
        try {
            writeStringToFile(fileStore.getSessionFile(sessionId, fileName), eventData);
        } catch (IOException e) {
            // A failed write is only logged. The trimming below still runs.
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, e);
        }
        SessionFileFilter filter = new SessionFileFilter();
        fileStore.getClass();
        File sessionSubdirectory = new File(fileStore.sessionsDir, sessionId);
        // Creating the directory first means listing it does not fail on a session that has never
        // been written to.
        sessionSubdirectory.mkdirs();
        List queryList = FileStore.safeArrayToList(sessionSubdirectory.listFiles(filter));
        Collections.sort(queryList, new FileAgeComparator());
        // Files are deleted from the front of the age-sorted list until the remaining count equals
        // the limit. For example, 12 files with maxEvents 8 deletes the first 4. Nothing is
        // deleted when the count is at or below the limit.
        int discardedEventCount = queryList.size();
        Iterator iterator = queryList.iterator();
        while (iterator.hasNext()) {
            File eachFile = (File) iterator.next();
            if (discardedEventCount <= maxEventsToPersistResult) {
                break;
            }
            FileStore.recursiveDelete(eachFile);
            --discardedEventCount;
        }
    }
}
