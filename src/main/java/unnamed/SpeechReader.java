/*
 * Text-to-speech, a reading thread and the main thread share the volatile fields. readRunnable
 * starts at currentPosition rather than startPosition, so currentPosition must hold the first text
 * number before it runs. For each piece it speaks the text, then polls finishedId until the engine
 * reports that piece done or failed. It then advances currentPosition and posts updateRunnable.
 * Its finally block clears reading and stopRequested, so the next run starts from a clean state.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import jp.co.dalvozo.mcbook.ActivityRef;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mcbook.SheetNoResolver;

/**
 * Reads the book aloud with text-to-speech from startPosition to endPosition (-1: to the end of
 * the content), a sentence-sized piece at a time on its own thread (readRunnable). updateRunnable,
 * posted to the main thread as reading moves on, turns the listener's sheet to the sheet that
 * holds currentPosition. Setting stopRequested ends the reading after the current piece.
 */
public final class SpeechReader {
    /** the text numbers read in one piece at most */
    static final int PIECE = 200;

    public final SheetNoResolver resolver;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextToSpeech tts;
    public ActivityRef listener = null;
    public volatile boolean reading = false;
    public volatile boolean stopRequested = false;
    public boolean firstRun = false;
    public volatile int startPosition = -1;
    public volatile int currentPosition = -1;
    public volatile int endPosition = -1;
    /**
     * Id of the utterance the engine last reported done or failed; it is written on the engine's
     * callback thread and read by the reading thread.
     */
    private volatile String finishedId = null;

    public SpeechReader(Context context, SheetNoResolver resolver) {
        this.resolver = resolver;
        // The init status is ignored. If speak fails because the engine is not ready, that piece
        // is skipped without waiting.
        this.tts = new TextToSpeech(context, status -> {
        });
        this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finishedId = utteranceId;
            }

            @Override
            public void onError(String utteranceId) {
                // An error counts as finished, so the reading thread never waits forever on a
                // failed piece.
                finishedId = utteranceId;
            }
        });
    }

    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityRef ref = listener;
            if (ref == null || ref.activity.sheetView == null || currentPosition < 0) {
                return;
            }
            int sheetNo = resolver.getSheetNo(currentPosition);
            // firstRun forces one jump even when the sheet already matches. Otherwise the view
            // jumps only when the sheet holding currentPosition differs from the one shown.
            if (firstRun || sheetNo >= 0 && ref.activity.sheetView.sheetInfo != null
                    && ref.activity.sheetView.sheetInfo.getSheetNo() != sheetNo) {
                firstRun = false;
                ref.activity.sheetView.jumpToText(currentPosition, false);
            }
        }
    };

    public final Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                MeclSession session = resolver.activity.viewerState.meclSession;
                int end = endPosition >= 0 ? endPosition : resolver.activity.getContentSize2();
                while (!stopRequested && currentPosition < end && session != null && session.isOpened()) {
                    // For example, currentPosition 350 and end 500 give to = min(550, 500) = 500,
                    // the last piece.
                    int to = Math.min(currentPosition + PIECE, end);
                    String text;
                    synchronized (session) {
                        text = session.mecl.getReadableText(currentPosition, to, false, null);
                    }
                    if (text != null && text.length() > 0) {
                        // The id is the piece's start position, so a late done from an earlier
                        // piece cannot match it.
                        String id = String.valueOf(currentPosition);
                        // Cleared before speaking, so a stale id cannot end the wait at once.
                        finishedId = null;
                        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) == TextToSpeech.SUCCESS) {
                            while (!stopRequested && !id.equals(finishedId)) {
                                Thread.sleep(100L);
                            }
                        }
                    }
                    // The position advances even when the text was empty or speak failed, so the
                    // loop cannot stall.
                    currentPosition = to;
                    // Removing before posting keeps at most one update pending on the main thread.
                    handler.removeCallbacks(updateRunnable);
                    handler.post(updateRunnable);
                }
            } catch (InterruptedException e) {
            } finally {
                if (stopRequested) {
                    tts.stop();
                }
                reading = false;
                stopRequested = false;
            }
        }
    };
}
