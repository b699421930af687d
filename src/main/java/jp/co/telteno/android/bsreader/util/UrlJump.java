/*
 * Opens a URL by starting an ACTION_VIEW activity for it.
 */
package jp.co.telteno.android.bsreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlJump{
	private String	m_url;
	public UrlJump( String url ){
		m_url = url;
	}
	private Intent createUrlJumpIntent(){
		Uri uri = Uri.parse( m_url );
		return new Intent( Intent.ACTION_VIEW, uri );
	}
	public boolean isNull(){
		return (m_url == null || m_url.equals("") );
	}
	public boolean startUrlJump( Context context ){
		try{
			// Any exception from parsing or launching, such as no installed app that can handle
			// the link, becomes a false return.
			context.startActivity( createUrlJumpIntent() );
		}
		catch(Exception e){
			return false;
		}
		return true;
	}
}
