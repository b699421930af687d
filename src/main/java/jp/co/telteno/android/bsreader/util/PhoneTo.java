/*
 * Wraps a number in a tel URI and starts a VIEW activity for it. startPhoneTo reports false if the
 * launch threw, and isNull lets callers skip a null or empty number first.
 */
package jp.co.telteno.android.bsreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneTo{
	private String	m_url;
	public PhoneTo( String url ){
		m_url = url;
	}
	private Intent createPhoneToIntent(){
		Uri uri = Uri.parse( "tel:" + m_url);
		return new Intent( Intent.ACTION_VIEW, uri );
	}
	public boolean isNull(){
		return (m_url == null || m_url.equals("") );
	}
	public boolean startPhoneTo( Context context ){
		try{
			context.startActivity( createPhoneToIntent() );
		}
		catch(Exception e){
			return false;
		}
		return true;
	}
}
