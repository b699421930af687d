/*
 * Holds one bookmark's reading position, color, label and dates, and moves it between Android
 * components as a Parcel. The static tables pair each of ten color values with a main icon, a list
 * icon and its own index. They are filled once when the class loads, so a lookup by color is a
 * single map get. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. compareTo orders bookmarks by position alone.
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

public class Bookmark implements Parcelable, Comparable {
    /**
     * The three arrays are parallel: entry i of colorValues goes with entry i of mainBookmarkIcons
     * and bookmarkIcons, and every array must keep the length 10 that the static loop assumes.
     */
    public static final int[] colorValues = {16525609, 14511485, 14120461, 15588168, 5803827, 7187160, 2377350, 11834564, 15210105, 12563859};
    public static final int[] mainBookmarkIcons = {R.drawable.v_t_main_bookmark_001, R.drawable.v_t_main_bookmark_002, R.drawable.v_t_main_bookmark_003, R.drawable.v_t_main_bookmark_004, R.drawable.v_t_main_bookmark_005, R.drawable.v_t_main_bookmark_006, R.drawable.v_t_main_bookmark_007, R.drawable.v_t_main_bookmark_008, R.drawable.v_t_main_bookmark_009, R.drawable.v_t_main_bookmark_010};
    public static final int[] bookmarkIcons = {R.drawable.v_bookmark_001, R.drawable.v_bookmark_002, R.drawable.v_bookmark_003, R.drawable.v_bookmark_004, R.drawable.v_bookmark_005, R.drawable.v_bookmark_006, R.drawable.v_bookmark_007, R.drawable.v_bookmark_008, R.drawable.v_bookmark_009, R.drawable.v_bookmark_010};
    public static final HashMap<Integer, Integer> colorToMainIcon = new HashMap<>();
    public static final HashMap<Integer, Integer> colorToIcon = new HashMap<>();
    /**
     * Reverse lookup from a color to its palette slot; get returns null for a color that is not in
     * colorValues.
     */
    public static final HashMap<Integer, Integer> colorToIndex = new HashMap<>();

    public static final Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new Bookmark(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new Bookmark[i];
        }
    };
    public int viewerVersion;
    public int position;
    public int percentPosition;
    public int color;
    public String label;
    public Date updateDate;
    public Date registrationDate;

    static {
        // Runs once at class load; if any array held fewer than 10 entries this loop would throw
        // ArrayIndexOutOfBoundsException, and if it held more, the extras would get no map
        // entries.
        for (int i = 0; i < 10; i++) {
            colorToMainIcon.put(Integer.valueOf(colorValues[i]), Integer.valueOf(mainBookmarkIcons[i]));
            colorToIcon.put(Integer.valueOf(colorValues[i]), Integer.valueOf(bookmarkIcons[i]));
            colorToIndex.put(Integer.valueOf(colorValues[i]), Integer.valueOf(i));
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: three ints, the label, two times as epoch
     * millis, then viewerVersion last, which replaces the default 2 set first.
     */
    public Bookmark(Parcel parcel) {
        BookmarkDatabase database = BookmarkDatabase.INSTANCE;
        this.viewerVersion = 2;
        this.position = parcel.readInt();
        this.percentPosition = parcel.readInt();
        this.color = parcel.readInt();
        this.label = parcel.readString();
        this.updateDate = new Date(parcel.readLong());
        this.registrationDate = new Date(parcel.readLong());
        this.viewerVersion = parcel.readInt();
    }

    /**
     * Orders by position only, so two bookmarks at the same position compare as 0 even with
     * different colors or labels; for example, positions 5 and 3 give 1, and 3 and 5 give -1. The
     * argument must be a Bookmark or the cast throws ClassCastException.
     */
    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        Bookmark bookmark = (Bookmark) obj;
        int ownPosition = this.position;
        int otherPosition = bookmark.position;
        if (ownPosition > otherPosition) {
            return 1;
        }
        return ownPosition < otherPosition ? -1 : 0;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return Preconditions2.appendIntWithSuffix(new StringBuilder("Bookmark [mPosition=").append(this.position).append(", mPercentPosition=").append(this.percentPosition)
                .append(", mColor=").append(this.color).append(", mLabel=").append(this.label).append(", mUpdateDate=").append(this.updateDate)
                .append(", mRegistrationDate=").append(this.registrationDate).append(", mViewerVersion="), "]", this.viewerVersion);
    }

    /**
     * updateDate and registrationDate must be non-null here because getTime is called on each;
     * this field order is the contract the Parcel constructor reads back.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.position);
        parcel.writeInt(this.percentPosition);
        parcel.writeInt(this.color);
        parcel.writeString(this.label);
        parcel.writeLong(this.updateDate.getTime());
        parcel.writeLong(this.registrationDate.getTime());
        parcel.writeInt(this.viewerVersion);
    }

    /**
     * Turns null or empty input into null and otherwise returns a new String with the same
     * characters, so "" and null are both stored as null.
     */
    public static String copyString(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return new String(str);
    }

    /**
     * Returns a clone so later changes to the caller's Date do not reach this object; null passes
     * through as null.
     */
    public static Date copyDate(Date date) {
        if (date != null) {
            return (Date) date.clone();
        }
        return null;
    }

    /**
     * Leaves label and both dates null; copyString(null) yields null because TextUtils.isEmpty
     * treats null as empty.
     */
    public Bookmark(int position, int percentPosition, int color) {
        BookmarkDatabase database = BookmarkDatabase.INSTANCE;
        this.viewerVersion = 2;
        this.position = position;
        this.percentPosition = percentPosition;
        this.color = color;
        this.label = copyString(null);
        this.updateDate = null;
        this.registrationDate = null;
    }

    /**
     * Every field keeps its Java default except viewerVersion, which is 2.
     */
    public Bookmark() {
        BookmarkDatabase database = BookmarkDatabase.INSTANCE;
        this.viewerVersion = 2;
    }
}
