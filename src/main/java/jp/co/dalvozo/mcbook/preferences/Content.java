/*
 * Holds a book's catalog metadata (title, authors and publisher, each with a reading form, plus
 * keyword, target, genre and two dates) and passes it between components as a Parcel or through
 * Java serialization. The Parcel constructor reads the eleven strings and two timestamps in the
 * same order writeToParcel writes them. revision, hasCover and hasThumbnail are not written to the
 * parcel, so a parceled copy carries their defaults of null, false and false.
 */
package jp.co.dalvozo.mcbook.preferences;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class Content implements Parcelable, Serializable {

    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new Content(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new Content[i];
        }
    };
    public String author;
    public String authorReading;
    public String genre;
    public String author2;
    public String author2Reading;
    public Date registrationDate;
    public String keyword;
    public String publisher;
    public String publisherReading;
    public String title;
    public String titleReading;
    public Date updateDate;
    public String target;
    /**
     * Set only by direct assignment; it shows in toString but is left out of the parcel.
     */
    public String revision = null;
    public boolean hasCover = false;
    public boolean hasThumbnail = false;

    public Content() {
    }

    /**
     * Each readString must sit at the same position as its writeString in writeToParcel; swapping
     * two would silently put one field's text into another.
     */
    public Content(Parcel parcel) {
        this.title = parcel.readString();
        this.titleReading = parcel.readString();
        this.author = parcel.readString();
        this.authorReading = parcel.readString();
        this.author2 = parcel.readString();
        this.author2Reading = parcel.readString();
        this.publisher = parcel.readString();
        this.publisherReading = parcel.readString();
        this.keyword = parcel.readString();
        this.target = parcel.readString();
        this.genre = parcel.readString();
        // Dates come back as new Date objects built from epoch millis, so they are never null
        // after a parcel round trip.
        this.updateDate = new Date(parcel.readLong());
        this.registrationDate = new Date(parcel.readLong());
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

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * Null dates print as the text null instead of throwing; the key t appears twice, first for
     * the title and its reading, then for target.
     */
    @Override
    public final String toString() {
        String str = this.revision;
        String str2 = this.title;
        String str3 = this.titleReading;
        String str4 = this.author;
        String str5 = this.authorReading;
        String str6 = this.author2;
        String str7 = this.author2Reading;
        String str8 = this.publisher;
        String str9 = this.publisherReading;
        String str10 = this.keyword;
        String str11 = this.target;
        String str12 = this.genre;
        Boolean valueOf = Boolean.valueOf(this.hasCover);
        Boolean valueOf2 = Boolean.valueOf(this.hasThumbnail);
        Date date = this.updateDate;
        String updateText = date != null ? date.toLocaleString() : "null";
        Date date2 = this.registrationDate;
        return String.format("rev=%s, t=%s(%s), a1=%s(%s), a2=%s(%s), p=%s(%s), k=%s, t=%s, g=%s, cover=%b, thumb=%b, date=%s, reg=%s", str, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, valueOf, valueOf2, updateText, date2 != null ? date2.toLocaleString() : "null");
    }

    /**
     * Both dates must be non-null, as getTime is called on each; revision, hasCover and
     * hasThumbnail are not written.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.titleReading);
        parcel.writeString(this.author);
        parcel.writeString(this.authorReading);
        parcel.writeString(this.author2);
        parcel.writeString(this.author2Reading);
        parcel.writeString(this.publisher);
        parcel.writeString(this.publisherReading);
        parcel.writeString(this.keyword);
        parcel.writeString(this.target);
        parcel.writeString(this.genre);
        parcel.writeLong(this.updateDate.getTime());
        parcel.writeLong(this.registrationDate.getTime());
    }
}
