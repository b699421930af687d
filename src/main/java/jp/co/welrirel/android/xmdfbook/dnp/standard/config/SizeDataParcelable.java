/*
 * Holds one text-layout setting: a name, a default flag, font size, line height, letter spacing
 * and four margins. It travels between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and CREATOR rebuilds objects through that
 * constructor.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 書式名、フォントサイズ、行間、文字間、上下左右の余白を保持するクラス。
 */
public class SizeDataParcelable implements Parcelable {
	public boolean isDefault;
	public String name;
	public int fontSize;
	public int lineHeight;
	public int letterSpace;
	public int topMargin;
	public int bottomMargin;
	public int leftMargin;
	public int rightMargin;
	
	/**
	 * Copies each field; name is shared, which does no harm because String is immutable.
	 */
	public SizeDataParcelable(SizeDataParcelable value) {
		this.isDefault = value.isDefault;
		this.name = value.name;
		this.fontSize = value.fontSize;
		this.lineHeight = value.lineHeight;
		this.letterSpace = value.letterSpace;
		this.topMargin = value.topMargin;
		this.bottomMargin = value.bottomMargin;
		this.leftMargin = value.leftMargin;
		this.rightMargin = value.rightMargin;
	}
	
	/**
	 * Returns a separate object built by the copy constructor, so changing the copy's fields
	 * leaves this one as it was.
	 */
	public SizeDataParcelable copy() {
		return new SizeDataParcelable(this);
	}
	
	public SizeDataParcelable(boolean isDefault, String name, int fontSize, int lineHeight, int letterSpace, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
		this.isDefault = isDefault;
		this.name = name;
		this.fontSize = fontSize;
		this.lineHeight = lineHeight;
		this.letterSpace = letterSpace;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
	}
	
	private SizeDataParcelable(Parcel in){
		// The array has one element to match the one written by writeToParcel, because
		// readBooleanArray needs the lengths to agree.
		boolean[] booleanArray = new boolean[1];
		in.readBooleanArray(booleanArray);
		isDefault = booleanArray[0];
		
        name = in.readString();
        fontSize = in.readInt();
        lineHeight = in.readInt();
        letterSpace = in.readInt();
        topMargin = in.readInt();
        bottomMargin = in.readInt();
        leftMargin = in.readInt();
        rightMargin = in.readInt();
	}
	
	/**
	 * The flags are ignored; CREATOR calls this constructor with 0.
	 */
	public SizeDataParcelable(Parcel in, int flags) {
		this(in);
	}
	
	public static final Parcelable.Creator<SizeDataParcelable> CREATOR = new Parcelable.Creator<SizeDataParcelable>() {
		public SizeDataParcelable createFromParcel(Parcel in) {
			return new SizeDataParcelable(in, 0);
		}
		
		public SizeDataParcelable[] newArray(int size) {
			return new SizeDataParcelable[size];
		}
	};
	
	public int describeContents(){
		// Nothing written holds a file descriptor, so no content flags are reported.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		boolean[] booleanArray = new boolean[1];
		booleanArray[0] = isDefault;
		// The boolean goes first, as a one-element array; the reading constructor depends on this
		// order.
		out.writeBooleanArray(booleanArray);

		out.writeString(name);
		out.writeInt(fontSize);
		out.writeInt(lineHeight);
		out.writeInt(letterSpace);
		out.writeInt(topMargin);
		out.writeInt(bottomMargin);
		out.writeInt(leftMargin);
		out.writeInt(rightMargin);
		return;
	}
}
