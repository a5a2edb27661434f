/*
 * Static Android helpers, mostly thin wrappers that forward to AppUtils. They cover haptic
 * feedback, progress and alert dialogs, time formatting, file and zip handling, capturing a view
 * as a bitmap and launching intents. Methods that may run on a background thread post their UI
 * work through Activity.runOnUiThread. No state is kept between calls, and several pairs differ
 * only in name casing or argument order yet forward to the same routine.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import gps.ils.vor.glasscockpit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The older static helpers whose callers were not moved to AppUtils: their arguments differ from
 * the AppUtils members, or AppUtils has no such member.
 */
public final class Tools {

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private Tools() {
    }

    /** Haptic answer to a long tap (duration in ms first). */
    public static void longTapAction(int millis, Context context) {
        AppUtils.playLongTapFeedback(context, millis);
    }

    /** The same from a background thread: the vibration is started on the UI thread. */
    public static void longTapActionAsync(Activity activity, int millis) {
        activity.runOnUiThread(new LongTapRunnable(millis, activity));
    }

    /**
     * Same as longTapAction with the activity as context; it runs on the calling thread, unlike
     * longTapActionAsync.
     */
    public static void runLongTapAction(int millis, Activity activity) {
        longTapAction(millis, activity);
    }

    /** An indeterminate progress dialog that cannot be cancelled. */
    @SuppressWarnings("deprecation")
    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot close it; the caller keeps the returned dialog
        // and must close it, for example through dismissProgress.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Dismisses the dialog on the UI thread unless the activity is finishing. */
    @SuppressWarnings("deprecation")
    public static void dismissProgress(final ProgressDialog dialog, final Activity activity) {
        // A null dialog is accepted, so callers can dismiss without checking whether one was ever
        // shown.
        if (dialog == null) return;
        activity.runOnUiThread(() -> {
            // The check runs on the UI thread when the task executes, because the activity may
            // start finishing after the task was posted; dismissing a dialog whose window is
            // already gone can throw.
            if (!activity.isFinishing() && dialog.isShowing()) dialog.dismiss();
        });
    }

    /**
     * Updates the dialog text from any thread by posting to the UI thread; a null dialog is
     * ignored.
     */
    @SuppressWarnings("deprecation")
    public static void setProgressMessageAsync(Activity activity, final ProgressDialog dialog, final String message) {
        if (dialog == null) return;
        activity.runOnUiThread(() -> dialog.setMessage(message));
    }

    /** AppUtils.INTERNET_* of the connection; the second argument is not used. */
    public static int CheckInternetConnection(ConnectivityManager manager, boolean checkType) {
        return AppUtils.getNetworkType(manager);
    }

    /** Tells that the internet cannot be reached; OK sets the result code and closes the activity. */
    public static void displayNoInternetAndFinish(Activity activity, int resultCode, boolean cancelable) {
        displayNoInternetAndFinish(activity, resultCode, cancelable, R.string.appUtils_InternetError);
    }

    /**
     * messageId is a string resource shown as the body, and the title is always
     * appUtils_DataError. When cancelable is true, Back closes only the dialog and leaves the
     * activity open with no result set.
     */
    public static void displayNoInternetAndFinish(final Activity activity, final int resultCode, boolean cancelable, int messageId) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.appUtils_DataError)
                .setMessage(messageId)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // An empty Intent is passed so that the caller's result handler receives
                    // non-null data.
                    activity.setResult(resultCode, new Intent());
                    activity.finish();
                })
                .show();
    }

    public static String FormatHourAndMinute(int hour, int minute) {
        return AppUtils.formatHourMinute(hour, minute);
    }

    /** Duration in ms as hours and minutes. */
    public static String FormatHourAndMinute(long millis) {
        return AppUtils.formatElapsedMinutes(millis);
    }

    public static String FormatHourMinuteSecond(int hour, int minute, int second) {
        return AppUtils.formatHms(hour, minute, second);
    }

    /** Duration in ms as hours, minutes and seconds. */
    public static String FormatHourMinuteSecond(long millis) {
        return AppUtils.formatElapsedSeconds(millis);
    }

    public static String formatHourMinute(Calendar c) {
        return AppUtils.formatHourMinute(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public static String formatHourMinuteSecond(Calendar c) {
        return AppUtils.formatHms(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /** Hours as a duration "HH:MM:SS": 1.5 gives "01:30:00". */
    public static String formatHourMinuteSecondFromHour(double hours) {
        // Hours become milliseconds rounded to the nearest one: 1.5 * 3600000 = 5400000.
        return AppUtils.formatElapsedSeconds(Math.round(hours * 3600000.0));
    }

    public static String formatDateDefaultTimeZone(long timeMs) {
        // Uses the device's default time zone, unlike the UTC helpers below.
        return AppUtils.formatDate(AppUtils.getCalendar(timeMs, TimeZone.getDefault()));
    }

    public static String formatDateTimeNoSecondsDefaultTimeZone(long timeMs) {
        return AppUtils.formatDateTimeHourMinute(timeMs, TimeZone.getDefault());
    }

    /** Now in UTC as xsd:dateTime, e.g. "2024-03-05T14:07:09Z". */
    public static String formatNowToXmlString() {
        // A new SimpleDateFormat is made on every call because instances are not thread-safe;
        // Locale.US keeps ASCII digits whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // GMT has zero offset, which matches the literal 'Z' suffix in the pattern.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(AppUtils.getUtcNowMillis()));
    }

    /** Midnight UTC of today. */
    public static long getStartOfTodayTime() {
        long now = AppUtils.getUtcNowMillis();
        // Truncates to a whole multiple of a day: a now of 90,000,000 ms gives 86,400,000.
        return now - now % 86400000L;
    }

    /** Now with the seconds and milliseconds cut off. */
    public static long getNowMilisNoSeconds() {
        long now = AppUtils.getUtcNowMillis();
        // Truncates to a whole minute: 125,500 ms gives 120,000.
        return now - now % 60000L;
    }

    /** Number of path levels: slashes plus one ("a/b/c" gives 3, "" gives 0). */
    public static int GetDirectoryLevelFromPath(String path) {
        // An empty path is level 0. A leading or trailing slash counts as a level too, so "/a"
        // gives 1 + 1 = 2.
        int level = path.isEmpty() ? 0 : 1;
        for (int i = 0; i < path.length(); i++) if (path.charAt(i) == '/') level++;
        return level;
    }

    /** Size of the volume of the path in bytes; -1 when it cannot be read. */
    public static long getWholeSpace(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat; that is caught
            // here as a RuntimeException.
            return new StatFs(path).getTotalBytes();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static long GetWholeSpace(String path) {
        return getWholeSpace(path);
    }

    /** Menu title for the selected items: "<name> 3 items", or "3 items" for nameId -1. */
    public static String getSelectedItemsMenu(Context context, int nameId, int count) {
        String items = AppUtils.formatItemCount(context, count);
        // -1 means no name resource, so only the item count text from AppUtils.formatItemCount is
        // returned.
        if (nameId == -1) return items;
        return context.getString(nameId) + " " + items;
    }

    public static boolean copyFile(String source, String target) {
        return AppUtils.copyFile(new File(source), new File(target));
    }

    /** Writes the text into the file; false on failure. */
    public static boolean saveStringToFile(String path, String text) {
        File file = new File(path);
        // A bare file name has no parent, so "log.txt" is written to "." under the name "log.txt".
        return AppUtils.writeTextFile(file.getParent() == null ? "." : file.getParent(), file.getName(), text);
    }

    /** The last part of the address, after the last "/". */
    public static String getFileNameFromURL(String url) {
        // With no '/', lastIndexOf gives -1 and the whole string comes back; a trailing '/' gives
        // an empty string, and any query part after the last '/' is kept.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Unzips with sub-folders; unzipInfo[0] receives the unzipped names. The zip file is deleted
     * when deleteOnOk and all went well.
     */
    public static boolean unzipFileWithSubfolders(Activity activity, ActivityActions progress, String zipPath, String targetDir,
                                                  boolean deleteOnOk, boolean[] cancel, String[] unzipInfo) {
        boolean ok = AppUtils.unzip(activity, progress, zipPath, targetDir, cancel, unzipInfo);
        // The result of delete is ignored, so true is returned even if the zip file could not be
        // removed.
        if (ok && deleteOnOk) new File(zipPath).delete();
        return ok;
    }

    /** Zips the files (flat, by their names) into zipPath; false on failure. */
    public static boolean zip(String[] files, String zipPath) {
        // try-with-resources closes the zip stream even on failure; after an IOException a partial
        // file may remain at zipPath.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // Each file is copied through this 64 KiB buffer until read reports the end.
            byte[] buffer = new byte[65536];
            for (String path : files) {
                File file = new File(path);
                // Entries are named by file name only, so two sources with the same name in
                // different folders clash; ZipOutputStream rejects the duplicate with a
                // ZipException, an IOException, and the method returns false.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Splits the first length bytes of data at the delimiter sequence. */
    public static List<byte[]> splitByteArray(byte[] data, byte[] delimiter, int length) {
        // The arguments are reordered here: AppUtils.splitBytes takes the length first.
        return AppUtils.splitBytes(length, data, delimiter);
    }

    /** The view drawn into a bitmap of its size. */
    public static Bitmap createBitmapFromView(View view) {
        // Width and height are clamped to at least 1 because Bitmap.createBitmap throws for a zero
        // size, as with a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // The view is drawn in its current state into the new bitmap, which the caller then owns.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sends the file of the MIME type as an e-mail attachment with subject and body. */
    public static void sendFileByEmail(Context context, String path, String subject, String body, String mimeType) {
        File file = new File(path);
        // Checked first so that a missing or unreadable file shows a toast instead of offering an
        // attachment the receiver cannot read.
        if (!file.exists() || !file.canRead()) {
            Toast.makeText(context, R.string.appUtils_FileOpenError, Toast.LENGTH_LONG).show();
            return;
        }
        // The authority is the package name plus ".provider" and must match the declared
        // FileProvider; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context.getApplicationContext(),
                context.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app temporary read access to the content URI; without it the
        // attachment cannot be opened.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser lets the user pick the mail or sharing app each time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.appUtils_Send)));
    }

    /** Opens the page in the browser (http is raised to https). */
    public static void openPage(Context context, String url) {
        try {
            // When no app can view the address, startActivity throws ActivityNotFoundException, a
            // RuntimeException, and the catch below reports it with a toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.ensureHttps(url))));
        } catch (RuntimeException e) {
            Toast.makeText(context, R.string.appUtils_NoViewer, Toast.LENGTH_LONG).show();
        }
    }
}
