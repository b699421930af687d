/*
 * Shows a local HTML page in a supplied WebView as a popup that hides itself when a touch is
 * released. loadLocalPage sets up the WebView, saves the page's folder URL as targetUrl and makes
 * the popup visible. UrlFilterClient then lets the WebView load only URLs that start with that
 * prefix. Any hide, whether from a touch or a direct call, removes the touch handler and detaches
 * and destroys the WebView, so each loadLocalPage call needs a fresh WebView.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class PopupView extends LinearLayout implements View.OnTouchListener {
    
    public WebView webView = null;
    public String targetUrl = "";
    
    public PopupView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    // 最後の'/'より前の部分を比較対象のURLとして保持する
    private void setTargetUrl( String uri ) {
        int ix = uri.lastIndexOf('/');
        if( -1 == ix ) {
            // slashがそもそも存在しないケース
            targetUrl = uri;
            return;
        }
        if( 0 == ix ) {
            // 先頭のslashのみの場合はそのまま
            targetUrl = uri;
        } else {
            targetUrl = uri.substring( 0, ix );
        }
    }
    
    public final void releaseWebView() {
        if( null != webView ) {
            // The WebView is removed from its parent before destroy, so no layout keeps a
            // destroyed WebView.
            ViewGroup vg = (ViewGroup) webView.getParent();
            if( null != vg ) {
                vg.removeView( webView );
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
    
    public final void loadLocalPage( WebView wv, String path ) {
        webView = wv;
        WebViewClient client = new UrlFilterClient();
        webView.setWebViewClient( client );
        webView.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setAllowFileAccess( true );
        webView.getSettings().setSupportZoom( true );
        webView.getSettings().setBuiltInZoomControls( true );
        webView.getSettings().setDisplayZoomControls( false );
        String uri = "file://" + path;
        setTargetUrl( uri );
        webView.clearView();
        webView.loadUrl( uri );
        // Going through the overridden setVisibility registers the touch handler that later
        // dismisses the popup.
        setVisibility( VISIBLE );
    }
    
    @Override
    public final boolean onTouch( View v, MotionEvent event ) {
        // While visible the view is clickable, so its onTouchEvent accepts the ACTION_DOWN and the
        // rest of the gesture, including this ACTION_UP, still reaches the listener.
        if( MotionEvent.ACTION_UP == event.getAction() ) {
            if( VISIBLE == getVisibility() ) {
                // タッチでビューを非表示にする
                setVisibility( INVISIBLE );
                v.performClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVisibility( int visibility ) {
        super.setVisibility( visibility );
        switch( visibility ) {
            case VISIBLE:
                setClickable( true );
                setOnTouchListener( this );
                break;
            case INVISIBLE:
            case GONE:
                setClickable( false );
                setOnTouchListener( null );
                // The WebView is released on each hide, so showing content again needs a new
                // loadLocalPage call.
                releaseWebView();
                break;
        }
        invalidate();
    }
    
    public final class UrlFilterClient extends WebViewClient {
        
        /**
         * Returning true stops the WebView from loading the URL, and nothing else opens it, so
         * links outside targetUrl are suppressed while matching ones load in place.
         */
        @Override
        public final boolean shouldOverrideUrlLoading( WebView view, String uri ) {
            // 対象フォルダ以外へのアクセスを抑制
            return !uri.startsWith( targetUrl );
        }
    }
}
