/*
 * Holds one highlighted text range with its percent position, color, selected text, optional
 * comment, nick name, share flag and dates, and moves it between components as a Parcel. Six
 * palette colors are paired by index with mark, main-comment and comment icons in static maps
 * filled at class load. setColor keeps color inside that palette, falling back to the first entry,
 * while compareTo sorts highlights by start and then end. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order.
 */
package jp.co.dalvozo.mcbook.preferences;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookmarkDatabase;
import unnamed.Preconditions2;

public class Highlighter implements Parcelable, Comparable {
    public String comment;
    public int endPosition;
    public String nickName;
    public int percentPosition;
    public Date registrationDate;
    public int shareFlag;
    public int startPosition;
    public String text;
    public Date updateDate;
    /**
     * Parallel with markIcons, mainCommentIcons and commentIcons: entry i of each belongs
     * together, and the static loop expects six entries in every array.
     */
    public static final int[] colorValues = {16493019, 9291507, 16759119, 16050023, 14269934, 13232499};
    public static final int[] markIcons = {R.drawable.v_t_mcc_mark_001, R.drawable.v_t_mcc_mark_002, R.drawable.v_t_mcc_mark_003, R.drawable.v_t_mcc_mark_004, R.drawable.v_t_mcc_mark_005, R.drawable.v_t_mcc_mark_006};
    public static final int[] mainCommentIcons = {R.drawable.v_t_mcc_main_comment_001, R.drawable.v_t_mcc_main_comment_002, R.drawable.v_t_mcc_main_comment_003, R.drawable.v_t_mcc_main_comment_004, R.drawable.v_t_mcc_main_comment_005, R.drawable.v_t_mcc_main_comment_006};
    public static final int[] commentIcons = {R.drawable.v_mcc_commnet_001, R.drawable.v_mcc_commnet_002, R.drawable.v_mcc_commnet_003, R.drawable.v_mcc_commnet_004, R.drawable.v_mcc_commnet_005, R.drawable.v_mcc_commnet_006};
    public static final HashMap<Integer, Integer> colorToMarkIcon = new HashMap<>();
    public static final HashMap<Integer, Integer> colorToMainCommentIcon = new HashMap<>();
    public static final HashMap<Integer, Integer> colorToCommentIcon = new HashMap<>();
    public static final HashMap<Integer, Integer> colorToIndex = new HashMap<>();
    /**
     * Starts at the first palette entry, the same value setColor falls back to.
     */
    public int color = 16493019;
    public int viewerVersion;

    public static final Parcelable.Creator<Highlighter> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new Highlighter(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new Highlighter[i];
        }
    };

    static {
        // Runs once at class load; colorToIndex also serves as the membership test that setColor
        // uses.
        for (int i = 0; i < 6; i++) {
            colorToMarkIcon.put(Integer.valueOf(colorValues[i]), Integer.valueOf(markIcons[i]));
            colorToMainCommentIcon.put(Integer.valueOf(colorValues[i]), Integer.valueOf(mainCommentIcons[i]));
            colorToCommentIcon.put(Integer.valueOf(colorValues[i]), Integer.valueOf(commentIcons[i]));
            colorToIndex.put(Integer.valueOf(colorValues[i]), Integer.valueOf(i));
        }
    }

    /**
     * Reads in the order writeToParcel writes; viewerVersion is read last and replaces the default
     * 2 set first.
     */
    public Highlighter(Parcel parcel) {
        BookmarkDatabase database = BookmarkDatabase.INSTANCE;
        this.viewerVersion = 2;
        this.startPosition = parcel.readInt();
        this.endPosition = parcel.readInt();
        this.percentPosition = parcel.readInt();
        this.color = parcel.readInt();
        this.text = parcel.readString();
        this.comment = parcel.readString();
        this.nickName = parcel.readString();
        this.shareFlag = parcel.readInt();
        this.updateDate = new Date(parcel.readLong());
        this.registrationDate = new Date(parcel.readLong());
        this.viewerVersion = parcel.readInt();
    }

    /**
     * Accepts a color only when it is a key in colorToIndex; for example, 9291507 is kept, while 0
     * or any other value outside colorValues becomes 16493019.
     */
    public final void setColor(int i) {
        if (colorToIndex.get(Integer.valueOf(i)) == null) {
            this.color = 16493019;
        } else {
            this.color = i;
        }
    }

    /**
     * Sorts by startPosition and breaks ties by endPosition; for example, (10,20) against (10,15)
     * returns 1, and identical ranges return 0 whatever their color or text. The argument must be
     * a Highlighter or the cast throws.
     */
    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        Highlighter highlighter = (Highlighter) obj;
        int ownStart = this.startPosition;
        int otherStart = highlighter.startPosition;
        if (ownStart < otherStart) {
            return -1;
        }
        if (ownStart > otherStart) {
            return 1;
        }
        int ownEnd = this.endPosition;
        int otherEnd = highlighter.endPosition;
        if (ownEnd < otherEnd) {
            return -1;
        }
        return ownEnd > otherEnd ? 1 : 0;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return Preconditions2.appendIntWithSuffix(new StringBuilder("Highlighter [mStartPosition=").append(this.startPosition).append(", mEndPosition=").append(this.endPosition)
                .append(", mPercentPosition=").append(this.percentPosition).append(", mColor=").append(this.color).append(", mText=").append(this.text)
                .append(", mComment=").append(this.comment).append(", mNickName=").append(this.nickName).append(", mShareFlag=").append(this.shareFlag)
                .append(", mUpdateDate=").append(this.updateDate).append(", mRegistrationDate=").append(this.registrationDate).append(", mViewerVersion="),
                "]", this.viewerVersion);
    }

    /**
     * Both dates must be non-null since getTime is called on each; the no-argument constructor
     * leaves them null, so they have to be set before parceling.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.startPosition);
        parcel.writeInt(this.endPosition);
        parcel.writeInt(this.percentPosition);
        parcel.writeInt(this.color);
        parcel.writeString(this.text);
        parcel.writeString(this.comment);
        parcel.writeString(this.nickName);
        parcel.writeInt(this.shareFlag);
        parcel.writeLong(this.updateDate.getTime());
        parcel.writeLong(this.registrationDate.getTime());
        parcel.writeInt(this.viewerVersion);
    }

    /**
     * Clones so the stored dates are independent of the caller's objects; null stays null.
     */
    public static Date copyDate(Date date) {
        if (date != null) {
            return (Date) date.clone();
        }
        return null;
    }

    /**
     * Empty text and null both become null; any other string is copied into a new instance.
     */
    public static String copyString(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return new String(str);
    }

    /**
     * Short form for a new highlight: no comment or nick name, share flag 0, and both dates set to
     * the current time.
     */
    public Highlighter(int startPosition, int endPosition, int percentPosition, int color, String text) {
        this(startPosition, endPosition, percentPosition, color, text, null, null, 0, new Date(), new Date());
    }

    /**
     * Stores color as given, without the palette check that setColor applies, and passes strings
     * and dates through copyString and copyDate, so empty strings become null and the dates are
     * not shared with the caller.
     */
    public Highlighter(int startPosition, int endPosition, int percentPosition, int color, String text, String comment, String nickName, int shareFlag, Date updateDate, Date registrationDate) {
        BookmarkDatabase database = BookmarkDatabase.INSTANCE;
        this.viewerVersion = 2;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.percentPosition = percentPosition;
        this.color = color;
        this.text = copyString(text);
        this.comment = copyString(comment);
        this.nickName = copyString(nickName);
        this.shareFlag = shareFlag;
        this.updateDate = copyDate(updateDate);
        this.registrationDate = copyDate(registrationDate);
    }

    public Highlighter() {
        BookmarkDatabase database = BookmarkDatabase.INSTANCE;
        this.viewerVersion = 2;
    }
}
