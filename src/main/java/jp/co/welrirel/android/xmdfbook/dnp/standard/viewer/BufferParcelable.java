/*
 * Carries a list of Bitmaps through a Parcel. writeToParcel writes the list as a typed list, and
 * CREATOR rebuilds it through the private constructor, which reads a typed list using
 * Bitmap.CREATOR. Reading and writing must stay symmetric for this to work.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Bitmap配列を保持するParcelableクラス
 */
public class BufferParcelable implements Parcelable {

	private ArrayList<Bitmap> bitmapArray;

	public static final Parcelable.Creator<BufferParcelable> CREATOR = new Parcelable.Creator<BufferParcelable>()
	{
		@Override
		public BufferParcelable createFromParcel(Parcel source)
		{
			return new BufferParcelable(source);
		}

		@Override
		public BufferParcelable[] newArray(int size)
		{
			return new BufferParcelable[size];
		}
	};

	// コンストラクタ（Parcel経由）
	private BufferParcelable(Parcel source){
		// A list written as null reads back as null.
		bitmapArray = source.createTypedArrayList(Bitmap.CREATOR);
	}

	// コンストラクタ（ArrayList<Bitmap>経由）
	public BufferParcelable(ArrayList<Bitmap> bitmapListArray){
		// Keeps the caller's list object itself, so later changes to that list are visible here.
		bitmapArray = bitmapListArray;
	}

	// Bitmap配列取得
	public ArrayList<Bitmap> getBitmapArray(){
		return bitmapArray;
	}

	@Override
	public int describeContents() {
		// 0 means the contents include no file descriptors.
		return 0;
	}

	// Bitmap配列をParcelに書き込む
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(bitmapArray);
	}

}
