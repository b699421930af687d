/*
 * Handles back presses and key-downs for a canvas. The constructor registers a back callback with
 * the canvas's activity. A back press does nothing during sync execution. Otherwise it stops touch
 * handling and then either closes the visible main menu or exits the canvas. onKeyDown swallows
 * every key during sync execution, and the search key always; any other key returns the canvas's
 * default result.
 */
package jp.co.telteno.android.comicsurfing;

import android.view.KeyEvent;

import androidx.activity.OnBackPressedCallback;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;

public class BSKeyEvent {

    private AbstractBSViewer m_parent = null;
        private AbstractBSCanvas m_canvas = null;

        public BSKeyEvent(AbstractBSCanvas canvas) {
            // The canvas's context must be an AbstractBSViewer, or this cast throws
            // ClassCastException.
            m_parent = (AbstractBSViewer) canvas.getContext();
            m_canvas = canvas;
            setupOnBackPressedCallback();
        }

        public static AbstractBSCanvas getCanvas(BSKeyEvent key) {
            return key.m_canvas;
        }

        public static AbstractBSViewer getParent(BSKeyEvent key) {
            return key.m_parent;
        }

        private void setupOnBackPressedCallback() {
            // Created enabled and tied to the activity's lifecycle, so it receives back presses
            // while that activity is started.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (BSKeyEvent.getParent(BSKeyEvent.this).isSyncExec()) return;
                    getCanvas(BSKeyEvent.this).m_Touch.stopTouchEvent();
                    if (BSKeyEvent.getParent(BSKeyEvent.this).isMainMenuVisible()) {
                        BSKeyEvent.getParent(BSKeyEvent.this).closeMainMenu();
                        return;
                    }
                    BSKeyEvent.getCanvas(BSKeyEvent.this).exit();
                }
            };

            m_parent.getOnBackPressedDispatcher().addCallback(m_parent, callback);
        }

        public boolean onKeyDown(int keyCode, final KeyEvent event, final boolean mDefaultReturn) {

            // 同期処理中に何かを押されたらすべて無視
            if( m_parent.isSyncExec() ) return true;

            if( keyCode == KeyEvent.KEYCODE_SEARCH ){
                return true;
            }
            return mDefaultReturn;
        }
}
