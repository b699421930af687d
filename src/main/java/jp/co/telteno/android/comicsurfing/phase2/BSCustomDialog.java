/*
 * A Dialog built with a caller-chosen theme, which setSplashView fills with the splash dialog
 * layout. SPLASH_MARGIN is a public mutable static.
 */
package jp.co.telteno.android.comicsurfing.phase2;

import android.app.Dialog;
import android.content.Context;

import jp.co.seldevex.eps.ebook_app.android.R;

public class BSCustomDialog extends Dialog {
	public static int SPLASH_MARGIN = 40;
	
	public BSCustomDialog(Context context, int theme){
		super(context, theme);
	}
	
	//レイアウトのセット
	public void setSplashView() {
		setContentView(R.layout.v_c_bsr_splash_dialog);
	}
}
