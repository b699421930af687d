/*
 * Runnable that, when run, asks the held view to send a view-focused accessibility event; a null
 * view makes it do nothing.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public final class AccessibilityEventRunnable implements Runnable {
    public final View view;

    public AccessibilityEventRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if(view != null) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
