/*
 * Stops an active read-aloud when a child view sends an accessibility event of type 32768: it only
 * raises the speech reader's stopRequested flag, leaving the reading loop to react, and always
 * passes the event on to the default handling.
 */
package jp.co.dalvozo.mcbook;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import unnamed.SpeechReader;

public final class ReadAloudAccessibilityDelegate extends View.AccessibilityDelegate {
    public final MainActivity activity;

    public ReadAloudAccessibilityDelegate(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        if (event.getEventType() == 32768) {
            SpeechReader reader = this.activity.speechReader;
            if (reader != null && !reader.stopRequested && reader.reading) {
                reader.stopRequested = true;
            }
        }
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }
}
