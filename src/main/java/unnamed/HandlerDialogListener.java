/*
 * Dialog click listener that, whatever button is pressed, sends an empty message with what 4096 to
 * its Handler, or does nothing when the handler is null.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

public final class HandlerDialogListener implements DialogInterface.OnClickListener
{
    public final Handler handler;

    public HandlerDialogListener(final Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which)
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(4096);
        }
    }
}
