/*
 * Builds the push-message list for the current user and drives Firebase Cloud Messaging.
 * loadRecords chooses the storage key (the user id when memberStatus is 2, otherwise "#Samples"),
 * reads stored messages, optionally fetches remote ones and merges them with mergeLists, then
 * sorts, truncates to a limit, and optionally saves copies with newArrivalFlag cleared via
 * markUnsynced and saveRecords. copyList gives each step its own objects, so flag changes never
 * touch the caller's list. The rest fetches the messaging token with a bounded wait, sets topic
 * subscriptions from the push setting and sign-in state, and deletes the installation and token.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class BookshelfSync {

    /**
     * Keeps only messages present in the remote list, keyed by pushId; a later remote duplicate
     * replaces an earlier one, and local-only messages are dropped. Local copies serve only to
     * clear flags.
     */
    public static ArrayList<PushMessage> mergeLists(ArrayList<PushMessage> remoteList, ArrayList<PushMessage> localList) {
        ArrayList<PushMessage> remoteCopy = copyList(remoteList);
        ArrayList<PushMessage> localCopy = copyList(localList);
        HashMap<String, PushMessage> merged = new HashMap<String, PushMessage>();
        for (PushMessage record : remoteCopy) {
            merged.put(record.pushId, record);
        }
        for (PushMessage record : localCopy) {
            if (merged.containsKey(record.pushId)) {
                PushMessage localRecord = merged.get(record.pushId);
                // The map holds the remote copy; if either side has flag 0, the merged flag
                // becomes 0. Example: remote 1 and local 0 give 0, while 1 and 1 stay 1.
                if (localRecord.newArrivalFlag == 0 || record.newArrivalFlag == 0) {
                    merged.get(record.pushId).newArrivalFlag = 0;
                }
            }
        }
        // HashMap iteration has no defined order, which is why each caller sorts the result.
        ArrayList<PushMessage> finalResult = new ArrayList<PushMessage>();
        for (Map.Entry<String, PushMessage> entry : merged.entrySet()) {
            finalResult.add(entry.getValue());
        }
        return finalResult;
    }

    /**
     * An empty list returns without touching storage; otherwise copies are flagged 0 and saved, so
     * the caller's objects keep their flags.
     */
    public static void markUnsynced(Context context, String str, ArrayList<PushMessage> arrayList) {
        if (arrayList.size() == 0) {
            return;
        }
        ArrayList<PushMessage> records = copyList(arrayList);
        for (PushMessage record : records) {
            record.newArrivalFlag = 0;
        }
        saveRecords(context, str, records);
    }

    /**
     * Clears the user's rows in SqlTable 1 inside a transaction, then writes the serialized list
     * through saveLocal outside it. If the delete throws, the exception propagates and saveLocal
     * never runs.
     */
    public static void saveRecords(Context context, String str, ArrayList<PushMessage> arrayList) {
        SQLiteOpenHelper dbHelper = BookDatabaseHelper.getInstance(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            DatabaseUtils.beginTransaction(db);
            new SqlTable(db, 1).deleteByUser(str);
            DatabaseUtils.setTransactionSuccessful(db);
        } finally {
            DatabaseUtils.endTransaction(db);
        }
        PushMessage.saveLocal(context, str, PushMessage.serialize(arrayList));
    }

    /**
     * Loads without a remote fetch and without saving, so the count never exceeds limit and
     * nothing is written.
     */
    public static int countActive(int limit, Context context) throws DataAccessException {
        int count = 0;
        for (PushMessage record : loadRecords(context, limit, false, false)) {
            if (record.newArrivalFlag == 1) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Each copy is a new PushMessage with all nine fields taken from the source; string fields
     * share references with the source.
     */
    public static ArrayList<PushMessage> copyList(ArrayList<PushMessage> arrayList) {
        ArrayList<PushMessage> newList = new ArrayList<PushMessage>();
        for (PushMessage record : arrayList) {
            PushMessage copy = new PushMessage(0);
            copy.pushId = "";
            copy.title = "";
            copy.body = "";
            copy.type = 0;
            copy.displayUrl = "";
            copy.deliveryDate = "";
            copy.segment = "";
            copy.imageUrl = "";
            copy.newArrivalFlag = 1;
            copy.pushId = record.pushId;
            copy.title = record.title;
            copy.body = record.body;
            copy.type = record.type;
            copy.displayUrl = record.displayUrl;
            copy.deliveryDate = record.deliveryDate;
            copy.segment = record.segment;
            copy.imageUrl = record.imageUrl;
            copy.newArrivalFlag = record.newArrivalFlag;
            newList.add(copy);
        }
        return newList;
    }

    /**
     * includeRemote adds a remote fetch merged over stored messages; markRead saves the result
     * with flags cleared.
     */
    public static ArrayList<PushMessage> loadRecords(Context context, int limit, boolean includeRemote, boolean markRead) throws DataAccessException {
        AppSettings settings = AppSettings.getInstance(context);
        if (settings.memberStatus == 2) {
            String userId = settings.userId;
            ArrayList<PushMessage> localRecords = PushMessage.loadLocal(context, userId);
            ArrayList<PushMessage> remoteRecords = null;
            if (includeRemote) {
                try {
                    remoteRecords = PushMessage.fetchRemote(context);
                } catch (DataAccessException e) {
                    // A non-fatal fetch error falls back to the stored records. Only codes that
                    // DownloadUtil.isForcedReleaseError accepts reach the caller.
                    if (DownloadUtil.isForcedReleaseError(e.errorCode, context)) {
                        throw e;
                    }
                }
            }
            ArrayList<PushMessage> finalList;
            if (remoteRecords != null) {
                finalList = mergeLists(remoteRecords, localRecords);
                Collections.sort(finalList, new PushMessageComparator());
                // Example: limit 20 and 25 merged messages remove index 20 five times, leaving the
                // first 20 after sorting. limit must not be negative, or remove(-1) throws.
                while (finalList.size() > limit) {
                    finalList.remove(limit);
                }
            } else {
                // In this branch, a signed-in user with only stored records gets the stored list
                // back, truncated to limit.
                finalList = localRecords;
                // Sorts the list returned by loadLocal in place.
                Collections.sort(finalList, new PushMessageComparator());
                while (finalList.size() > limit) {
                    finalList.remove(limit);
                }
            }
            // markUnsynced saves flag-0 copies, so the list returned here still carries its
            // original flags.
            if (markRead) {
                markUnsynced(context, userId, finalList);
            }
            return finalList;
        } else {
            ArrayList<PushMessage> localRecords = PushMessage.loadLocal(context, "#Samples");
            ArrayList<PushMessage> remoteRecords = null;
            if (includeRemote) {
                try {
                    remoteRecords = PushMessage.fetchRemote(context);
                } catch (DataAccessException e) {}
            }
            ArrayList<PushMessage> finalList;
            if (remoteRecords != null) {
                finalList = mergeLists(remoteRecords, localRecords);
                Collections.sort(finalList, new PushMessageComparator());
                while (finalList.size() > limit) {
                    finalList.remove(limit);
                }
            } else {
                finalList = localRecords;
                Collections.sort(finalList, new PushMessageComparator());
                while (finalList.size() > limit) {
                    finalList.remove(limit);
                }
            }
            if (markRead) {
                markUnsynced(context, "#Samples", finalList);
            }
            return finalList;
        }
    }

    /**
     * Blocks the calling thread for up to 15000 ms waiting on the token task; returns result[0] as
     * it stands then, null if nothing has been written.
     */
    public static String getFcmToken() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        String[] result = new String[]{null};
        Task task = FirebaseMessaging.getInstance().getToken();
        task.addOnCompleteListener(new MarkerFileTask(result, countDownLatch));
        try {
            // await's boolean is ignored, so a timeout and a completion return the same way.
            countDownLatch.await(15000, TimeUnit.MILLISECONDS);
            return result[0];
        } catch (InterruptedException e) {
            return result[0];
        }
    }

    /**
     * The push setting, passed through ErrorLogger.decrementNonZero, is compared as text: "1"
     * subscribes to the topic matching sign-in state and unsubscribes the other, "0" unsubscribes
     * both, and any other value changes nothing.
     */
    public static void updateTopics(Context context) {
        AppSettings settings = AppSettings.getInstance(context);
        String rawStatus = String.valueOf(ErrorLogger.decrementNonZero(settings.pushNotification));
        boolean isLoggedIn = settings.memberStatus == 2;
        if (StringUtils.equalsIgnoreCaseNonBlank(rawStatus, String.valueOf(1))) {
            if (isLoggedIn) {
                String topic = context.getString(R.string.h_firebase_topic_bookshelf_signed_in_android);
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.h_firebase_topic_bookshelf_anonymous_android));
            } else {
                String topic = context.getString(R.string.h_firebase_topic_bookshelf_anonymous_android);
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.h_firebase_topic_bookshelf_signed_in_android));
            }
        } else if (StringUtils.equalsIgnoreCaseNonBlank(rawStatus, String.valueOf(0))) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.h_firebase_topic_bookshelf_signed_in_android));
            FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.h_firebase_topic_bookshelf_anonymous_android));
        }
    }

    /**
     * Fire-and-forget: drops the installation and the messaging token. Neither task is returned, so
     * the caller never sees completion or failure.
     */
    public static void initMessaging() {
        FirebaseInstallations.getInstance().delete();
        FirebaseMessaging.getInstance().deleteToken();
    }
}
