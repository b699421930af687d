/*
 * Wraps an address in a mailto URI and starts a VIEW activity for it. startMailTo reports false if
 * the launch threw, and isNull lets callers skip a null or empty address first.
 */
package jp.co.telteno.android.bsreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailTo{
	private String	m_url;
	public MailTo( String url ){
		m_url = url;
	}
	private Intent createMailToIntent(){
		Uri uri = Uri.parse( "mailto:" + m_url);
		return new Intent( Intent.ACTION_VIEW, uri );
	}
	public boolean isNull(){
		return (m_url == null || m_url.equals("") );
	}
	public boolean startMailTo( Context context ){
		try{
			context.startActivity( createMailToIntent() );
		}
		catch(Exception e){
			return false;
		}
		return true;
	}
}
