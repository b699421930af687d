/*
 * Holds a link's target string and page number, and can be carried in a Bundle as a Parcelable or
 * written through Java serialization.
 */
package jp.co.dalvozo.mcbook;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LinkInfo implements Parcelable, Serializable {

    public int page;
    public String target;

    public LinkInfo(String target, int page) {
        super();
        this.page = page;
        // A null target stays null; any other value is copied into a new String.
        this.target = (target != null) ? new String(target) : null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order, page and then target, must match the reads in the Parcel constructor.
        dest.writeInt(page);
        dest.writeString(target);
    }

    public static final Parcelable.Creator<LinkInfo> CREATOR = new Parcelable.Creator<LinkInfo>() {
        @Override
        public final LinkInfo createFromParcel(Parcel source) {
            return new LinkInfo(source);
        }

        @Override
        public final LinkInfo[] newArray(int size) {
            return new LinkInfo[size];
        }
    };

    public LinkInfo() {
        super();
    }

    /**
     * Reads page first and then target, in the order writeToParcel writes them.
     */
    public LinkInfo(Parcel source) {
        this.page = source.readInt();
        this.target = source.readString();
    }
}
