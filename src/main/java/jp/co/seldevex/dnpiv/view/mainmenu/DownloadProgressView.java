/*
 * Shows a download's ProgressBar inside a LinearLayout only while the download is unfinished;
 * progressBar starts null and must be assigned before either method runs.
 */
package jp.co.seldevex.dnpiv.view.mainmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class DownloadProgressView extends LinearLayout{
	
	public ProgressBar progressBar = null;
	
	public DownloadProgressView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public void setDownloadProgress(final int max, final int progress){
		progressBar.setMax(max);
		progressBar.setProgress(progress);
		// Progress at or past max hides the bar, e.g. 100 of 100; 40 of 100 shows it.
		if(progress >= max){
			progressBar.setVisibility(View.GONE);
		}else{
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setVisibility(int visibilty){
		super.setVisibility(visibilty);
		
		// Showing the layout hides the bar again if its progress already reached max.
		if(visibilty == View.VISIBLE){
			int max = progressBar.getMax();
			int progress = progressBar.getProgress();
			if(progress >= max){
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
