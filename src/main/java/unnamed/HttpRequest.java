/*
 * Holds the settings and progress state of one HTTPS request and opens its response body from an
 * assigned HttpsURLConnection, unzipping it by default. Static helpers read a whole stream into
 * memory and check response headers for gzip encoding.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequest
{
	/**
	 * The flag says the URL is HTTPS. Gzip defaults on, the method is GET, and there is no
	 * connection until one is assigned.
	 */
	public HttpRequest(String s, boolean flag)
	{
		useGzip = true;
		url = s;
		connection = null;
		connected = false;
		requestMethod = "GET";
		postData = null;
		contentLength = 0L;
		finished = false;
		ssl = flag;
		retryCount = 0;
		redirectCount = 0;
	}

	/**
	 * Copies byte by byte until read returns -1; the finally block flushes and closes the buffer
	 * even when a read throws, but the exception then propagates and no array is returned.
	 */
	public static byte[] readAll(InputStream inputstream)
			throws IOException
			{
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		OutputStream bufferedoutputstream = new BufferedOutputStream(bytearrayoutputstream);
		try {
			do
			{
				int i = inputstream.read();
				if(i == -1) {
					break;
				}
				bufferedoutputstream.write(i);
			}
			while(true);
		}
		finally
		{
			bufferedoutputstream.flush();
			bufferedoutputstream.close();
		}
		return bytearrayoutputstream.toByteArray();
			}

	public final InputStream openInputStream()
	{
		URLConnection urlconnection = connection;
		// With no connection assigned yet, the helper is given an error code and null is returned.
		if(urlconnection == null) {
			SharedHelpers.throwUnchecked(-1870593279);
			return null;
		}
		InputStream inputstream;
		try {
			// useGzip starts true, so the body is wrapped in GZIPInputStream; a body that is not
			// gzip makes that constructor throw an IOException, which is reported and turns into a
			// null result.
			if(!useGzip)
				inputstream = urlconnection.getInputStream();
			else
				inputstream = new GZIPInputStream(connection.getInputStream());
		}
		catch(IOException ioexception) {
			ErrorLogger.report(ioexception, -1870593278);
			return null;
		} catch(Exception exception) {
			ErrorLogger.report(exception, -1870593277);
			return null;
		}
		return inputstream;
	}

	public final boolean ssl;
	public HttpsURLConnection connection;
	public boolean doOutput;
	public String userAgent;
	public long rangeOffset;
	public int connectTimeout;
	public int readTimeout;
	public boolean acceptGzip;
	public boolean connected;
	public long contentLength;
	public int redirectCount;
	public int retryCount;
	public String requestMethod;
	public final String url;
	public String postData;
	public boolean useGzip;
	public boolean finished;
	/**
	 * Looks up the exact key "Content-Encoding" and compares each value with equals, so only an
	 * exact "gzip" entry counts; a null map or missing header gives false.
	 */
	public static boolean isGzipEncoded(Map map)
	{
		if(map != null) {
			List list = (List)map.get("Content-Encoding");
			if(list != null) {
				for(int i = 0; i < list.size(); i++)
					if(((String)list.get(i)).equals("gzip"))
						return true;

			}
			return false;
		} else {
			return false;
		}
	}
}
