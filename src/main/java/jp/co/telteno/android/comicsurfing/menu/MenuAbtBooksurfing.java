package jp.co.telteno.android.comicsurfing.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.seldevex.eps.ebook_app.android.R;

public class MenuAbtBooksurfing extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.v_c_bsr_abt_booksurfing);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		// ライブラリ用のバージョン
		TextView view_version_title = this.findViewById(R.id.viewer_version_title);
		view_version_title.setText(ResourceString.getResString(ResString.APP_VERSION_VIEWER));

		TextView view_version = this.findViewById(R.id.viewer_version);
		// The model is read straight from the extras; unlike the other menu screens, this one does
		// not keep it in a field.
		MenuModel model = (MenuModel) bundle.get("MENU_DATA");
		view_version.setText(model.getVersion());

		// アプリ用のバージョン
		TextView app_title = this.findViewById(R.id.app_version_title);
		app_title.setText(ResourceString.getResString(ResString.APP_VERSION_APPLICATION));

		TextView app_version = this.findViewById(R.id.app_version);
		PackageManager packageManager = getPackageManager();   //パッケージマネージャを取得
		try {
			// Flag 0 asks for no optional sections, since versionName is filled without any flag.
			// If the lookup throws NameNotFoundException, it is swallowed and app_version keeps
			// the text the layout gives it.
			PackageInfo packageInfo = packageManager.getPackageInfo (
					getPackageName(), //パッケージ名を指定して
					0 ); //該当する情報を取得
			app_version.setText(packageInfo.versionName);
		} catch (NameNotFoundException e) {

		}

		// コピーライト
		TextView view_contents1 = this.findViewById(R.id.viewer_contents1);
		view_contents1.setText(ResourceString.getResString(ResString.APP_VERSION_COPYRIGTH1));

		TextView view_contents2 = this.findViewById(R.id.viewer_contents2);
		view_contents2.setText(ResourceString.getResString(ResString.APP_VERSION_COPYRIGTH2));

		this.setResult(Activity.RESULT_OK, intent);
	}

}
