/*
 * Activity that shows the current content's title, author and publisher in a full-screen window.
 * These values are read from the shared viewer instance in InstanceBridge.
 */
package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;

public class TTTBookInfo extends Activity
    {
    private void setInsets( View root )
    {
        // Only on API 35 and later is the root padded by the system bar and display cutout insets;
        // earlier versions keep the default layout.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM )
        {
            ViewCompat.setOnApplyWindowInsetsListener( root, new OnApplyWindowInsetsListener()
            {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets( @NonNull View v, @NonNull WindowInsetsCompat windowInsets )
                {
                    Insets insets = windowInsets.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() );
                    v.setPadding( insets.left, insets.top, insets.right, insets.bottom );
                    // Returning CONSUMED stops the insets from reaching child views, so only the
                    // root is padded.
                    return WindowInsetsCompat.CONSUMED;
                }
            } );

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.vj_book_info);

        // Insets are attached to the layout's root view, which must carry this id.
        setInsets( findViewById( R.id.root_vj_book_info ) );

		((TextView)findViewById( R.id.vj_tv_book_info_content_title )).setText(InstanceBridge.viewerinst.contentTitle);
		((TextView)findViewById( R.id.vj_tv_book_info_author )).setText(InstanceBridge.viewerinst.contentAuthor);
		((TextView)findViewById( R.id.vj_tv_book_info_publisher )).setText(InstanceBridge.viewerinst.contentPublisher);
    	return;
        }

    /* 全画面必須設定 */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    	{
    	super.onWindowFocusChanged(hasFocus);
        // Re-adds the full-screen flag on every focus change, since onCreate never sets it.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
    	}

}
