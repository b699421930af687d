/*
 * Holds one font-size setting (a name, a default flag, font size, line height and letter spacing)
 * so it can be passed through a Parcel or duplicated. The Parcel writer and reader list the fields
 * in the same order, because the values are read back by position, and CREATOR rebuilds instances
 * from that stream.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 設定画面描画用フォントサイズデータ
 */
public class FontSizeDataParcelable implements Parcelable {

	public static final Parcelable.Creator<FontSizeDataParcelable> CREATOR = new Parcelable.Creator<FontSizeDataParcelable>() {
		@Override
		public FontSizeDataParcelable createFromParcel(Parcel in) {
			return new FontSizeDataParcelable(in);
		}

		@Override
		public FontSizeDataParcelable[] newArray(int size) {
			return new FontSizeDataParcelable[size];
		}
	};

	/**
	 * デフォルト設定
	 */
	public boolean isDefault;
	/**
	 * 名前
	 */
	public String name;
	/**
	 * 文字サイズ
	 */
	public int fontSize;
	/**
	 * 行間
	 */
	public int lineHeight;
	/**
	 * 文字間隔
	 */
	public int letterSpace;

	/**
	 * Write to a Parcel.
	 * @param dest
	 * @param flags
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag goes out as a one-element boolean array, and the reader below relies on that
		// length.
		dest.writeBooleanArray(new boolean[]{isDefault});
		dest.writeString(name);
		dest.writeInt(fontSize);
		dest.writeInt(lineHeight);
		dest.writeInt(letterSpace);
	}

	/**
	 * Initialize from a Parcel.
	 * @param in
	 */
	private FontSizeDataParcelable(final Parcel in) {
		// An array of length 1 matches what was written; after it the reads follow writeToParcel's
		// order field for field.
		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		this.isDefault = b[0];
		this.name = in.readString();
		this.fontSize = in.readInt();
		this.lineHeight = in.readInt();
		this.letterSpace = in.readInt();
	}

	/**
	 * for copy.
	 */
	public FontSizeDataParcelable copy() {
		return new FontSizeDataParcelable(this);
	}

	/**
	 * for copy.
	 * @param srcRecord
	 */
	public FontSizeDataParcelable(final FontSizeDataParcelable srcRecord) {
		// Copies each field; name is shared as the same String reference.
		this.isDefault = srcRecord.isDefault;
		this.name = srcRecord.name;
		this.fontSize = srcRecord.fontSize;
		this.lineHeight = srcRecord.lineHeight;
		this.letterSpace = srcRecord.letterSpace;
	}

	/**
	 * Constructor
	 * @param isDefault
	 * @param name
	 * @param fontSize フォントサイズ
	 * @param lineHeight 行間
	 * @param letterSpace 文字間隔
	 */
	public FontSizeDataParcelable(
			final boolean isDefault,
			final String name,
			final int fontSize,
			final int lineHeight,
			final int letterSpace) {
		this.isDefault = isDefault;
		this.name = name;
		this.fontSize = fontSize;
		this.lineHeight = lineHeight;
		this.letterSpace = letterSpace;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

}
