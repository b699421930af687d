/*
 * Extends the platform EditText so that one registered callback gets the full current text each
 * time the widget reports a text change, before the base class handles that change.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

	private OnTextChangedListener listener = null;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// With no listener set, only the base behaviour runs. Passing null to the setter turns the
		// callback off again.
		if (listener != null) {
			listener.onTextChanged(text);
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	/**
	 * Only one listener is kept, so a later call replaces the earlier one.
	 */
	public void setOnTextChangedListener(OnTextChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTextChangedListener {
		void onTextChanged(CharSequence text);
	}
}
