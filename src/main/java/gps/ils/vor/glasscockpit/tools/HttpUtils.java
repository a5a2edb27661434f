/*
 * Static helpers for HTTPS requests: a POST that sends a raw body, can carry and collect cookies,
 * and can accept gzip; a plain GET; a stream-to-string reader; and a probe that tells whether a
 * TLS handshake with a fixed server succeeds. Every connection passes through
 * removeTestSSL(connection, false), which changes the connection only while the static
 * removeTestSSL flag is set. loadPreferences and setRemoveTestSSL allow that flag, and its stored
 * preference, to be true only in a debuggable build. Failures are not thrown: httpPost returns
 * null and httpsGet returns an empty string.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.SSLCertificateSocketFactory;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ssl.NoopHostnameVerifier;

public class HttpUtils {
    /**
     * Connect timeout for all requests; checkSecureConnection also uses it as the read timeout.
     */
    public static final int CONN_TIMEOUT = 3000; // milliseconds

    /**
     * Process-wide flag read by removeTestSSL. It is normally set through loadPreferences or
     * setRemoveTestSSL, which keep it false in builds that are not debuggable.
     */
    public static boolean removeTestSSL = false;

    // **********************************************************************************
    // Check if connection is secure
    public static boolean checkSecureConnection () {
        HttpsURLConnection connection = null;

        try {
            URL url = new URL("https://www.flyapp.example/downloads/worlddatabase/lfaversion.info");
            connection = (HttpsURLConnection)url.openConnection();
            HttpUtils.removeTestSSL (connection, false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(CONN_TIMEOUT);
            connection.setReadTimeout(CONN_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Opening the output stream connects and performs the TLS handshake without sending a
            // body, so a certificate problem surfaces here as an SSLHandshakeException.
            OutputStream output = connection.getOutputStream();
            output.close();
        } catch (SSLHandshakeException e) {
            //Catch security exception in certificate --> nonsecurized connection: NOT OK!
            return false;
        } catch (IOException e) {
            // Catch other exceptions that are not security exceptions. Security-unrelated problems will
            // fail at other steps
            return true;
        } finally {
            try {
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
            }
        }

        // Reached when the handshake succeeded. Other IO errors also return true, so false means
        // only that the handshake failed.
        return true;
    }

    // **********************************************************************************
    private static String getParams(Map<String, String> Params) {
        String Container = null;
        StringBuilder Str;

        // A null map gives an empty string. An empty map gives "?", whose last character is then
        // cut off, so it also yields an empty string.
        if (Params != null) {
            try {
                Str = new StringBuilder("?");
                for (String Key : Params.keySet()) {
                    Str.append(Key);
                    Str.append("=");
                    Str.append(Params.get(Key));
                    Str.append("&");
                }
                // Drops the final '&'; for example, {a=1,b=2} becomes "?a=1&b=2" before encoding,
                // in the map's key order.
                Container = Str.substring(0, Str.length()-1); // Remove trailing delimiter

                Container = URLEncoder.encode(Container, "UTF-8"); // URL-encode the whole string
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        else
            Container = "";
        return Container;
    }

    // ************************************************************************************ Collect parts of the page by POST source *****************************************
    //
    public static String readStream(InputStream is) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            // Uses the default charset. readLine strips line terminators, so lines are joined with
            // no separator: "a\nb" becomes "ab".
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // Closing here and then nulling the reader keeps the finally block from closing it a
            // second time; an IOException is rethrown unchecked.
            reader.close();
            reader = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return sb.toString();
    }

    // **********************************************************************************
    // Posts data, returns string
    public static String httpPost(String urlName, String password, boolean useGzip,
                                  CookieManager cookies, boolean updateCookies) {
        String strRet = null;

        HttpsURLConnection httpsURLConnection = null;
        try {
            final byte[] postDataBytes;

            // The password string is sent as the request body in UTF-8. An empty string sends no
            // body and no Content-Length header. A null password throws inside the try, and the
            // method returns null.
            if (!password.isEmpty())
                postDataBytes = password.getBytes("UTF-8");
            else
                postDataBytes = null;

            httpsURLConnection =
                    (HttpsURLConnection)new URL(urlName).openConnection();
            HttpUtils.removeTestSSL (httpsURLConnection, false);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded");
            httpsURLConnection.setConnectTimeout(CONN_TIMEOUT);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);

            // Cookies already in the store are sent as a single Cookie header, joined with ';'.
            if (cookies != null) {
                if (cookies.getCookieStore().getCookies().size() > 0) {
                    // While joining the Cookies, use ',' or ';' as needed. Most of the servers are using ;
                    httpsURLConnection.setRequestProperty("Cookie",
                            TextUtils.join(";", cookies.getCookieStore().getCookies()));
                }
            }


            if (postDataBytes != null)
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(postDataBytes.length));
            if (useGzip)
                httpsURLConnection.setRequestProperty("Accept-Encoding", "gzip");

            if (postDataBytes != null) {
                OutputStream output = httpsURLConnection.getOutputStream();
                output.write(postDataBytes);
                output.close();
            }

            // Any status other than 200 leaves the result null.
            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                // Decompresses only when the server marks the response as gzip, whether or not
                // gzip was requested.
                if ("gzip".equals(httpsURLConnection.getContentEncoding()))
                    strRet = readStream(new GZIPInputStream(httpsURLConnection.getInputStream()));
                else
                    strRet = readStream(httpsURLConnection.getInputStream());

                if (cookies != null && updateCookies) {
                    try {
                        List<String> cookiesList = httpsURLConnection.getHeaderFields().get("Set-Cookie");
                        if (cookiesList != null) {
                            // New cookies are stored only when the store is empty, so existing
                            // cookies are never replaced here. From each Set-Cookie header, only
                            // the first parsed cookie is kept.
                            if (cookies.getCookieStore().getCookies().size() <= 0) {
                                for (String cookie : cookiesList) {
                                    List<HttpCookie> parse = HttpCookie.parse(cookie);
                                    HttpCookie httpCookie = parse.get(0);

                                    cookies.getCookieStore().add(null, httpCookie);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a cookie parse error, is caught here, and the method returns
            // whatever strRet holds.
            e.printStackTrace();
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        return strRet;
    }

    // **********************************************************************************
    // Get data
    public static String httpsGet(String UrlName) {
        // An empty body, a non-200 status and a failure all return an empty string.
        String strBuff = "";
        HttpsURLConnection httpsURLConnection = null;
        try {
            URL url = new URL(UrlName);
            httpsURLConnection = (HttpsURLConnection)url.openConnection();
            HttpUtils.removeTestSSL (httpsURLConnection, false);
            // Only the connect timeout is set; the request method stays at the default, GET.
            httpsURLConnection.setConnectTimeout(CONN_TIMEOUT);

            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                strBuff = readStream(httpsURLConnection.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
            strBuff = "";
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        return strBuff;
    }

    // ************************************************************************************
    public static boolean isRemovedTestSSL() {
        return removeTestSSL;
    }

    // ************************************************************************************
    public static void loadPreferences (Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored flag takes effect only in a debuggable build; otherwise removeTestSSL stays
        // false whatever the preference says.
        removeTestSSL = pref.getBoolean("removeTestSSL", false) && isDebuggable(context);
    }

    private static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ************************************************************************************
    // Removes test SSL certificate for debugging
    public static void removeTestSSL(HttpsURLConnection httpsURLConnection, boolean override) {
        // override applies the change regardless of the static flag; every call in this class
        // passes false.
        if (HttpUtils.removeTestSSL || override) {
            if (httpsURLConnection instanceof HttpsURLConnection) {
                HttpsURLConnection https =
                        httpsURLConnection;
                // Replaces the socket factory with SSLCertificateSocketFactory.getInsecure and the
                // hostname verifier with NoopHostnameVerifier, so this connection skips
                // certificate and hostname checks.
                https.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
                https.setHostnameVerifier(new NoopHostnameVerifier());
            }
        }
    }

    // ************************************************************************************
    // Tell app to remove test SSL certificate for debugging
    public static void setRemoveTestSSL (Context context, boolean Flag) {
        // The stored value is the effective one, so requesting true in a build that is not
        // debuggable saves false.
        HttpUtils.removeTestSSL = Flag && isDebuggable(context);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("removeTestSSL", HttpUtils.removeTestSSL);
        editor.apply();
    }

}
