/*
 * Static helpers for HTTPS requests. Both request methods open an HttpsURLConnection, optionally
 * reset its SSL settings, set only a connect timeout and read the body through readStream. Errors
 * are printed and swallowed, so callers see no exception and get nothing or an empty string back.
 * A plain http address fails the HttpsURLConnection cast, and this is handled the same way.
 */
package gps.ils.vor.glasscockpit.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpHelper
{
    /**
     * Shared mutable switch read by configureSsl; setting it affects every later request from any
     * caller.
     */
    static public boolean removeTestSSL = false;
    /**
     * Milliseconds, applied only to connecting; no read timeout is set, so a stalled response can
     * block the calling thread.
     */
    static public final int CONN_TIMEOUT = 3000;

    //-----------------------------------------------------
    // Send POST, read and discard the response
    //-----------------------------------------------------
    static public void sendPost(String address)
    {
        HttpsURLConnection conn = null;
        try
        {
            URL url = new URL(address);
            conn = (HttpsURLConnection) url.openConnection();
            configureSsl(conn, false);
            // No request body is written, so the POST carries only what is in the URL.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(CONN_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                String contentEncoding = conn.getContentEncoding();
                InputStream in;
                // A gzip-encoded reply is unwrapped before reading; the text itself is discarded.
                if ("gzip".equals(contentEncoding))
                    in = new GZIPInputStream(conn.getInputStream());
                else
                    in = conn.getInputStream();
                readStream(in);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }

    //-----------------------------------------------------
    // Send request with the default method, get response data
    //-----------------------------------------------------
    static public String postForResponse(String address)
    {
        HttpsURLConnection conn = null;
        try
        {
            URL url = new URL(address);
            conn = (HttpsURLConnection) url.openConnection();
            configureSsl(conn, false);
            conn.setConnectTimeout(CONN_TIMEOUT);

            int response = conn.getResponseCode();
            // A non-200 status returns an empty string, so callers cannot tell an empty body from
            // a failed request.
            String data = "";
            if (response == HttpURLConnection.HTTP_OK)
                data = readStream(conn.getInputStream());
            return data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }

    //-----------------------------------------------------
    // Read input stream to a string
    //-----------------------------------------------------
    static public String readStream(InputStream in)
    {
        // readLine strips line terminators, so the lines are joined with nothing between them:
        // "a\nb" comes back as "ab". InputStreamReader uses the platform default charset.
        StringBuffer buff = new StringBuffer();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(in));
            try
            {
                while (true)
                {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    buff.append(line);
                }
            }
            catch (IOException e)
            {
                // A read error is thrown on, so no partial text is returned as a whole result.
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return buff.toString();
    }

    static public void configureSsl(HttpsURLConnection conn, boolean onlySsl)
    {
        // When neither flag is set the connection keeps whatever settings it was opened with;
        // otherwise its socket factory and hostname verifier are reset to the platform defaults.
        if (removeTestSSL || onlySsl)
        {
            if (conn != null)
            {
                SSLSocketFactory sslF = HttpsURLConnection.getDefaultSSLSocketFactory();
                conn.setSSLSocketFactory(sslF);
                conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            }
        }
    }
}
