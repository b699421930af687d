/*
 * End-icon behaviour that shows or hides a password in the attached EditText. Visibility is read
 * from the field's transformation method, where a PasswordTransformationMethod means hidden. The
 * icon is the eye drawable unless a non-zero override is given, and clicks go to an
 * IconClickListener created with kind 1. Initialization and attaching a new EditText both refresh
 * the icon through updateEndIcon.
 */
package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class PasswordToggleEndIconDelegate extends EndIconDelegateBase {
    @Nullable
    public EditText editText;
    public int iconRes;
    public final IconClickListener clickListener;

    public PasswordToggleEndIconDelegate(@NonNull com.google.android.material.textfield.a layout, @DrawableRes int iconOverride) {
        super(layout);
        this.iconRes = R.drawable.design_password_eye;
        this.clickListener = new IconClickListener(this, 1);
        // 0 is never a valid Android resource id, so here it means no override.
        if (iconOverride != 0) {
            this.iconRes = iconOverride;
        }
    }

    @Override
    public final void performInitialization() {
        updateEndIcon();
    }

    @Override
    @StringRes
    public final int getContentDescriptionRes() {
        return R.string.password_toggle_content_description;
    }

    @Override
    @DrawableRes
    public final int getIconRes() {
        return this.iconRes;
    }

    @Override
    public final View.OnClickListener getOnIconClickListener() {
        return this.clickListener;
    }

    @Override
    public final boolean shouldShowIcon() {
        return true;
    }

    @Override
    public final boolean isPasswordVisible() {
        TextView editText = this.editText;
        // With no EditText attached this reports visible, as it does for any transformation other
        // than password masking, including none.
        if (editText != null && (editText.getTransformationMethod() instanceof PasswordTransformationMethod)) {
            return false;
        }
        return true;
    }

    @Override
    public final void setEditText(@Nullable EditText editText) {
        this.editText = editText;
        // The icon is refreshed because the visible state now depends on the newly attached field.
        updateEndIcon();
    }

    @Override
    public final void maskIfPasswordInput() {
        TextView editText = this.editText;
        // Input types of the text password variations
        if (editText != null && (editText.getInputType() == 16 || editText.getInputType() == 128 || editText.getInputType() == 144 || editText.getInputType() == 224)) {
            this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public final void maskPassword() {
        TextView editText = this.editText;
        if (editText != null) {
            // Masks unconditionally, unlike maskIfPasswordInput, which first checks the input
            // type; a null field is left alone.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
