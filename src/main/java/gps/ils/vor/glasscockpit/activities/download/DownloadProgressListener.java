/*
 * Turns download position updates into progress notifications. It builds a message from the
 * downloading label, the file name and FileDownloader's multi-line progress text, then reports a
 * percentage when the total is known.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ActivityActions;
import gps.ils.vor.glasscockpit.tools.FileDownloader;
import gps.ils.vor.glasscockpit.tools.PositionListener;

public final class DownloadProgressListener implements PositionListener {
    final ActivityActions progress;
    final Activity activity;
    final String fileName;

    public DownloadProgressListener(ActivityActions progress, Activity a, String f) {
        this.progress = progress;
        activity = a;
        fileName = f;
    }

    @Override
    public final void onPosition(long b, long t, double s) {
        // Without a progress sink or an activity to read strings from, the update is dropped.
        if (progress == null || activity == null)
            return;
        String msg = activity.getString(R.string.dialogs_Downloading) + " " + fileName
            + "\n" + FileDownloader.formatProgressMultiline(b, t, s);
        // A total of zero or less gives no percentage and would divide by zero, so only the
        // message is sent.
        if (t <= 0) {
            progress.notifyMessage(activity, msg);
            return;
        }
        progress.notifyPause(activity, 100);
        // The percentage is computed in long before the cast: 512000 of 2048000 bytes gives 25.
        progress.notifyResult((int) (b * 100 / t), activity, msg);
    }
}
