/*
 * Draws one filled rectangle, in the tap-area colour resource, on a plain View; setAreaSize places
 * it and onDraw paints it.
 */
package jp.co.seldevex.dnpiv.view.taparea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import jp.co.seldevex.eps.ebook_app.android.R;

public class TapAreaView extends View{
	/**
	 * 領域を示す矩形
	 */
	public ShapeDrawable areaDrawable = null;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context このクラスを生成するコンテキスト
	 */
	public TapAreaView(Context context){
		super(context);
		// A ShapeDrawable with no shape draws its bounds as a rectangle, and those bounds stay
		// empty until setAreaSize is called.
		areaDrawable = new ShapeDrawable();
		areaDrawable.getPaint().setColor(getResources().getColor(R.color.v_dnpiv_tap_area_set));
	}
	
	@Override
	public final void onDraw(Canvas canvas){
		super.onDraw(canvas);
		areaDrawable.draw(canvas);
	}
	
	public void setAreaSize(Rect areaSize){
		// The values are copied out of areaSize, so later changes to that Rect don't move the
		// area; nothing here invalidates the view, so the change shows at the next draw.
		areaDrawable.setBounds(areaSize.left, areaSize.top, areaSize.right, areaSize.bottom);
	}
}
