/*
 * Dialog click listener that posts message code 4102 to a Handler for any button press and does
 * nothing when no handler was supplied.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

public final class HandlerClickListener implements DialogInterface.OnClickListener {
    public final Handler handler;

    public HandlerClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        Handler handler = this.handler;
        if (handler != null) {
            // Sending a message runs the work later on the handler's thread instead of inside the
            // click callback.
            handler.sendMessage(handler.obtainMessage(4102));
        }
    }
}
