package jp.co.gartevex.ttt.luna;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.activity.ComponentActivity;

public class LunaViewer extends ComponentActivity {

	/**
	 * Background thread that holds a state value and reports a total to its handler.
	 */
    public class BookLoaderThread extends Thread {

		int mState;
		Handler mHandler;
    	
    	public void sendMsg(int total)
        {
        	// mHandler must be set first; the receiver reads the count under the "total" key.
        	Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();

            bundle.putInt("total", total);
            message.setData(bundle);
            mHandler.sendMessage(message);
        	
        }
		
        public void setState(int state)
        {
        	mState = state;
        	
        }

        /**
         * Throws the given throwable without declaring its checked type.
         */
        private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
        {
        	// The cast is erased at runtime, so checked throwables pass undeclared; the return
        	// type lets callers write throw.
        	throw (T) thrown;
        }
    }
}
