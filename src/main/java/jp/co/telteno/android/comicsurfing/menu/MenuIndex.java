/*
 * Shows a table of contents as a two-line list and returns the chosen entry. The entries come from
 * the MenuModel in the "MENU_DATA" extra. A tap stores the clicked position in that model and
 * returns it with result code 1; leaving any other way reports RESULT_OK with the launching
 * intent.
 */
package jp.co.telteno.android.comicsurfing.menu;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.menu.MenuModel;

/**
 * 目次画面
 *
 *
 */
public class MenuIndex extends PreferenceActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//目次からアダプターを作成
		SimpleAdapter adpter = new SimpleAdapter(this, this.getIndex(), android.R.layout.simple_list_item_2,
				new String[]{"title","summary"}, new int[]{android.R.id.text1,android.R.id.text2});

		//アダプターを登録
		this.setListAdapter(adpter);
		//フィルター有効
		this.getListView().setTextFilterEnabled(true);
		//正常に終了したことを伝える
		this.setResult(RESULT_OK, this.getIntent());

	}

	/*
	 * (非 Javadoc)
	 * @see android.preference.PreferenceActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(ListView list, View view, int position,long id) {

		super.onListItemClick(list, view, position, id);

		Intent intent = new Intent();
		MenuModel menuModel = (MenuModel) this.getIntent().getExtras().get("MENU_DATA");
		// position is the row index, so it matches the order of the list that getIndex returned to
		// the adapter.
		menuModel.setSelectedIndex(position);
		intent.putExtra("MENU_DATA", menuModel);

		this.setResult(1, intent);
		finish();
	}

	/**
	 * In each map, the "title" key fills the first text line and "summary" fills the second;
	 * SimpleAdapter shows an empty line when a key is missing.
	 */
	public List<Map<String, String>> getIndex() {
		Bundle b = this.getIntent().getExtras();
		MenuModel menuModel = (MenuModel) b.get("MENU_DATA");
		return menuModel.getIndex();
	}
}
