/*
 * Carries the viewer's display settings (writing direction, ruby, colours, background image
 * number, font metrics, margins, font, orientation and status bar flag) as public fields. They are
 * filled from stored values through loadSetting, or piece by piece through the set*Data methods.
 * writeToParcel flattens them into a Parcel and CREATOR rebuilds a copy through the private Parcel
 * constructor, so those two must handle the same values in the same order. equals compares every
 * field one by one to tell whether two snapshots differ.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.welrirel.android.xmdfbook.dnp.standard.config.ColorDataParcelable;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.DataManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.FontSizeDataParcelable;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.MarginSizeDataParcelable;

/**
 * 設定値を保持するパーセル
 */
public class SettingParcelable implements Parcelable {
	/** 基本情報：縦横設定。trueの場合縦書き。 */
	public boolean direction;
	/** 基本情報：ルビ表示設定。trueの場合ルビ表示ON。 */
	public boolean ruby;
	/** 基本情報：文字色 */
	public int fgColor;
	/** 基本情報：背景色 */
	public int bgColor;
	/** 基本情報：背景画像№ */
	public int bgImage;
	/** 詳細情報：フォントサイズ。 */
	public int fontSize;
	/** 詳細情報：行間 */
	public int lineHeight;
	/** 詳細情報：字間 */
	public int letterSpace;
	/** 詳細情報：余白サイズ上。 */
	public int topMargin;
	/** 詳細情報：余白サイズ下。 */
	public int bottomMargin;
	/** 詳細情報：余白サイズ左。 */
	public int leftMargin;
	/** 詳細情報：余白サイズ右。 */
	public int rightMargin;
	/** 詳細情報：フォント。 */
	public int font;
	
	/** その他の情報：画面向き */
	public boolean orientation;
	/** その他の情報：ステータスバー表示 */
	public boolean statusBar;

	
	private SettingParcelable(Parcel parcel) {
		// The length must stay 4 to match the array writeToParcel writes; the flags sit at fixed
		// indexes: direction 0, ruby 1, orientation 2, statusBar 3.
		boolean[] booleanArray = new boolean[4];
		
		parcel.readBooleanArray(booleanArray);
		direction = booleanArray[0];
		ruby = booleanArray[1];
		orientation = booleanArray[2];
		statusBar = booleanArray[3];
		// The eleven ints follow the boolean array in exactly the order writeToParcel writes them,
		// fontSize first and bgImage last; a value read out of order silently lands in its
		// neighbour's field.
		fontSize = parcel.readInt();
		lineHeight = parcel.readInt();
		letterSpace = parcel.readInt();
		topMargin = parcel.readInt();
		bottomMargin = parcel.readInt();
		leftMargin = parcel.readInt();
		rightMargin = parcel.readInt();
		font = parcel.readInt();
		fgColor = parcel.readInt();
		bgColor = parcel.readInt();
		bgImage = parcel.readInt();
	}
	
	/**
	 * パーセルから復元するコンストラクタ
	 * @param parcel 復元元のパーセル
	 * @param flags 未使用
	 */
	public SettingParcelable(Parcel parcel, int flags) {
		// flags is not used; all restoring goes through the single-argument constructor.
		this(parcel);
	}
	
	/**
	 * コンストラクタ
	 */
	public SettingParcelable() {
	}
	
	/**
	 * 本インスタンスが外部ActivityとのIPC通信の結果
	 * 動的に生成されるインスタンスを復元させるためのCreator。
	 * IPC通信の最後にDeserialize処理(createFromParcel)にて、
	 * 元インスタンス値を内部に持つインスタンスを生成してくれる。
	 */
	public static final Parcelable.Creator<SettingParcelable> CREATOR =
		new Parcelable.Creator<SettingParcelable>() {
			@Override
			public SettingParcelable createFromParcel(Parcel parcel) {
				// Passes 0 as flags, which the two-argument constructor ignores.
				return new SettingParcelable( parcel, 0 );
			}
			@Override
			public SettingParcelable[] newArray(int size) {
				return new SettingParcelable[size];
			}
	};

	/**
	 * 比較
	 * @param src 比較対象
	 * @return true:一致 false:不一致
	 */
	public boolean equals(SettingParcelable src) {
		
		// nullチェック
		if (src == null) {
			// This overloads rather than overrides Object.equals, so it runs only when the
			// argument's static type is SettingParcelable; a null argument counts as unequal.
			return false;
		}
		
		// 基本情報：縦横設定
		if (direction != src.direction) {
			return false;
		}
		
		// 詳細情報：フォントサイズ
		if (fontSize != src.fontSize) {
			return false;
		}
		
		// 詳細情報：行間
		if (lineHeight != src.lineHeight) {
			return false;
		}
		
		// 詳細情報：字間
		if (letterSpace != src.letterSpace) {
			return false;
		}
		
		// 詳細情報：余白サイズ上
		if (topMargin != src.topMargin) {
			return false;
		}
		
		// 詳細情報：余白サイズ下
		if (bottomMargin != src.bottomMargin) {
			return false;
		}
		
		// 詳細情報：余白サイズ左
		if (leftMargin != src.leftMargin) {
			return false;
		}
		
		// 詳細情報：余白サイズ右
		if (rightMargin != src.rightMargin) {
			return false;
		}
		
		// 詳細情報：フォント
		if (font != src.font) {
			return false;
		}
		
		// 基本情報：ルビ設定
		if (ruby != src.ruby) {
			return false;
		}
		
		// 基本情報：文字色
		if (fgColor != src.fgColor) {
			return false;
		}
		
		// 基本情報：背景色
		if (bgColor != src.bgColor) {
			return false;
		}
		
		// 基本情報：背景画像№
		if (bgImage != src.bgImage) {
			return false;
		}
		
		// その他の情報：画面向き
		if (orientation != src.orientation) {
			return false;
		}
		
		// その他の情報：ステータスバー
		if (statusBar != src.statusBar) {
			return false;
		}
		
		// Reached only when all fifteen fields match, so the two instances hold the same values
		// that writeToParcel would write.
		return true;
	}
	
	/**
	 * 設定読込
	 * @param context 呼び出し元Activityのコンテキスト
	 */
	public void loadSetting(Context context){
		// 詳細情報
		FontSizeDataParcelable fontSizeData = DataManager.readCurrentFontSizeData(context);
		MarginSizeDataParcelable marginSizeData = DataManager.readCurrentMarginSizeData(context);
		
		// 基本情報
		ColorDataParcelable colorData = DataManager.readCurrentColorData(context);
		// Values come from what DataManager currently has stored. fontSize, lineHeight and
		// letterSpace come from one FontSizeDataParcelable, the four margins from one
		// MarginSizeDataParcelable, and the three colour values from one ColorDataParcelable.
		direction = DataManager.readDirection(context);
		fontSize = fontSizeData.fontSize;
		lineHeight = fontSizeData.lineHeight;
		letterSpace = fontSizeData.letterSpace;
		topMargin = marginSizeData.topMargin;
		bottomMargin = marginSizeData.bottomMargin;
		leftMargin = marginSizeData.leftMargin;
		rightMargin = marginSizeData.rightMargin;
		font = DataManager.readFont(context);
		ruby = DataManager.readRuby(context);
		fgColor = colorData.text_color;
		bgColor = colorData.background_color;
		bgImage = colorData.background_image_no;

		// その他の情報
		orientation = DataManager.readOrientation(context);
		statusBar = DataManager.readStatusBar(context);
	}
	
	/**
	 * 色情報設定
	 * @param colorData 色情報
	 */
	public void setColorData(ColorDataParcelable colorData){
		// Only the three colour fields change; every other setting keeps its value.
		fgColor = colorData.text_color;
		bgColor = colorData.background_color;
		bgImage = colorData.background_image_no;
	}
	
	/**
	 * フォントサイズ情報設定
	 * @param fontSizeData フォントサイズ情報
	 */
	public void setFontSizeData(FontSizeDataParcelable fontSizeData){
		fontSize = fontSizeData.fontSize;
		lineHeight = fontSizeData.lineHeight;
		letterSpace = fontSizeData.letterSpace;
	}
	
	/**
	 * 余白情報設定
	 * @param marginSizeData 余白情報
	 */
	public void setMarginSizeData(MarginSizeDataParcelable marginSizeData){
		topMargin = marginSizeData.topMargin;
		bottomMargin = marginSizeData.bottomMargin;
		leftMargin = marginSizeData.leftMargin;
		rightMargin = marginSizeData.rightMargin;
	}
	
	@Override
	public int describeContents() {
		// 0 because the parcel holds only booleans and ints, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean order here defines the indexes the Parcel constructor reads back; it differs
		// from field declaration order, so keep the two lists in step.
		dest.writeBooleanArray(new boolean[]{
				direction
				, ruby
				, orientation
				, statusBar
		});
		dest.writeInt(fontSize);
		dest.writeInt(lineHeight);
		dest.writeInt(letterSpace);
		dest.writeInt(topMargin);
		dest.writeInt(bottomMargin);
		dest.writeInt(leftMargin);
		dest.writeInt(rightMargin);
		dest.writeInt(font);
		dest.writeInt(fgColor);
		dest.writeInt(bgColor);
		dest.writeInt(bgImage);
	}
}
