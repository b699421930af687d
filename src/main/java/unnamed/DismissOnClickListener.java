package unnamed;

import android.content.DialogInterface;

/**
 * "onClick(dialog)" 時に "Dialog::dismiss()" を呼び出す汎用リスナー.
 * <p/>
 * nb.) dialog==null で NullPointerException 発生します.
 */
public final class DismissOnClickListener implements DialogInterface.OnClickListener
{
    public DismissOnClickListener()
    {
        super();
    }

    /**
     * Ignores which button was pressed, so every button dismisses.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
