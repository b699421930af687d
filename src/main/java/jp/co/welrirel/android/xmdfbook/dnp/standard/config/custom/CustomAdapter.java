/*
 * Backs a list view with an ordered list of CustomRowLayout rows, each of which supplies its own
 * row view. getView takes the row's view, detaches it from any other parent, and makes it the only
 * child of a container that is either the recycled view or a new s_list_layout_base inflation.
 * add, insert and remove edit the list. getItemId returns the row's layout ID, so rows of the same
 * kind share an ID.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.utility.LogManager;

/**
 * <BR>リストに表示するデータを保持するアダプタークラス。
 *
 */
public class CustomAdapter extends BaseAdapter {
	/**
	 * A list passed to the constructor is used directly, not copied, so the caller's later changes
	 * to it show here.
	 */
	private ArrayList<CustomRowLayout> itemList;
	private LayoutInflater inflater;
	
	public CustomAdapter(Context context, ArrayList<CustomRowLayout> list) {
        super();
        init(context, list);
    }
	public CustomAdapter(Context context) {
		super();
		init(context, null);
	}	
	/**
	 * 初期化処理を行います。
	 */
	private void init(Context context, ArrayList<CustomRowLayout> list) {
		itemList = list;
		// With no list given, the adapter starts empty, so later calls never see null.
		if (itemList == null) {
			itemList = new ArrayList<CustomRowLayout>();
		}

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * アイテムを追加する
	 * @param data
	 */
	public void add(CustomRowLayout data) {
		// Null rows are dropped without error.
		if(data != null){
			itemList.add(data);
		}
	    return;
	}
	
	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return itemList.size();
	}
	
	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public CustomRowLayout getItem(int position) {
		return itemList.get(position);
	}
	
	/**
	 * アイテムのLayoutクラス名を取得します。
	 * @param position
	 * @return
	 */
	public String getItemClassName(int position){
		return itemList.get(position).getClassName();
	}
	
	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return itemList.get(position).getLayoutID();
	}
	
	/**
	 * アイテムのレイアウトIDを取得します。
	 * @param position
	 * @return
	 */
	public int getItemLayoutId(int position){
		return (int) getItemId(position);
	}
	
	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LogManager.push("CustomAdapter#getView()");
		LogManager.log("position=" + position
				+ " view=" + view
				+ (view == null ? "" : "(" + "0x" + Integer.toHexString(view.getId()) + ")")
				+ " parent=" + parent);
		
		ViewGroup vg = (ViewGroup)view;
		ViewGroup vgChild = null;
		
		// The row supplies the content view; a recycled view is only reused as the container.
		View v = getItem(position).getView(inflater, parent);
		vgChild = (ViewGroup)v.getParent();
		
		if(vg == null) {
			vg = (ViewGroup)inflater.inflate(R.layout.s_list_layout_base, parent, false);
		}

		if(vgChild != null) {
			LogManager.log("Child has parent. getParent() = " + v.getParent());
			// A view can have only one parent and addView fails otherwise, so the old parent is
			// emptied unless it is this container.
			if(!vgChild.equals(vg)) {
				vgChild.removeAllViewsInLayout();
			}
		}

		// Clears the container, including a row view it already held, so it ends with exactly one
		// child.
		if(vg.getChildCount() > 0) {
			LogManager.log("Layout already has Child. Remove child.");
			vg.removeAllViewsInLayout();
		}

		vg.addView(v);
		LogManager.log("return(" + vg + ")");
		LogManager.pop();
		return vg;
	}
	
	/**
	 * アイテム一覧に項目を追加します。
	 * @param position 追加位置 指定しない場合は-1
	 * @param setView 追加データ
	 */
	public void insert(int position, CustomRowLayout setView) {
		if(setView != null){
			// For example, with 3 items, position 1 inserts before the second item, while -1, 3 or
			// 7 appends at the end.
			if( (position >= 0) && (position < itemList.size()) ){
				itemList.add(position, setView);
			}
			else{
				itemList.add(setView);
			}
		}
	    return;
	}
	
	/**
	 * アイテム一覧に項目を削除します。
	 * @param position 削除位置
	 */
	public void remove(int position) {
		// Positions at or past the end are ignored.
		if(position < itemList.size()){
			itemList.remove(position);
		}else{
			return;
		}
		return;
	}
}
