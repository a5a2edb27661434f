/*
 * Progress callback for one file download. Each position report becomes either a percentage plus a
 * message, or a message alone, on the ActivityActions target, labelled with the file name.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ActivityActions;
import gps.ils.vor.glasscockpit.tools.FileDownloader;
import gps.ils.vor.glasscockpit.tools.PositionListener;

/**
 * Turns download byte counts into progress-dialog updates for one file.
 */
public final class ElevTileDownloadProgressListener implements PositionListener {
    final ActivityActions progress;
    final Activity activity;
    /**
     * File name shown in every progress message for this download.
     */
    final String fileName;

    public ElevTileDownloadProgressListener(ActivityActions progress, Activity activity, String fileName) {
        this.progress = progress;
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public final void onPosition(long downloaded, long total, double sizeMB) {
        // Callbacks with no progress target or activity are ignored.
        if (progress != null && activity != null) {
            String message = activity.getString(R.string.dialogs_Downloading) + " " + this.fileName + "\n" + FileDownloader.formatProgressMultiline(downloaded, total, sizeMB);
            // A percentage is shown only when the total is known. For example, 512 of 2048 bytes
            // gives 25. Otherwise only the message text is updated.
            if (total > 0L) {
                progress.notifyPause(activity, 100);
                // downloaded is multiplied by 100 before the division so integer division keeps
                // the percentage, and long arithmetic keeps the product from overflowing before
                // the cast.
                progress.notifyResult((int) (downloaded * 100L / total), activity, message);
            } else
                progress.notifyMessage(activity, message);
        }
    }
}
