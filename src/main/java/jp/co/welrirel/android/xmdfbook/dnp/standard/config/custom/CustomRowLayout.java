package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*!
 * リストビューのセル拡張クラス
 */
abstract public class CustomRowLayout {

	public CustomRowLayout() {
		this.strTag = null;
		this.bEnabled = true;
	}
	
	/*!
	 * @brief Viewの制御タグの取得
	 * @return 制御タグ
	 */
	public String getTag() {
		return strTag;
	}
	
	/*!
	 * @brief Viewの取得
	 * @param inflater 元となるレイアウトの親
	 * @param parent 親のView
	 * @return View
	 */
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		// The view is created once and cached. Calls with a null inflater or parent only return
		// the cached view, which may be null. A null from createView is not cached, so a later
		// call with both arguments tries again.
		if (view == null && inflater != null && parent != null) {
			view = createView(inflater, parent);
			if (view != null) {
				// Carries over an enabled state that was set before the view existed.
				view.setEnabled(bEnabled);
			}
		}
		return view;
	}
	
	/*!
	 * @brief 制御許可状態の取得
	 * @return true:有効
	 */
	public boolean isEnabled() {
		return bEnabled;
	}
	
	/*!
	 * @brief 制御許可状態の設定
	 * @param enable true:有効
	 */
	public void setEnabled(boolean enable) {
		bEnabled = enable;
		// The state is always stored, and it reaches the view now if one exists or at creation
		// otherwise.
		if (view != null) {
			view.setEnabled(enable);
		}
	}

	/*!
	 * @brief 制御タグの設定
	 * @param tag 制御タグ
	 */
	public void setTag(String tag) {
		strTag = tag;
	}

	/*!
	 * @brief Viewの生成
	 * @param inflater 元となるレイアウトの親
	 * @param parent 親のView
	 * @return View
	 */
	abstract public View createView(LayoutInflater inflater, ViewGroup parent);
	
	/*!
	 * @brief Viewリソースの取得
	 * @return Viewリソース
	 */
	abstract public int getLayoutID();
	
	/*!
	 * @brief クラス名の取得
	 * @return クラス名
	 */
	abstract public String getClassName();
	
	
	public CustomRowLayout(String tag) {
		strTag = tag;
		bEnabled = true;
	}

	private View view = null; //!< セルのView
	private String strTag = null; //!< 制御タグ
	private boolean bEnabled; //!< 制御許可
}
