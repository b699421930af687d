/*
 * Holds the four page margins so they can be passed through a Parcel or duplicated. The Parcel
 * writer and reader use the order top, bottom, left, right, and the public constructor takes its
 * arguments in that order too, which differs from the order the fields are declared in.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 設定画面描画用マージンサイズデータ
 */
public class MarginSizeDataParcelable implements Parcelable {

	public static final Parcelable.Creator<MarginSizeDataParcelable> CREATOR = new Parcelable.Creator<MarginSizeDataParcelable>() {
		@Override
		public MarginSizeDataParcelable createFromParcel(Parcel in) {
			return new MarginSizeDataParcelable(in);
		}

		@Override
		public MarginSizeDataParcelable[] newArray(int size) {
			return new MarginSizeDataParcelable[size];
		}
	};

	/**
	 * 上部マージン
	 */
	public int topMargin;
	/**
	 * 左部マージン
	 */
	public int leftMargin;
	/**
	 * 右部マージン
	 */
	public int rightMargin;
	/**
	 * 下部マージン
	 */
	public int bottomMargin;

	/**
	 * Write to a Parcel.
	 * @param dest
	 * @param flags
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is top, bottom, left, right, and the Parcel constructor reads back in
		// that order, so both methods must change together.
		dest.writeInt(topMargin);
		dest.writeInt(bottomMargin);
		dest.writeInt(leftMargin);
		dest.writeInt(rightMargin);
	}

	/**
	 * Initialize from a Parcel.
	 * @param in
	 */
	private MarginSizeDataParcelable(final Parcel in) {
		// The reads are positional: swapping two lines here would swap those margins without any
		// error.
		this.topMargin = in.readInt();
		this.bottomMargin = in.readInt();
		this.leftMargin = in.readInt();
		this.rightMargin = in.readInt();
	}

	/**
	 * for copy.
	 */
	public MarginSizeDataParcelable copy() {
		return new MarginSizeDataParcelable(this);
	}

	/**
	 * for copy.
	 * @param srcRecord
	 */
	public MarginSizeDataParcelable(final MarginSizeDataParcelable srcRecord) {
		this.topMargin = srcRecord.topMargin;
		this.bottomMargin = srcRecord.bottomMargin;
		this.leftMargin = srcRecord.leftMargin;
		this.rightMargin = srcRecord.rightMargin;
	}

	/**
	 * Constructor
	 * @param topMargin
	 * @param bottomMargin
	 * @param leftMargin
	 * @param rightMargin
	 */
	public MarginSizeDataParcelable(
			final int topMargin,
			final int bottomMargin,
			final int leftMargin,
			final int rightMargin) {
		// Callers pass bottom second, not left, matching this parameter order rather than the
		// field order.
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
	}

	@Override
	public int describeContents() {
		// Returns 0 because only ints are written.
		return 0;
	}
}
