/*
 * Blocking HTTP helpers built on HttpURLConnection. downloadFile streams a GET response into a
 * file and reports progress. httpGet returns a response body as a string. httpPost and its two
 * JSON wrappers send a form-encoded body, can decode a gzip reply, and can reuse cookies through a
 * CookieManager. Bodies are read through readStream. Exceptions are caught and printed, and
 * failure shows only in the return value (false, "" or null).
 */
package gps.ils.vor.glasscockpit.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;


public class HttpUtils
{
    /**
     * This is in milliseconds. downloadFile uses it for both connect and read timeouts, while
     * httpGet and httpPost set only the connect timeout.
     */
    private static final int CONN_TIMEOUT=3000;


    /**
     * Returns true only after the response has been read to its end and the file closed. An
     * existing file is overwritten. After a failure, whatever was already written stays on disk.
     */
    public static boolean downloadFile(String directory, String fileName,String baseUrl,String path,ProgressListener progressListener)
    {
        final int DOWNLOAD_BUFFER_LEN=5000;
        FileOutputStream output;
        byte[] memNew=new byte[DOWNLOAD_BUFFER_LEN];

        File dir = new File(directory);
        // mkdirs() returns false when the directory already exists, so existence is tested instead
        // of its result.
        dir.mkdirs();
        if(!dir.exists())
           return false;
        File sfile = new File(directory+"/"+fileName);


        URL url=null;
        try
        {
            // A null or empty path uses baseUrl as it is. Otherwise the two are joined with one
            // slash, so base ".../files" and path "a.bin" give ".../files/a.bin".
            if(path!=null && !path.isEmpty())
                url = new URL(baseUrl+"/"+path);
            else
                url = new URL(baseUrl);
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
            return false;
        }



        try
        {
            output = new FileOutputStream(sfile,false);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        try
        {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setConnectTimeout(CONN_TIMEOUT);
            urlConnection.setReadTimeout(CONN_TIMEOUT);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            long contentLength=urlConnection.getContentLength();
            long downladedSoFar=0;
            while(true)
            {
                int cnt=inputStream.read(memNew);
                // read() returns -1 at end of stream, which ends the loop.
                if(cnt<=0)
                    break;
                downladedSoFar+=cnt;
                output.write(memNew,0,cnt);
                if(progressListener!=null)
                {
                    // Percentage of the Content-Length received so far. For example, 2500 of 10000
                    // bytes gives 25.0.
                    double prc=((double)downladedSoFar*100.0)/((double)contentLength);
                    progressListener.onProgress(prc);
                }
            }
            inputStream.close();
            urlConnection.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The output stream is closed here so the file handle is released before false is
            // returned.
            try
            {
                output.close();
            }
            catch (IOException e1){}
            return false;
        }
        try
        {
            output.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return true;
    }


/**
 * Builds "?k1=v1&k2=v2" in the map's key order and removes the trailing '&' with substring. The
 * whole string, including '?', '=' and '&', then goes through URLEncoder.encode. A null map gives
 * "", and an encoding failure gives null.
 */
private static String getParams(Map<String, String> params)
{
    StringBuilder sb;
    String ret;
    String mainParams;

    if(params!=null)
    {
        sb = new StringBuilder("?");

        for (String key : params.keySet())
        {
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
            sb.append("&");
        }
        mainParams = sb.substring(0, sb.length() - 1);
        try
        {
            ret = URLEncoder.encode(mainParams, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            return null;
        }
    }
    else
    {
        ret="";
    }
    return ret;
}


    /**
     * Returns "" on a non-200 reply, on any exception, and for an empty body alike. A readStream
     * RuntimeException is caught here as well.
     */
    public static String httpGet(String url)
    {
        String result="";
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONN_TIMEOUT);
            // getResponseCode() sends the request, using the default GET method.
            int responseCode = connection.getResponseCode();
            if(responseCode == 200)
                result = readStream(connection.getInputStream());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return result;
    }



    /**
     * Returns the body only on HTTP 200, and null otherwise or on any exception. When data is
     * empty, no body or Content-Length is sent.
     */
    public static String httpPost(String url,String data,boolean returnGZIP,CookieManager mManager,boolean storeCookies)
    {
        String result=null;
        HttpURLConnection conn = null;
        try
        {
            byte[] postDataBytes = null;
            if(!data.isEmpty())postDataBytes = data.getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(CONN_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
             if(mManager!=null && mManager.getCookieStore().getCookies().size()>0)
             {
                // Every stored cookie is sent in one Cookie header, joined with ';' in
                // HttpCookie's string form.
                conn.setRequestProperty("Cookie", TextUtils.join(";", mManager.getCookieStore().getCookies()));
             }

            if(postDataBytes!=null)conn.setRequestProperty("Content-Length", Integer.toString(postDataBytes.length));
            // This only asks for gzip. The reply's Content-Encoding decides below whether the body
            // is wrapped in GZIPInputStream.
            if(returnGZIP)conn.setRequestProperty("Accept-Encoding","gzip");
            if(postDataBytes!=null)
            {
                OutputStream os = conn.getOutputStream();
                os.write(postDataBytes);
                os.close();
            }
            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
            {
                if("gzip".equals(conn.getContentEncoding()))
                {
                    result = readStream(new GZIPInputStream(conn.getInputStream()));
                }
                else
                {
                    result = readStream(conn.getInputStream());
                }

                if(mManager!=null && storeCookies)
                {
                    try
                    {
                        List<String> cookiesHeader = conn.getHeaderFields().get("Set-Cookie");
                        // Cookies are added only while the store is empty, so the first reply's
                        // cookies are kept and later Set-Cookie headers are ignored. Only the
                        // first cookie parsed from each header is stored.
                        if (cookiesHeader != null && mManager.getCookieStore().getCookies().size() <= 0)
                            for (String cookie : cookiesHeader)
                            {
                                mManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                            }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        return result;
    }


    public static String httpPostJSON(String url,JSONObject json,boolean returnGZIP,CookieManager mManager,boolean storeCockies)
    {
        return httpPost(url,json.toString(),returnGZIP,mManager,storeCockies);
    }


    public static String httpPostJSONWithNull(String url,Object gsonObject,boolean returnGZIP,CookieManager mManager,boolean storeCockies)
    {
        // serializeNulls() sends null fields as explicit JSON nulls instead of leaving them out.
        Gson gson=new GsonBuilder().serializeNulls().create();
        String data;

        data=gson.toJson(gsonObject);
        return httpPost(url,data,returnGZIP,mManager,storeCockies);
    }


    /**
     * Line breaks are dropped, so all lines are joined into one string; an IOException is thrown
     * on as a RuntimeException.
     */
    public static String readStream(InputStream stream)
    {
        StringBuffer buffer = new StringBuffer();
        String line = "";
        BufferedReader reader = null;
        try
        {
            // With no charset given, InputStreamReader decodes with the platform default.
            reader = new BufferedReader(new InputStreamReader(stream));
            while ((line = reader .readLine()) != null)
                buffer.append(line);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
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
        return buffer.toString();
    }


    /**
     * Receives a percentage from 0 to 100 after each chunk that downloadFile writes.
     */
    public interface ProgressListener
    {
        void onProgress(double prc);
    }


}
