/*
 * Downloads one HTTPS URL into folder/fileName and resumes after failures. Each pass of the loop
 * opens a new connection and asks for a Range starting at the bytes already on disk. It streams
 * the body into the file, in append mode for a 206 reply and overwrite mode for a 200, and reports
 * progress to the listener. An IOException waits two seconds and then retries; five attempts in a
 * row that add no bytes end the download. cancelFlag[0] is polled between chunks and during waits,
 * and both cancel and final error delete the file.
 */
package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtilsNew
{
  private static final int BUFFER_SIZE = 65536;
  private static final int CONNECT_TIMEOUT_MS = 20000;
  private static final int READ_TIMEOUT_MS = 20000;
  private static final int       MAX_ATTEMPTS = 5;
  /**
   * Progress step for downloads of unknown size: one callback per 1,048,576 new bytes.
   */
  private static final long      REPORT_STEP_BYTES = 1048576;
  private static final int RETRY_DELAY_MS  = 2000;

 /**
  * cancelFlag is a one-element array whose first element the caller sets to true to stop; it and
  * progressListener may be null. The result is Result.OK, or a code with a message.
  */
 public static Result  downloadFileHttps(String folder, String fileName, String urlString,
                                         boolean[] cancelFlag, ProgressListener progressListener)
 {
  {
    int lastReportedPercent =- 1;
    File folderFile = new File(folder);
    // The return value of mkdirs is not used; existence is checked instead, so a folder that
    // already exists passes.
    folderFile.mkdirs();
    if (folderFile.exists() == false)
      return new Result(10, "Cannot create folder " + folder);

    File file = new File(folder + "/" + fileName);
    HttpsURLConnection conn = null;
    InputStream in = null;
    FileOutputStream out = null;

    long downloadedBytes = 0L;
    // -1 means the size is unknown until parseTotalSize reads it from a response.
    long totalBytes = -1L;
    boolean append = false;
    int attempt = 0;

    while (true)
    {
      if (isCanceled(cancelFlag))
        return canceled(file);
      // bytes present before this attempt, used to detect progress made by the attempt
      long attemptStartBytes = downloadedBytes;
      try
      {
        URL url = new URL(urlString);
        conn = (HttpsURLConnection) url.openConnection();

        HttpUtils.removeTestSSL(conn, false);

        conn.setRequestMethod("GET");
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestProperty("Accept-Encoding", "identity");  // no gzip

        // Resume request, e.g. with 300000 bytes on disk the header is "bytes=300000-".
        if (downloadedBytes > 0)
          conn.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");

        conn.connect();

        int responseCode = conn.getResponseCode();
        // A 200 means the server sends the whole file, so writing restarts at zero and the size is
        // cleared so that it is parsed again.
        if (downloadedBytes > 0 && responseCode == HttpURLConnection.HTTP_PARTIAL)
          append = true;
        else if (responseCode == HttpURLConnection.HTTP_OK)
        {
          append = false;
          downloadedBytes = 0L;
          totalBytes = -1L;
        }
        else if (responseCode >= 500)
          throw new IOException("HTTP " + responseCode); // retry target server errors
        else // client errors, e.g. authentication (401/403), unsupported range resume (416)
          return error(file, "HTTP " + responseCode + " " + conn.getResponseMessage()); // no retry

        if (totalBytes < 0)
          totalBytes = parseTotalSize(conn, responseCode, downloadedBytes);

        in = conn.getInputStream();
        out = new FileOutputStream(file, append);

        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        // Reset on each attempt, so the first chunk of an attempt always triggers a report when
        // the size is known.
        lastReportedPercent = -1;
        long lastReportedBytes = 0;
        while ((bytesRead = in.read(buffer)) > 0)
        {
          if (isCanceled(cancelFlag))
            return canceled(file);

          out.write(buffer, 0, bytesRead);
          downloadedBytes += bytesRead;

          if (progressListener != null)
          {
            if (totalBytes > 0)
            {
              // Reports only when the whole percent changes. With a total of 10,000,000, the first
              // 65,536 bytes give 0, which differs from -1 and is reported; the next report comes
              // at 100,000 bytes (1%).
              int percent = (int) (100L * downloadedBytes / totalBytes);
              if (percent != lastReportedPercent)
              {
                lastReportedPercent = percent;
                progressListener.onProgress(downloadedBytes, totalBytes);
              }
            }
            else if (downloadedBytes - lastReportedBytes >= REPORT_STEP_BYTES)
            {
              lastReportedBytes = downloadedBytes;
              progressListener.onProgress(downloadedBytes, -1L);
            }
          }
        }
        out.close();

        // End of stream counts as success when the size is unknown; a short body is thrown as an
        // IOException so the retry path resumes it with Range.
        if (totalBytes <= 0 || downloadedBytes >= totalBytes)
        {
          if (progressListener != null)
            progressListener.onProgress(downloadedBytes, totalBytes);
          return new Result(Result.OK);
        }
        throw new IOException("Connection closed too early (" + downloadedBytes + " of " + totalBytes + " B)");
      }
      catch (IOException e)
      {
        Log.e("AAA", "HttpUtilsNew.downloadFileHttps: " + e.getMessage() + ", downloaded = " + downloadedBytes + " B, attempts = " + attempt);
        // An attempt that wrote new bytes resets the counter, so MAX_ATTEMPTS limits only
        // consecutive attempts without progress. Five failing attempts with no new bytes give
        // attempt values 1 to 5, and the fifth returns an error after four waits.
        if (downloadedBytes > attemptStartBytes)
          attempt = 0;
        attempt++;
        if (attempt >= MAX_ATTEMPTS)
          return error(file, e.getMessage());

        if (sleepCanceled(cancelFlag))
          return canceled(file);
      }
      finally
      {
        // Runs on every exit from the try, returns included, so streams and connection are closed
        // each time; close errors are ignored.
        if (out != null)
        {
          try
          {
            out.close();
          }
          catch (Exception e)
          {
          }
        }
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch (Exception e)
          {
          }
        }
        if (conn != null)
        {
          try
          {
            conn.disconnect();
          }
          catch (Exception e)
          {
          }
        }
      }
      // Cleared so the finally block of the next pass does not close these objects again.
      out = null;
      in = null;
      conn = null;
      // The file length becomes the resume offset. While no bytes are counted it stays 0, so the
      // next request has no Range and overwrites the file.
      downloadedBytes = (downloadedBytes > 0) ? file.length() : downloadedBytes;
      // A failure after the last byte can still leave a complete file, which is then accepted
      // without another request.
      if (totalBytes > 0 && downloadedBytes >= totalBytes)
      {
        if (progressListener != null)
          progressListener.onProgress(downloadedBytes, totalBytes);
        return new Result(Result.OK);
      }
    }
  }
} // downloadFileHttps


  /**
   * Returns the full file size, or -1 when it cannot be found. For a 206 it takes the number after
   * '/' in Content-Range ("bytes 1000-9999/10000" gives 10000); if that is "*", it adds the
   * remaining Content-Length to the bytes already held (9000 + 1000). For any other code it uses
   * Content-Length alone.
   */
  private static long parseTotalSize(HttpsURLConnection conn, int responseCode, long downloadedBytes)
  {
    try
    {
      if (responseCode == HttpURLConnection.HTTP_PARTIAL)
      {
        String contentRange = conn.getHeaderField("Content-Range"); // e.g. "bytes 1000-9999/10000"
        if (contentRange != null)
        {
          String total = contentRange.substring(contentRange.lastIndexOf('/') + 1).trim();
          if (!total.equals("*"))
            return Long.parseLong(total);
        }
        long length = Long.parseLong(conn.getHeaderField("Content-Length"));
        return length > 0 ? length + downloadedBytes : -1L;
      }
      long length = Long.parseLong(conn.getHeaderField("Content-Length"));
      return length > 0 ? length : -1L;
    }
    catch (Exception e)
    {
      return -1L;
    }
  } // parseTotalSize

  /**
   * Waits RETRY_DELAY_MS in 100 ms steps, 20 steps for 2000 ms, and checks cancel before each
   * step; an interrupt also counts as cancel.
   */
  private static boolean  sleepCanceled(boolean[] cancelFlag)
  {
   for (long slept = 0; slept < RETRY_DELAY_MS; slept += 100)
   {
    if (isCanceled(cancelFlag))
      return true;
    try
    {
      Thread.sleep(100);
    }
    catch (InterruptedException e)
    {
      return true;
    }
   }
   return false;
  } // sleepCanceled

  private static boolean  isCanceled(boolean[] cancelFlag)
  {
    return cancelFlag != null && cancelFlag[0];
  }


  /**
   * Deletes the partial file, so a later call starts from zero; code 2 carries the message.
   */
  private static Result error(File file, String message)
  {
    file.delete();
    return new Result(2, message);
  }


  /**
   * Deletes the partial file and returns code 14.
   */
  private static Result canceled(File file)
  {
    file.delete();
    return new Result(14, "Canceled by user");
  }



  /**
   * Called on the downloading thread; totalBytes is -1 when the size is unknown.
   */
  public interface ProgressListener
  {
    void onProgress(long downloadedBytes, long totalBytes);
  }

}
