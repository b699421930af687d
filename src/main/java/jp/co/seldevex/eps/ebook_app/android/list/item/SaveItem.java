/*
 * Holds a text label with an enabled flag that starts true.
 */
package jp.co.seldevex.eps.ebook_app.android.list.item;

public class SaveItem {

	private boolean _isEnabled = true;
	private String _text;

	public SaveItem(String text) {
		_text = text;
	}

	public String getText() {
		return _text;
	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	public void setEnabled(boolean _isEnabled) {
		this._isEnabled = _isEnabled;
	}
}
