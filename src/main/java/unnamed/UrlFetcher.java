/*
 * Performs one HTTPS request per call to execute and returns the response body as UTF-8 text.
 * execute runs openConnection, which validates the parameters, builds a GET query or a POST form
 * map, configures and connects an HttpsURLConnection, and writes any POST body. It then calls
 * fetchResponse for the status and headers, and responseErrorCode turns any non-2xx status into an
 * error code. Then it keeps Set-Cookie, reads the body, and disconnects in a finally block. The
 * fields post, readTimeout and resumeOffset are read inside openConnection, so they must be set
 * before execute. openConnection logs failures instead of throwing, and the missing connection
 * then reaches execute as a null result from fetchResponse.
 */
package unnamed;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

public final class UrlFetcher {
	/** HTTP接続. */
	public HttpRequest connection;
	/** レスポンスのCookieを格納する{@link List}. */
	public List<String> cookies;

	/**
	 * サーバー接続を切断し、接続で使用したリソースを開放する.<br>
	 * 例外を発行しないため、閉じることができなかった場合に処理を止めることが出来ない.
	 */
	public final void disconnect() {
		// Both the inner URL connection and the wrapper are cleared, so a second call, or a call
		// after a failed open, does nothing.
		if (connection != null) {
			if (connection.connection != null) {
				connection.connection.disconnect();
				connection.connection = null;
			}
			connection = null;
		}
	}

	/*
	 * HTTP通信用メソッド
	 */

	/**
	 * サーバーと接続し{@link #post}に応じてGETまたはPOSTメソッドでデータを要求する.
	 *
	 * @param url					サーバーのURL
	 * @param userAgent				User-Agentヘッダーの値。空の場合は設定しない
	 * @param queryParameterList	送りたいデータ({@link QueryParam})
	 * @return レスポンスの本文(UTF-8)
	 * @throws DataAccessException パラメーターが不正な場合や、サーバーとの通信が上手くいかなかったときにスローされる
	 * @see UrlFetcher#validateParams(String, ArrayList)
	 * @see #post
	 */
	public final String execute(final String url, final String userAgent, final ArrayList<QueryParam> queryParameterList) throws DataAccessException {
		// The finally around the whole sequence runs disconnect whether the request succeeds, the
		// status check throws or reading the body fails.
		try {
			//接続を開く
			openConnection(url, userAgent, queryParameterList);
			//レスポンスを確認して接続できているかを調べる
			final TextBuffer result = fetchResponse();
			//接続に失敗していた時の処理
			final int errorCode = responseErrorCode(result);
			// Zero means a 2xx status; any other value aborts before the body is read, including
			// the code produced for a null result.
			if (errorCode != 0) {
				//例外発生
				throw new DataAccessException(errorCode);
			}
			//Cookieのコピーを残す
			cookies = (List<String>) ((Map<?, ?>) result.headerFields).get("Set-Cookie");
			//レスポンスの本文を読み込む
			final HttpRequest request = connection;
			final String body;
			InputStream stream = null;
			try {
				// The body is decoded as UTF-8 whatever charset the response declares; an
				// IOException while opening or reading becomes a DataAccessException, and the
				// stream is still closed.
				stream = request.openInputStream();
				final byte[] bytes = HttpRequest.readAll(stream);
				body = new String(bytes, "UTF-8");
			} catch (final IOException e) {
				throw new DataAccessException(e, -1870593023);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (final IOException e) {
						//閉じられなくても結果は返す
					}
				}
			}
			return body;
		} finally {
			disconnect();
		}
	}

	/**
	 * {@link #connection}を作成し<br>
	 * パラメーターを設定したうえで接続する.<br>
	 * 接続に失敗した場合はエラーを記録して戻る.
	 *
	 * @param url					もとになるURL文字列
	 * @param userAgent				User-Agentヘッダーの値
	 * @param queryParameterList	送るデータを表す{@link QueryParam}
	 * @throws DataAccessException	パラメーターに問題があった場合は発生する
	 * @see #validateParams(String, ArrayList)
	 * @see #post
	 */
	public final void openConnection(final String url, final String userAgent, final ArrayList<QueryParam> queryParameterList) throws DataAccessException {
		// Validation runs before anything is opened, and its IllegalArgumentException is wrapped
		// so callers only see DataAccessException.
		try {
			//使うパラメーターを確認しておく
			validateParams(url, queryParameterList);
		} catch (final IllegalArgumentException e) {
			throw new DataAccessException(-1869479423, e, true);
		}
		final HashMap<String, ArrayList<String>> postParamMap;
		String uri;
		//POST接続の指定
		if (!post) {
			postParamMap = new HashMap<String, ArrayList<String>>();
			// For GET the parameters become a query string appended to url, so a=1 and b=2 give
			// "?a=1&b=2"; a parameter with a null encodedValue adds only its separator.
			final StringBuilder uriBuffer = new StringBuilder();
			//パラメータから作ったクエリを付け加える。パラメータが無い時はそのまま
			for (int j = 0; j < queryParameterList.size(); j++) {
				//最初は?、以降は&で区切る
				if (uriBuffer.length() == 0) {
					uriBuffer.append("?");
				} else {
					uriBuffer.append("&");
				}
				//値のあるパラメーターのみを書き込む
				if (queryParameterList.get(j).encodedValue != null) {
					final QueryParam queryParam = queryParameterList.get(j);
					uriBuffer.append(queryParam.encodedKey + "=" + queryParam.encodedValue);
				}
			}
			//クエリ文字列
			uri = uriBuffer.toString();
		} else {
			//POSTパラメーターはリクエストボディで送るためURLには付けない
			//POSTパラメータの作成。キー重複が許される複数値の表現に対応。
			postParamMap = new HashMap<String, ArrayList<String>>();
			final List<String> keyName = new ArrayList<String>();

			//キーの一覧を生成
			{
				for (int loop = 0, size = queryParameterList.size(); loop < size; loop++) {
					//キーを入れる
					keyName.add(queryParameterList.get(loop).encodedKey);
				}
			}

			// LinkedHashSet drops repeated keys in first-seen order; each key then collects every
			// non-null value with that key, so a=1, b=2, a=3 become a→[1,3] and b→[2].
			final List<String> uniqueKeys = new ArrayList<String>(new LinkedHashSet<String>(keyName));
			for (int loopKey = 0, keySize = uniqueKeys.size(); loopKey < keySize; loopKey++) {

				final String key = uniqueKeys.get(loopKey);
				//キーに対応する値のリストの用意
				final ArrayList<String> overlapKeys = new ArrayList<String>();
				//一致する値を入れる
				for (int loop = 0, size = queryParameterList.size(); loop < size; loop++) {
					final QueryParam queryParam = queryParameterList.get(loop);
					//キーが一致した場合にvalueの値をリストに入れる
					if (key.equals(queryParam.encodedKey) && queryParam.encodedValue != null) {
						overlapKeys.add(queryParam.encodedValue);
					}
				}

				postParamMap.put(key, overlapKeys);
			}
			//使わないURIの用意
			uri = "";
		}
		//接続を開く
		{
			final boolean isSsl;
			try {
				// Only the protocol is checked here; a malformed url is logged and the method
				// returns without creating a connection.
				final URL urlObj = new URL(url);
				//HTTPSか判定する
				isSsl = StringUtils.equalsIgnoreCaseNonBlank(urlObj.getProtocol(), "https");
			} catch (final MalformedURLException e) {
				ErrorLogger.log(e, -1869479679);
				return;
			}
			// インスタンス生成
			connection = new HttpRequest(Preconditions2.concat(url, uri), isSsl);

			//GETメソッドとPOSTメソッドで場合分け
			if (!post) {
				connection.requestMethod = "GET";
			} else {
				connection.requestMethod = "POST";
				connection.doOutput = true;
			}

			//User-Agentが指定されていれば設定
			if (!StringUtils.isBlank(userAgent)) {
				connection.userAgent = userAgent;
			}
			//途中から再開する場合は開始位置を設定
			final long size = resumeOffset;
			// Only a positive resumeOffset is copied, so zero or a negative value sends no Range
			// header.
			if (size > 0) {
				connection.rangeOffset = size;
			}

		}
		final HttpRequest request = connection;
		// The connect timeout is fixed at 5000 ms, while the read timeout comes from readTimeout,
		// where 0 waits without limit.
		request.connectTimeout = 5000;
		request.readTimeout = readTimeout;
		request.acceptGzip = true;
		//接続を試みる
		try {
			final URL target = new URI(request.url).toURL();
			//HTTPS以外は接続しない
			if (!request.ssl) {
				// A non-https URL is sent into the MalformedURLException branch, so it is logged
				// and never opened.
				throw new MalformedURLException();
			}
			// The cast to HttpsURLConnection depends on the https check just above.
			request.connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(target.openConnection());
			// This sets a JVM-wide system property, so it affects every later URL connection in
			// the process, not only this one.
			System.setProperty("http.keepAlive", "false");
			request.connection.addRequestProperty("Cache-Control", "max-age=0");
			request.connection.setDoOutput(request.doOutput);
			request.connection.setRequestMethod(request.requestMethod);
			// Redirects are not followed, so a 3xx answer reaches responseErrorCode as a status
			// above 299.
			request.connection.setInstanceFollowRedirects(false);
			request.connection.setUseCaches(false);
			if (request.userAgent != null) {
				request.connection.setRequestProperty("User-Agent", request.userAgent);
			}
			if (request.rangeOffset > 0) {
				// A resumeOffset of 1024 gives the header value "bytes=1024-".
				request.connection.setRequestProperty("Range", String.format(Locale.JAPAN, "bytes=%d-", request.rangeOffset));
			}
			request.connection.setConnectTimeout(request.connectTimeout);
			request.connection.setReadTimeout(request.readTimeout);
			if (request.acceptGzip) {
				request.connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
			}
			// The timeout and SSL exceptions are IOException subclasses, so they are caught before
			// the IOException branch. Every failure is logged with its own code and the method
			// returns normally.
			request.connection.connect();
		} catch (final MalformedURLException e) {
			ErrorLogger.log(e, -1870593791);
			return;
		} catch (final SocketTimeoutException e) {
			ErrorLogger.log(e, -1870593788);
			return;
		} catch (final SSLHandshakeException e) {
			ErrorLogger.log(e, -1870593787);
			return;
		} catch (final SSLProtocolException e) {
			ErrorLogger.log(e, -1870593786);
			return;
		} catch (final IOException e) {
			ErrorLogger.log(e, -1870593790);
			return;
		} catch (final Exception e) {
			ErrorLogger.log(e, -1870593789);
			return;
		}

		//POSTパラメーターの送信
		if (post) {
			final HttpRequest sendData = connection;
			final StringBuffer postBData = new StringBuffer();

			// Pairs are joined with & in HashMap key order, while the values of one key keep their
			// list order, so a→[1,3] writes a=1&a=3. A key whose values were all null writes
			// nothing.
			for (final Map.Entry<String, ArrayList<String>> postKey : postParamMap.entrySet()) {
				final List<String> valueList = postKey.getValue();
				for (int i = 0, vNum = valueList.size(); i < vNum; i++) {
					if (postBData.length() > 0) {
						postBData.append("&");
					}
					// key=valueの形で連結する
					postBData.append(postKey.getKey());
					postBData.append("=");
					postBData.append(valueList.get(i));
				}
			}
			final String postData = postBData.toString();

			OutputStream os = null;
			try {
				// If the output stream cannot be obtained, the failure is logged and no body is
				// sent.
				os = sendData.connection.getOutputStream();
			} catch (final IOException e) {
				ErrorLogger.log(e, -1870593535);
				return;
			}
			PrintStream ps = null;
			try {
				//パラメーターを書き込む
				ps = new PrintStream(os, false, "UTF-8");
				ps.print(postData);
			} catch (final UnsupportedEncodingException e) {
				//UTF-8が使えない場合は送信しない
			} finally {
				if (ps != null) {
					// Closing the PrintStream also closes the connection's output stream, which
					// finishes the body before fetchResponse reads the reply.
					ps.close();
				}
			}

		}
	}

	/**
	 * 接続先がリクエストに正常に答えたかを確認し、失敗の場合は失敗コードを返す.<br>
	 * エラーではないことを識別するためにゼロが返る.
	 *
	 * @param response	レスポンス値({@link TextBuffer}に代入されている)
	 * @return			失敗コード。成功(2xx)の場合0を返す。
	 */
	public static int responseErrorCode(final TextBuffer response) {
		// The HTTP status code is carried in the length field of TextBuffer. fetchResponse gives
		// null when the server could not be reached, which counts as an invalid response.
		final int code = (response != null) ? response.length : -1;
		// For status 404, codeHex is "404", which parses as hex to 0x404, giving 0x90920000 |
		// 0x404 = 0x90920404. Statuses 200 to 299 return 0 without using it.
		final String codeHex = StringUtils.intToString(code);
		//不正なレスポンスか。
		if (code < 0) {
			return -1869479936; //不正なレスポンス
		}
		//ステータスコードの10進表記を16進数として読み、失敗コードに埋め込む
		int errorNo;
		// Statuses below 200 and above 299 take the same path; only the 2xx range counts as
		// success.
		if (code < 200) {
			errorNo = Integer.parseInt(codeHex, 16);
		} else if (code <= 299) {
			/* 成功時の処理 */
			return 0;
		} else {
			errorNo = Integer.parseInt(codeHex, 16);
		}
		return 0x90920000 | errorNo;
	}

	/**
	 * {@link QueryParam#encoded}が指定されていて値が空のパラメーターが無いか確認する.
	 *
	 * @param url			エラーメッセージに含めるURL
	 * @param queryParams	確認するパラメーター
	 * @throws IllegalArgumentException 値が空のパラメーターがあった場合
	 */
	public static void validateParams(final String url, final ArrayList<QueryParam> queryParams) {
		// Only parameters with encoded set are checked. Each one with a blank value adds its key
		// in brackets, so "id" and "name" produce "空文字：「id」「name」 URL：" followed by url.
		final StringBuilder invalidNo = new StringBuilder();
		for (final QueryParam param : queryParams) {
			if (param.encoded) {
				if (StringUtils.isBlank(param.encodedValue)) {
					invalidNo.append("「");
					invalidNo.append(param.encodedKey);
					invalidNo.append("」");
				}
			}
		}
		// A single collected key makes the builder non-blank, so one blank parameter is enough to
		// throw.
		if (!StringUtils.isBlank(invalidNo.toString())) {
			invalidNo.insert(0, "空文字：");
			throw new IllegalArgumentException(invalidNo.append(" URL：").append(url).toString());
		}
	}

	/**
	 * サーバーからレスポンスを受け取り、成功した場合は{@link TextBuffer}に格納して返す.<br>
	 * {@link TextBuffer}にはヘッダーとステータスコードが含まれる.<br>
	 * 例外が起きた場合は{@code null}を返す.
	 *
	 * @return	成功した場合、レスポンスを格納した{@link TextBuffer}／失敗した場合{@code null}
	 * @see TextBuffer
	 */
	public final TextBuffer fetchResponse() {
		try {
			final HttpRequest request = connection;
			// openConnection opened none (a malformed or non-https URL, such as an imported book's missing cover URL)
			if (request == null || request.connection == null) {
				return null;
			}
			// Reading the header fields makes the connection fetch the response headers, and the
			// request records from them whether the body is gzip-encoded.
			final Map<String, List<String>> headerFields = request.connection.getHeaderFields();
			request.useGzip = HttpRequest.isGzipEncoded(headerFields);
			//レスポンスメッセージも読み込んでおく
			request.connection.getResponseMessage();
			//HTTP ステータス コード
			final int response = request.connection.getResponseCode();
			final TextBuffer result = new TextBuffer(1);
			result.headerFields = headerFields;
			result.length = response;
			return result;
		} catch (final SSLProtocolException e) {
			ErrorLogger.log(e, -1870592764);
		} catch (final SSLHandshakeException e) {
			ErrorLogger.log(e, -1870592765);
		} catch (final SocketTimeoutException e) {
			ErrorLogger.log(e, -1870592766);
		} catch (final IOException e) {
			ErrorLogger.log(e, -1870592767);
		}
		// Reached only after a logged exception; as with no connection, null makes
		// responseErrorCode report an invalid response.
		return null;
	}

	/**
	 * {@code true}の場合はPOST、{@code false}の場合はGETで要求する.
	 */
	public boolean post;

	/**
	 * {@link HttpURLConnection#setReadTimeout(int)} で設定する。
	 *
	 * 0 は無限を表す。 デフォルトは {@code 0} (無限)
	 */
	public int readTimeout;


	/**
	 * 途中から再開する位置(バイト)。
	 *
	 * 0より大きい場合はRangeヘッダーで指定する。
	 */
	public long resumeOffset;
}
