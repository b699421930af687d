/*
 * Holds a position, percent position, color and label for one mark and passes it between
 * components as a Parcel or through Java serialization. The Parcel constructor reads the three
 * ints and the label in the order writeToParcel writes them. compareTo orders markers by position,
 * then by percent position.
 */
package jp.co.dalvozo.mcbook.preferences;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Marker implements Parcelable, Serializable, Comparable {

    public static final Parcelable.Creator<Marker> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new Marker(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new Marker[i];
        }
    };
    public int position;
    public int percentPosition;
    public int color;
    public String label;

    /**
     * The read order must stay in step with writeToParcel, or fields receive each other's values.
     */
    public Marker(Parcel parcel) {
        this.position = parcel.readInt();
        this.percentPosition = parcel.readInt();
        this.color = parcel.readInt();
        this.label = parcel.readString();
    }

    /**
     * Ties on position fall back to percentPosition; for example, (4,30) against (4,70) gives -1,
     * and only equal values in both give 0, regardless of color or label.
     */
    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        Marker marker = (Marker) obj;
        int ownPosition = this.position;
        int otherPosition = marker.position;
        if (ownPosition < otherPosition) {
            return -1;
        }
        if (ownPosition > otherPosition) {
            return 1;
        }
        int ownPercent = this.percentPosition;
        int otherPercent = marker.percentPosition;
        if (ownPercent < otherPercent) {
            return -1;
        }
        return ownPercent > otherPercent ? 1 : 0;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        throw null;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.position);
        parcel.writeInt(this.percentPosition);
        parcel.writeInt(this.color);
        parcel.writeString(this.label);
    }

    public Marker() {
    }
}
