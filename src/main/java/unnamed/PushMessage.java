/*
 * Keeps push messages as a JSON array string in the private "push_messages" preferences, one
 * string per account key, and converts between that array, PushMessage objects and
 * PushNotification rows. loadLocal and fetchRemote both go through parse, which reads a stored or
 * downloaded array, and serialize writes the array back with the same keys. saveNotifications
 * reads the stored list, appends the new rows and rewrites the whole string, so it is a
 * read-modify-write on one key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * One push message (the keys of R.string.h_push_status_*). The messages of an account are kept,
 * serialized, under the account's key ("#Samples" for everyone signed out).
 */
public final class PushMessage {
    public String pushId = "";
    public String deliveryDate = "";
    public String segment = "";
    public int segmentNum = 0;
    public String imageUrl = "";
    public String title = "";
    public String body = "";
    public String displayUrl = "";
    public int type = 0;
    public int status = 0;
    /** 1 while the message is new (unread), 0 once read */
    public int newArrivalFlag = 1;

    public PushMessage() {
    }

    public PushMessage(int type) {
        this.type = type;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("push_messages", Context.MODE_PRIVATE);
    }

    public static void saveLocal(Context context, String key, String serialized) {
        store(context).edit().putString(key, serialized).apply();
    }

    public static ArrayList<PushMessage> loadLocal(Context context, String key) {
        try {
            // A key that was never saved reads as "[]", which gives an empty list. Stored text
            // that is not a JSON array also gives an empty list rather than an error.
            return parse(store(context).getString(key, "[]"));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** Reads a JSON array of messages (the keys of R.string.h_push_status_*). */
    private static ArrayList<PushMessage> parse(String text) throws JSONException {
        ArrayList<PushMessage> list = new ArrayList<>();
        JSONArray array = new JSONArray(text);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Missing keys fall back to the org.json defaults: "" for strings and 0 for numbers.
            // new_arrival_flag is the exception and defaults to 1, so an entry without it counts
            // as unread.
            PushMessage m = new PushMessage(o.optInt("type"));
            m.pushId = o.optString("push_id");
            m.deliveryDate = o.optString("delivery_date");
            m.segment = o.optString("segment");
            m.segmentNum = o.optInt("segment_num");
            m.imageUrl = o.optString("image_url");
            m.title = o.optString("title");
            m.body = o.optString("body");
            m.displayUrl = o.optString("display_url");
            m.status = o.optInt("status");
            m.newArrivalFlag = o.optInt("new_arrival_flag", 1);
            list.add(m);
        }
        return list;
    }

    public static String serialize(ArrayList<PushMessage> messages) {
        JSONArray array = new JSONArray();
        // A JSONException ends the loop, and the messages already put are still returned.
        try {
            for (PushMessage m : messages) {
                JSONObject o = new JSONObject();
                o.put("push_id", m.pushId);
                o.put("delivery_date", m.deliveryDate);
                o.put("segment", m.segment);
                o.put("segment_num", m.segmentNum);
                o.put("image_url", m.imageUrl);
                o.put("title", m.title);
                o.put("body", m.body);
                o.put("display_url", m.displayUrl);
                o.put("type", m.type);
                o.put("status", m.status);
                o.put("new_arrival_flag", m.newArrivalFlag);
                array.put(o);
            }
        } catch (JSONException e) {
        }
        return array.toString();
    }

    /** The messages as notification rows (unreadFlag from newArrivalFlag). */
    public static ArrayList<PushNotification> convert(ArrayList<PushMessage> messages) {
        // type and status are not carried over, because PushNotification has no such fields.
        ArrayList<PushNotification> list = new ArrayList<>();
        for (PushMessage m : messages) {
            PushNotification n = new PushNotification();
            n.pushId = m.pushId;
            n.deliveryDate = m.deliveryDate;
            n.segment = m.segment;
            n.segmentNum = m.segmentNum;
            n.imageUrl = m.imageUrl;
            n.title = m.title;
            n.body = m.body;
            n.displayUrl = m.displayUrl;
            n.unreadFlag = m.newArrivalFlag;
            list.add(n);
        }
        return list;
    }

    /** The notifications kept under the account's key. */
    public static ArrayList<PushNotification> loadNotifications(Context context, String key) {
        // An account with nothing saved gets an empty list.
        return convert(loadLocal(context, key));
    }

    /** Adds the notifications to those kept under the account's key. */
    public static void saveNotifications(Context context, String key, ArrayList<PushNotification> notifications) {
        // Existing messages are kept and the new ones are appended after them. pushId is not
        // checked, so saving the same row twice stores it twice. Messages built here keep type 0
        // and status 0.
        ArrayList<PushMessage> messages = loadLocal(context, key);
        for (PushNotification n : notifications) {
            PushMessage m = new PushMessage();
            m.pushId = n.pushId;
            m.deliveryDate = n.deliveryDate;
            m.segment = n.segment;
            m.segmentNum = n.segmentNum;
            m.imageUrl = n.imageUrl;
            m.title = n.title;
            m.body = n.body;
            m.displayUrl = n.displayUrl;
            m.newArrivalFlag = n.unreadFlag;
            messages.add(m);
        }
        // The whole list, old and new together, replaces the stored string.
        saveLocal(context, key, serialize(messages));
    }

    /** The messages the server holds now (R.string.h_url_push_list, a JSON array). */
    public static ArrayList<PushMessage> fetchRemote(Context context) throws DataAccessException {
        // The network check runs before any request. A non-zero code is thrown unchanged inside a
        // DataAccessException.
        int network = BaseDownloadTask.checkNetworkError(context);
        if (network != 0) {
            throw new DataAccessException(network);
        }
        // The list URL is fetched with no query parameters and with the device's user agent.
        String text = BaseDownloadTask.fetchString(HttpClientFactory.create(), context.getString(R.string.h_url_push_list),
                new ArrayList<QueryParam>(), DeviceUtils.getUserAgent(context));
        try {
            // An answer that is not a JSON array becomes a DataAccessException with a fixed code.
            return parse(text);
        } catch (JSONException e) {
            throw new DataAccessException(e, -1871445503);
        }
    }
}
