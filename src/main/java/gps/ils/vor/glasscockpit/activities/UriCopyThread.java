/*
 * Copies a user-chosen content URI into the temp folder on a background thread. It then posts a
 * FilePickResultRunnable to the UI thread with the copied path, or null. The file is named after
 * the provider's display name, reduced to its last path element. Any exception, including a
 * rejected name, leaves the result null. The progress dialog is only held so the runnable can
 * dismiss it.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Background task that copies selected file to temp folder.
 */
public final class UriCopyThread extends Thread {
    final FIFActivity activity;
    final Uri uri;
    final ProgressDlg progressDlg;

    public UriCopyThread(FIFActivity activity, Uri uri, ProgressDlg progressDlg) {
        this.activity = activity;
        this.uri = uri;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        String tempFileName = null;
        try {
            String copiedPath = null;
            ContentResolver contentResolver = activity.getContentResolver();
            // The query is used only to read the display name; the bytes come from
            // openInputStream.
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex("_display_name");
                    try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
                        if (stream != null) {
                            // baseName removes any directory part, so a display name like a/b.gpx
                            // is written as b.gpx inside the temp folder.
                            String path = DataFolders.getTempDir() + "/" + baseName(cursor.getString(columnIndex));
                            try (FileOutputStream outStream = new FileOutputStream(path)) {
                                byte[] buffer = new byte[1024];
                                int read;
                                // The loop ends when read returns -1 at end of stream, or any
                                // other non-positive count.
                                while ((read = stream.read(buffer)) > 0) {
                                    outStream.write(buffer, 0, read);
                                }
                            }
                            // copiedPath is set only after the output stream has closed without
                            // error, so a failed copy reports null.
                            copiedPath = path;
                        }
                    }
                }
            }
            tempFileName = copiedPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the UI thread is notified on failure as well as success.
        activity.runOnUiThread(new FilePickResultRunnable(this, tempFileName));
    }

    private static String baseName(String displayName) throws IOException {
        if (displayName == null)
            return null;
        String name = new File(displayName).getName();
        // Empty, "." and ".." would name the folder or its parent rather than a file, so they are
        // rejected with an IOException.
        if (name.isEmpty() || ".".equals(name) || "..".equals(name))
            throw new IOException("Invalid file name: " + displayName);
        return name;
    }
}
