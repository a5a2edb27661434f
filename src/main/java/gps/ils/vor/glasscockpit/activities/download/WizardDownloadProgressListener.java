/*
 * Turns byte-level download progress for one wizard file into WizardProgress updates: a text with
 * the file name, byte counts and speed, plus a percentage when the total size is known.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.FileDownloader;
import gps.ils.vor.glasscockpit.tools.PositionListener;

public final class WizardDownloadProgressListener implements PositionListener {
    final DownloadWizzard wizard;
    final String fileName;
    final WizardProgress progress;

    public WizardDownloadProgressListener(DownloadWizzard wizard, String fileName, WizardProgress progress) {
        this.wizard = wizard;
        this.fileName = fileName;
        this.progress = progress;
    }

    @Override
    public final void onPosition(long downloadedBytes, long totalBytes, double bytesPerSecond) {
        String message = wizard.getString(R.string.dialogs_Downloading) + " " + fileName
                + "\n" + FileDownloader.formatProgressWithSpeed(downloadedBytes, totalBytes, bytesPerSecond);
        // With a known total, notifyPause with 100 is sent before each percentage; a total of 0 or
        // less shows only the text and never divides.
        if (totalBytes > 0) {
            progress.notifyPause(wizard, 100);
            // For example 300 of 1200 bytes gives 30000 / 1200 = 25 percent.
            progress.notifyResult((int) ((downloadedBytes * 100) / totalBytes), wizard, message);
        } else {
            progress.notifyMessage(wizard, message);
        }
    }
}
