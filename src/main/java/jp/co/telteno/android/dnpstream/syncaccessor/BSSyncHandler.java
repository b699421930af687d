/*
 * Handler subclass that runs sync steps for the reader that owns a canvas. Message 100041 starts
 * the sync sequence through the BSSyncManager singleton, and message 100042 passes the Integer in
 * msg.obj to finishSyncProcessing. Any other what value is ignored.
 */
package jp.co.telteno.android.dnpstream.syncaccessor;

import android.os.Handler;
import android.os.Message;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.comicsurfing.BSCanvas;
import jp.co.telteno.android.comicsurfing.BSReader;

/****
 * BS Handler Class
 */
public class BSSyncHandler  extends Handler implements BSSyncDef {
    private BSReader            m_parent = null;
    private AbstractBSCanvas    m_canvas = null;

    public BSSyncHandler( BSCanvas canvas )
    {
        super();
        // The parent reader is taken from the canvas once, when the handler is built.
        m_parent = canvas.m_parent;
        m_canvas = (AbstractBSCanvas)canvas;
    }

    @Override
    public void handleMessage(Message msg) {

            // Any Throwable, including a failed Integer cast of msg.obj, is caught and ignored, so
            // that message is dropped.
            try
            {
                switch( msg.what ) {
                    case 100041:                    // Start sync sequence
                        BSSyncManager.getInstance().executeSyncSequence( m_parent );
                        break;

                    case 100042:                   // Finish sync sequence
                        m_parent.finishSyncProcessing( (Integer)msg.obj );
                        break;

                    default:
                        break;
                }
            }
            catch (Throwable t) {
            }
        }
}
