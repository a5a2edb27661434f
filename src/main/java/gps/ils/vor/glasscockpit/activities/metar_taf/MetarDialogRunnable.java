/*
 * Bundles a MetarActivity, its progress dialog, two flags and a text so that a later call to
 * MetarActivity.onTafDownloaded can be queued anywhere a Runnable is accepted. Nothing is computed
 * here, and run passes the stored values through unchanged.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class MetarDialogRunnable implements Runnable {
    public final MetarActivity activity;
    public final ProgressDlg dialog;
    public final boolean enabledFlag;
    public final boolean checkedFlag;
    public final String text;

    public MetarDialogRunnable(MetarActivity activity, ProgressDlg dialog,
                               boolean enabledFlag, boolean checkedFlag, String text) {
        this.activity = activity;
        this.dialog = dialog;
        this.enabledFlag = enabledFlag;
        this.checkedFlag = checkedFlag;
        this.text = text;
    }

    @Override
    public final void run() {
        // The arguments keep the constructor's order: enabled flag first, then checked flag, then
        // text.
        MetarActivity.onTafDownloaded(this.activity, this.dialog, this.enabledFlag,
                this.checkedFlag, this.text);
    }
}
