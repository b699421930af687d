/*
 * Accessibility delegate that, after the default node setup, marks the node as labeled by the
 * EditText of the holder's input layout.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

public final class EditTextLabelDelegate extends android.view.View.AccessibilityDelegate
{

	public EditTextLabelDelegate(TextFieldHolder textFieldHolder)
	{
		super();
		holder = textFieldHolder;
	}

	public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilitynodeinfo)
	{
		super.onInitializeAccessibilityNodeInfo(view, accessibilitynodeinfo);
		EditText edittext = holder.inputLayout.getEditText();
		// When the layout has no EditText, the node keeps only the default information.
		if(edittext != null)
			accessibilitynodeinfo.setLabeledBy(edittext);
	}

	public final TextFieldHolder holder;
}
