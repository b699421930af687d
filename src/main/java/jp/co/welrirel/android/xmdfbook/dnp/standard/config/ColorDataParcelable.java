/*
 * Holds one color setting (a name, text and background colors, a background image number and
 * palette positions for both colors) so it can be passed between Android components as a
 * Parcelable or duplicated. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order, because a Parcel is read back by position. CREATOR is what the
 * framework calls to rebuild instances and typed arrays from a Parcel.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 設定画面描画用カラーデータ
 */
public class ColorDataParcelable implements Parcelable {

	/**
	 * Delegates to the private Parcel constructor, so CREATOR depends on the read order matching
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<ColorDataParcelable> CREATOR = new Parcelable.Creator<ColorDataParcelable>() {
		@Override
		public ColorDataParcelable createFromParcel(Parcel in) {
			return new ColorDataParcelable(in);
		}

		@Override
		public ColorDataParcelable[] newArray(int size) {
			return new ColorDataParcelable[size];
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
	 * 文字色
	 */
	public int text_color;
	/**
	 * 背景色
	 */
	public int background_color;
	/**
	 * 背景画像
	 */
	public int background_image_no;
	/**
	 * 文字カラーパレットのX座標
	 */
	public int textColorPaletteX;
	/**
	 * 文字カラーパレットのY座標
	 */
	public int textColorPaletteY;
	/**
	 * 背景カラーパレットのX座標
	 */
	public int backgroundColorPaletteX;
	/**
	 * 背景カラーパレットのY座標
	 */
	public int backgroundColorPaletteY;

	/**
	 * Write to a Parcel.
	 * @param dest
	 * @param flags
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag is written as a one-element boolean array, so the reading side must supply an
		// array of length 1.
		dest.writeBooleanArray(new boolean[]{isDefault});
		dest.writeString(name);
		dest.writeInt(text_color);
		dest.writeInt(background_color);
		dest.writeInt(background_image_no);
		dest.writeInt(textColorPaletteX);
		dest.writeInt(textColorPaletteY);
		dest.writeInt(backgroundColorPaletteX);
		dest.writeInt(backgroundColorPaletteY);
	}

	/**
	 * Initialize from a Parcel.
	 * @param in
	 */
	private ColorDataParcelable(final Parcel in) {
		// The array length must match the written one or readBooleanArray fails. The reads below
		// mirror writeToParcel one for one, so any new field has to be added at the same position
		// in both methods.
		boolean[] boolArray = new boolean[1];
		in.readBooleanArray(boolArray);
		this.isDefault = boolArray[0];
		this.name = in.readString();
		this.text_color = in.readInt();
		this.background_color = in.readInt();
		this.background_image_no = in.readInt();
		this.textColorPaletteX = in.readInt();
		this.textColorPaletteY = in.readInt();
		this.backgroundColorPaletteX = in.readInt();
		this.backgroundColorPaletteY = in.readInt();
	}

	/**
	 * for copy.
	 */
	public ColorDataParcelable copy() {
		// Copies through the copy constructor, so edits to the result's int fields leave this
		// instance unchanged.
		return new ColorDataParcelable(this);
	}

	/**
	 * for copy.
	 * @param srcRecord
	 */
	public ColorDataParcelable(final ColorDataParcelable srcRecord) {
		// Copies each field in turn; name is copied as a reference to the same String, not
		// duplicated.
		this.isDefault = srcRecord.isDefault;
		this.name = srcRecord.name;
		this.text_color = srcRecord.text_color;
		this.background_color = srcRecord.background_color;
		this.background_image_no = srcRecord.background_image_no;
		this.textColorPaletteX = srcRecord.textColorPaletteX;
		this.textColorPaletteY = srcRecord.textColorPaletteY;
		this.backgroundColorPaletteX = srcRecord.backgroundColorPaletteX;
		this.backgroundColorPaletteY = srcRecord.backgroundColorPaletteY;
	}

	/**
	 * Constructor
	 * @param isDefault
	 * @param name
	 * @param text_color
	 * @param background_color
	 * @param background_image_no
	 * @param textColorPaletteX
	 * @param textColorPaletteY
	 * @param backgroundColorPaletteX
	 * @param backgroundColorPaletteY
	 */
	public ColorDataParcelable(
			final boolean isDefault,
			final String name,
			final int text_color,
			final int background_color,
			final int background_image_no,
			final int textColorPaletteX,
			final int textColorPaletteY,
			final int backgroundColorPaletteX,
			final int backgroundColorPaletteY) {
		this.isDefault = isDefault;
		this.name = name;
		this.text_color = text_color;
		this.background_color = background_color;
		this.background_image_no = background_image_no;
		this.textColorPaletteX = textColorPaletteX;
		this.textColorPaletteY = textColorPaletteY;
		this.backgroundColorPaletteX = backgroundColorPaletteX;
		this.backgroundColorPaletteY = backgroundColorPaletteY;
	}

	@Override
	public int describeContents() {
		// Returns 0 because only primitives and a string are written, with no file descriptors.
		return 0;
	}

}
