/*
 * Wraps a MyList with a check state and a change flag that flips on each toggle, and starts with a
 * new empty MyList.
 */
package jp.co.seldevex.eps.ebook_app.android.list.item;

import unnamed.MyList;

public class MyListItem implements Cloneable {

	private MyList _mylist = null;
	private boolean _isSelect = false;
	private boolean _isChangeSelect = false;

	public MyListItem() {
		_mylist = new MyList();
	}

	public void changeSelectState() {
		_isSelect = !_isSelect;
		_isChangeSelect = !_isChangeSelect;
	}

	/**
	 * Shallow copy: the clone shares the same MyList object, so edits made through either item's
	 * getMyList show in both.
	 */
	@Override
	public final MyListItem clone() {
		try {
			return (MyListItem)super.clone();
		} catch (CloneNotSupportedException e) {
			return new MyListItem();
		}
	}

	public MyList getMyList() {
		return _mylist;
	}

	public boolean isChangeSelect() {
		return _isChangeSelect;
	}

	public boolean isSelect() {
		return _isSelect;
	}

	public void setMyList(MyList mylist) {
		_mylist = mylist;
	}

	public void setSelect(boolean state) {
		_isSelect = state;
	}
}
