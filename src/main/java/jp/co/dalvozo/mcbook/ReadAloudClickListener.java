/*
 * Starts read-aloud from the first text position shown in the sheet view when the activity has a
 * speech reader. A new run begins only when the reader is neither reading nor stopping; it resets
 * the range, queues the reader's update task on its handler and runs readRunnable on a new thread.
 * Independently, the first click that reaches this point logs a content-selected event and sets
 * reloadRequested, so later clicks log nothing.
 */
package jp.co.dalvozo.mcbook;

import android.os.Handler;
import android.view.View;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.SpeechReader;

public final class ReadAloudClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ReadAloudClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        if (activity.speechReader != null) {
            int textPositionHead = activity.sheetView.getTextPositionHead();
            SpeechReader reader = this.activity.speechReader;
            boolean stopRequested = reader.stopRequested;
            Runnable updateRunnable = reader.updateRunnable;
            Handler handler = reader.handler;
            // Start reading from the head of the displayed text unless already reading
            if (!stopRequested && !reader.reading) {
                reader.startPosition = textPositionHead;
                reader.currentPosition = textPositionHead;
                reader.endPosition = -1;
                reader.reading = true;
                reader.firstRun = true;
                // Removing before posting leaves only one pending copy of the update task.
                handler.removeCallbacks(updateRunnable);
                handler.post(updateRunnable);
                new Thread(reader.readRunnable).start();
            }
            if (!this.activity.reloadRequested) {
                String message = this.activity.getString(R.string.mor_fa_content_start_read_aloud);
                AppSession.INSTANCE.syncState.logContentSelected(message, "");
                this.activity.reloadRequested = true;
            }
        }
    }
}
