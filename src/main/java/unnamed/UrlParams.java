/*
 * parseQuery turns a query string such as a=b&c=d into a map. parseEncryptedUrl parses a URL's
 * query and takes its encryptData value. It undoes a character substitution, Base64-decodes and
 * decrypts that value with CipherHelper, and then replaces params with the pairs parsed from the
 * plaintext. The getters read contentsId and sampleFlag from params and return an empty string
 * when they are blank or absent. params starts null, so a parse must run before any getter.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import jp.co.seldevex.cipher.CipherHelper;

/**
 * URLに含まれるパラメータを解析(編集)
 */
public final class UrlParams
{
    public HashMap params = null;

    public static HashMap parseQuery(final String url, final boolean urlDecode)
    {
        final HashMap map = new HashMap();
        if (!StringUtils.isBlank(url))
        {
            try
            {
                for (String key : url.split("&", 0))
                {
                    // Pairs that do not split into exactly two parts on '=' are skipped, so
                    // "a=1=2" and "flag" are dropped. A repeated key overwrites the earlier value.
                    final String[] pair = key.split("=", 0);
                    if (pair.length == 2)
                    {
                        if (urlDecode)
                        {
                            key = URLDecoder.decode(pair[0], "UTF-8");
                            final String value = URLDecoder.decode(pair[1], "UTF-8");
                            map.put(key, value);
                        }
                        else
                        {
                            map.put(pair[0], pair[1]);
                        }
                    }
                }
            }
            catch (final UnsupportedEncodingException ex)
            {
            }
            catch (final IllegalArgumentException ex)
            {
                // A malformed percent escape makes URLDecoder throw, and the whole map is emptied
                // rather than left partly filled. For example, "a=1&b=%zz" returns an empty map.
                map.clear();
            }
        }
        return map;
    }

    public String getContentsId()
    {
        // Throws NullPointerException while params is still null.
        final String contentsId = (String) params.get("contentsId");
        return StringUtils.isBlank(contentsId) ? "" : contentsId;
    }

    public String getSampleFlag()
    {
        final String sampleFlag = (String) params.get("sampleFlag");
        return StringUtils.isBlank(sampleFlag) ? "" : sampleFlag;
    }

    public void parseEncryptedUrl(final String url)
    {
        if (StringUtils.isBlank(url))
        {
            return;
        }

        URL u;
        try
        {
            u = new URL(url);
        }
        catch (final MalformedURLException e)
        {
            return;
        }

        final StringBuilder bld = new StringBuilder();
        bld.append(u.getProtocol());
        bld.append("://");
        bld.append(u.getAuthority()); // userinfo@host:port
        bld.append(u.getPath());

        // The query is URL-decoded here, and the encryptData value is decoded again below.
        params = parseQuery(u.getQuery(), true);
        final String encryptData = (String) params.get("encryptData");
        // Without encryptData, params keeps the plain query pairs.
        if (StringUtils.isBlank(encryptData))
        {
            return;
        }

        String segments = null;
        if (!StringUtils.isBlank(encryptData))
        {
            try
            {
                final String val = URLDecoder.decode(encryptData, "UTF-8");

                // base64mod
                String base64str = val;
                // Maps the substitute characters back to standard Base64: '*' to '+', '.' to '/'
                // and '@' to '='. For example, "ab*c.d@@" becomes "ab+c/d==".
                base64str = base64str.replace("*", "+");
                base64str = base64str.replace(".", "/");
                base64str = base64str.replace("@", "=");

                byte[] encrypted = null;
                try
                {
                    // Invalid Base64 leaves encrypted null, and decryption is skipped.
                    encrypted = Base64.decode(base64str, Base64.NO_WRAP);
                }
                catch (final IllegalArgumentException ex)
                {
                }
                if (encrypted != null)
                {
                    final String plainText = CipherHelper.decryptToString(encrypted, encrypted.length, CipherHelper.CipherKey.KEY5);
                    if (plainText != null)
                    {
                        segments = plainText;
                    }
                }
            }
            catch (final UnsupportedEncodingException ignored)
            {
            }
        }
        // Reached whenever encryptData is present, this replaces the query pairs with the
        // plaintext pairs. If decoding or decryption failed, segments is still null when passed
        // here.
        params = parseQuery(segments, false);
    }
}
