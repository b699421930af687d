/*
 * End-icon delegate that only passes the text-field layout on to EndIconDelegateBase.
 */
package unnamed;

public final class TextFieldEndIconDelegate extends EndIconDelegateBase {

    public TextFieldEndIconDelegate(com.google.android.material.textfield.a layout) {
        super(layout);
    }
}
