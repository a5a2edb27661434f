/*
 * Downloads a URL over HTTPS into a ".part" file next to the target. After I/O errors it resumes
 * with HTTP Range requests, and at the end it checks the size and renames the part file to the
 * final name. The download loop makes one connection attempt per pass and carries the byte count,
 * the known total and a failure counter across passes. Each attempt reads chunks, appends them to
 * the part file and reports progress to the listener and the foreground service at throttled
 * moments. Cancellation through stop[0] is polled before each attempt, after each read and while
 * waiting to retry, and it deletes the part file. The remaining static helpers format sizes and
 * speeds and parse the total length from response headers.
 */
package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class FileDownloader {
    private static final int  CONNECT_TIMEOUT_MS = 20_000;
    private static final int  READ_TIMEOUT_MS    = 20_000;
    /**
     * Each network read fills at most 64 KiB, while the 1 MiB write buffer batches these into
     * fewer, larger disk writes.
     */
    private static final int  BUFFER_SIZE        = 64 * 1024;
    private static final int  WRITE_BUFFER_SIZE  = 1024 * 1024;

    /**
     * The limit counts consecutive attempts that added no bytes, not all attempts.
     */
    private static final int  MAX_ATTEMPTS       = 5;
    /**
     * The wait is slept in 100 ms steps, so the stop flag is checked 20 times during one delay.
     */
    private static final int  RETRY_DELAY_MS     = 2_000;
    private static final String PART_SUFFIX      = ".part";

    /**
     * Gates both the nanoTime measurements and the logProgress call that runs every INTERVAL_MS.
     */
    private static final boolean SPEED_LOG = true;
    private static final long INTERVAL_MS = 10_000L;

    /**
     * Progress is reported at least once per second, and between 200 ms and 1 s only when the
     * whole percentage has changed.
     */
    private static final long REPORT_MIN_MS = 1_000L;
    private static final long REPORT_PERCENT_MS = 200L;

    /**
     * stop may be null; otherwise stop[0] is polled as a cancel flag. pl must not be null because
     * onPosition is called without a check. The result is OK, CANCELED, ERROR, or code 10 when the
     * folder cannot be created.
     */
    public static OperationResult download(String folder, String filename,
                                          String address, boolean[] stop, PositionListener pl) {

        File folderFile = new File(folder);
        // The mkdirs result is ignored because an already existing folder also returns false; the
        // exists check decides instead.
        folderFile.mkdirs();
        if (!folderFile.exists())
            return new OperationResult(
                    StringUtils.concat("Cannot create folder ", folder), 10);

        String filePath = StringUtils.join(folder, "/", filename);
        File file = new File(filePath);
        String filePathPart = folder + "/" + filename + PART_SUFFIX;
        File filePart = new File(filePathPart);
        long startMs = System.currentTimeMillis();

        // A value of -1 means the total size is still unknown. downloadedIntervalStartA holds the
        // byte count at the start of the current speed-log interval.
        long seenTotalAll = -1, downloadedIntervalStartA;
        long downloadedTotal = 0;
        long intervalStart;
        long intervalNetNs, intervalDiskNs;
        int attemptsWithoutProgress = 0;
        int totalResumes = 0;
        // Together with lastReportTimeMs, this is the baseline for the speed shown between two
        // progress reports.
        long downloadedLast = 0;
        int lastPercent = -1;
        long lastReportTimeMs = startMs;

        while (true) {
            if (stop != null && stop[0]) {
                filePart.delete();
                return new OperationResult("Canceled by user", OperationResult.CANCELED);
            }

            HttpsURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // This is used to detect whether the attempt made progress and whether the part file
            // shrank afterwards.
            long downloadedAtAttemptStart = downloadedTotal;
            boolean isResuming = false;

            try {
                URL url = new URL(address);
                connection = (HttpsURLConnection) url.openConnection();
                HttpHelper.configureSsl(connection, false);

                connection.setRequestMethod("GET");
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                // Identity encoding keeps the received byte counts aligned with Content-Length and
                // the Range offsets.
                connection.setRequestProperty("Accept-Encoding", "identity");

                downloadedIntervalStartA = downloadedTotal;
                intervalDiskNs = 0;
                // Ask the server to continue after the bytes already stored in the part file
                connection.setRequestProperty("Range", "bytes=" + downloadedTotal + "-");
                connection.connect();
                int responseCode = connection.getResponseCode();

                // A 206 response with nothing stored is a fresh download, so the part file is
                // opened without append and truncated. Resuming at 1,000,000 bytes sends
                // "bytes=1000000-", and the 206 response is then appended.
                if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    isResuming = downloadedTotal > 0;
                    if (isResuming) totalResumes++;
                } else if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Server ignored the range: start over from the beginning
                    downloadedTotal = 0;
                    // All counters restart because the part file is about to be overwritten from
                    // byte 0.
                    downloadedAtAttemptStart = 0;
                    downloadedIntervalStartA = 0;
                    downloadedLast = 0;
                    seenTotalAll = -1;
                    isResuming = false;
                } else {
                    // A 5xx status becomes an IOException and takes the retry path; any other
                    // status, such as 404, fails at once and deletes the part file.
                    if (responseCode >= 500)
                        throw new IOException("HTTP " + responseCode);
                    return failAndDeleteFile(filePart, "HTTP " + responseCode + " " + connection.getResponseMessage());
                }

                // The total is parsed only while it is unknown, so later partial responses keep
                // the first value unless a 200 response resets it.
                if (seenTotalAll < 0)
                    seenTotalAll = parseTotalLength(connection, responseCode, downloadedTotal);

                inputStream = connection.getInputStream();
                outputStream = new BufferedOutputStream(
                        new FileOutputStream(filePart, isResuming), WRITE_BUFFER_SIZE);

                intervalStart = System.currentTimeMillis();
                intervalNetNs = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;

                while (true) {
                    long tNet0 = SPEED_LOG ? System.nanoTime() : 0;
                    bytesRead = inputStream.read(buffer);
                    long tNet1 = SPEED_LOG ? System.nanoTime() : 0;
                    if (SPEED_LOG) intervalNetNs += tNet1 - tNet0;

                    // A read of -1 means the server finished sending, and the inner loop ends.
                    if (bytesRead <= 0)
                        break;

                    // Cancellation is checked before the chunk is written, and the partial data is
                    // deleted together with the file.
                    if (stop != null && stop[0]) {
                        filePart.delete();
                        return new OperationResult("Canceled by user", OperationResult.CANCELED);
                    }

                    outputStream.write(buffer, 0, bytesRead);
                    // This measures from the end of the read through the buffered write, so most
                    // of the time is spent when the 1 MiB buffer flushes.
                    if (SPEED_LOG) intervalDiskNs += System.nanoTime() - tNet1;
                    downloadedTotal += bytesRead;

                    long tNow = System.currentTimeMillis();
                    boolean needPositionReport =
                            (tNow - lastReportTimeMs >= REPORT_MIN_MS);
                    // With a 300 MB total, one percent is 3,000,000 bytes. At 20 MB/s that takes
                    // 150 ms, so reports come about every 200 ms; at 1 MB/s the one-second rule
                    // governs.
                    if (!needPositionReport && seenTotalAll > 0
                            && tNow - lastReportTimeMs >= REPORT_PERCENT_MS) {
                        int currentPercent =
                                (int) (downloadedTotal * 100 / seenTotalAll);
                        needPositionReport = currentPercent != lastPercent;
                    }
                    if (needPositionReport) {
                        long msReport = tNow - lastReportTimeMs;
                        // The speed covers only the bytes and time since the previous report.
                        double speedReport = computeSpeed(downloadedTotal - downloadedLast, msReport);
                        if (seenTotalAll > 0)
                            lastPercent = (int) (downloadedTotal * 100 / seenTotalAll);
                        // The total passed on is -1 when unknown.
                        pl.onPosition(downloadedTotal, seenTotalAll, speedReport);
                        DownloadForegroundService.updateProgress(filename, downloadedTotal, seenTotalAll, speedReport);
                        downloadedLast = downloadedTotal;
                        lastReportTimeMs = tNow;
                    }

                    if (SPEED_LOG) {
                        long msInterval = tNow - intervalStart;
                        if (msInterval >= INTERVAL_MS) {
                            long bytesInterval = downloadedTotal - downloadedIntervalStartA;
                            logProgress(filename, downloadedTotal, seenTotalAll,
                                    msInterval, bytesInterval, intervalNetNs, intervalDiskNs, totalResumes);
                            downloadedIntervalStartA = downloadedTotal;
                            intervalStart = tNow;
                            intervalNetNs = 0;
                            intervalDiskNs = 0;
                        }
                    }
                }

                if (bytesRead <= 0) {
                    // Closing first flushes buffered bytes to disk, so the retry path sees them in
                    // the part file length.
                    outputStream.close();
                    // A body shorter than the known total is retried like a network error and
                    // resumes from the bytes already written.
                    if (seenTotalAll > 0 && downloadedTotal < seenTotalAll)
                        throw new IOException("Connection closed too early (" + downloadedTotal +
                                " of " + seenTotalAll + " B)");

                    // This average spans the whole call, including failed attempts and retry
                    // waits.
                    long elapsed = System.currentTimeMillis() - startMs;
                    double speed = computeSpeed(downloadedTotal, elapsed);
                    pl.onPosition(downloadedTotal, seenTotalAll, speed);
                    Log.d("AAA", "HttpUtilsNew: " + filename + " done, " +
                            formatProgressWithSpeed(downloadedTotal, seenTotalAll,
                                    computeSpeed(downloadedTotal, elapsed))
                            + " avg, resumes = " + totalResumes);
                    return finishDownload(filePart, file, downloadedTotal);
                }
            } catch (IOException ex) {
                Log.e("AAA", "HttpUtilsNew.downloadFileHttps: " + filename +
                        ": " + ex.getMessage() + ", downloaded = " +
                        downloadedTotal + " B, attempts = " + (attemptsWithoutProgress));
                // An attempt that added bytes resets the counter, so it becomes 1 after the
                // increment; for example, five consecutive attempts with no new bytes give up.
                if (downloadedTotal > downloadedAtAttemptStart)
                    attemptsWithoutProgress = 0;
                attemptsWithoutProgress++;
                if (attemptsWithoutProgress >= MAX_ATTEMPTS)
                    return failAndDeleteFile(filePart, ex.getMessage());

                // Wait before retrying, checking for cancellation in small steps
                boolean canceled = false;
                for (int n = 0; n < RETRY_DELAY_MS; n += 100) {
                    if (stop != null && stop[0]) {
                        canceled = true;
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                        canceled = true;
                        break;
                    }
                }
                if (canceled) {
                    filePart.delete();
                    return new OperationResult("Canceled by user", OperationResult.CANCELED);
                }
            } finally {
                // The finally block also runs on every return inside the try, and close errors are
                // ignored.
                if (outputStream != null)
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {}
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {}
                if (connection != null)
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {}
            }

            // After a failed attempt, the byte count is taken from the part file so that the next
            // Range request starts exactly at what is on disk. A file shorter than at the start of
            // the attempt means it was changed externally.
            if (downloadedTotal > 0) {
                long sizeOnDisk = filePart.length();
                if (sizeOnDisk < downloadedAtAttemptStart)
                    return failAndDeleteFile(filePart, sizeMismatchMessage(filePart, downloadedTotal));
                downloadedTotal = sizeOnDisk;
            }
            // This covers an error raised after the last byte had already been stored: nothing is
            // left to fetch, so the download finishes instead of retrying.
            if (seenTotalAll > 0 && downloadedTotal >= seenTotalAll) {
                double speed = computeSpeed(downloadedTotal, System.currentTimeMillis() - startMs);
                pl.onPosition(downloadedTotal, seenTotalAll, speed);
                return finishDownload(filePart, file, downloadedTotal);
            }
        }
    }

    /**
     * A failed delete is ignored; the result is always ERROR.
     */
    public static OperationResult failAndDeleteFile(File file, String error) {
        file.delete();
        return new OperationResult(error, OperationResult.ERROR);
    }

    /**
     * The message reports the current on-disk length next to the expected count.
     */
    public static String sizeMismatchMessage(File file, long downloaded) {
        return "Downloaded file changed on disk: "+
                file.getName()+" has "+file.length()+" B, expected "+downloaded+" B";
    }

    /**
     * On any failed step, whether a size mismatch, an undeletable target or a failed rename, the
     * part file is deleted and ERROR is returned. On success, the target is replaced.
     */
    public static OperationResult finishDownload(File source, File target, long downloadedTotal) {
        if (source.length() != downloadedTotal)
            return failAndDeleteFile(source, sizeMismatchMessage(source, downloadedTotal));

        if (target.exists()) {
            if (!target.delete())
                return failAndDeleteFile(source, "Cannot overwrite "+target.getName());
        }
        if (!source.renameTo(target))
            return failAndDeleteFile(source, "Cannot rename "+source.getName()+
                    " to "+target.getName());

        return new OperationResult(OperationResult.OK);
    }

    // -------------------------------------------------------------
    // Progress formatting

    /**
     * Progress + speed on one line: "27.7 / 300.0 MB, 1.28 MB/s".
     */
    public static String formatProgressWithSpeed(long current, long total, double speed) {
        return formatSizeProgress(current, total) + ", " + formatSpeed(speed);
    }

    /**
     * Progress and speed on separate lines.
     */
    public static String formatProgressMultiline(long current, long total, double speed) {
        return formatSizeProgress(current, total) + "\n" + formatSpeed(speed);
    }

    /**
     * "27.7 / 300.0 MB", or just size when total is unknown.
     */
    public static String formatSizeProgress(long current, long total) {
        // Sizes use decimal megabytes (10^6 bytes), and String.format uses the default locale, so
        // the decimal separator can be a comma.
        double cur = current / 1000000.0;
        if (total > 0)
            return String.format("%.1f / %.1f MB", cur, total / 1000000.0);
        else
            return String.format("%.1f MB", cur);
    }

    /**
     * Speed as "1.28 MB/s" or "512 kB/s".
     */
    public static String formatSpeed(double speedBps) {
        // For example, 1,280,000 B/s gives "1.28 MB/s" and 512,000 B/s gives "512 kB/s".
        if (speedBps >= 1000000)
            return String.format("%.2f MB/s", speedBps / 1000000.0);
        else
            return String.format("%.0f kB/s", speedBps / 1000.0);
    }

    public static void logProgress(String filename, long downloadedTotal,
                                   long seenTotal, long elapsedMs, long bytesInInterval,
                                   long netNs, long diskNs, int resumes) {
        // Net and disk shares are percentages of wall-clock time in the interval; 8e9 ns of reads
        // in a 10,000 ms interval gives 80 %.
        double elapsedNs = (double) elapsedMs * 1_000_000.0;
        double netPercent = 100.0 * netNs / elapsedNs;
        double diskPercent = 100.0 * diskNs / elapsedNs;
        Log.d("AAA", ListUtils.startBuilder("HttpUtilsNew: ", filename, " ")
                .append(formatProgressWithSpeed(downloadedTotal, seenTotal,
                        computeSpeed(bytesInInterval, elapsedMs)))
                .append(String.format(", net %.0f %% / disk %.0f %% of time, resumes = %d",
                        netPercent, diskPercent, resumes)).toString());
    }

    public static long parseTotalLength(HttpsURLConnection connection,
                                        int responseCode, long downloadedTotal) {
        try {
            // For "bytes 1000-1999/5000" the substring after the last '/' yields 5000. A "*" total
            // falls back to Content-Length plus the bytes already stored.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                String contentRange = connection.getHeaderField("Content-Range");
                if (contentRange != null) {
                    String totalStr = contentRange.substring(contentRange.lastIndexOf('/') + 1)
                            .trim();
                    if (!totalStr.equals("*"))
                        return Long.parseLong(totalStr);
                }
                // A missing header makes parseLong throw; the exception is swallowed and -1 is
                // returned, as it is for a zero length.
                long contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
                if (contentLength > 0)
                    return downloadedTotal + contentLength;
            } else {
                long contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
                if (contentLength > 0)
                    return contentLength;
            }
        } catch (Exception ignored) {}
        return -1;
    }

    /**
     * Returns bytes per second, or 0 for non-positive inputs; 3,000,000 bytes in 2,000 ms gives
     * 1,500,000.
     */
    public static double computeSpeed(long bytes, long elapsedMs) {
        if (elapsedMs <= 0 || bytes <= 0)
            return 0;
        return (double) bytes * 1000.0 / (double) elapsedMs;
    }

}
