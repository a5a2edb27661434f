/*
 * Refreshes the nav database screen in a fixed order: it reloads the country list, dismisses the
 * progress dialog, shows the version status and updates the selected countries.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.widget.CheckBox;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class NavDatabaseRefreshRunnable implements Runnable {
    final DownloadNavDatabase owner;
    final ProgressDlg progressDlg;

    public NavDatabaseRefreshRunnable(DownloadNavDatabase owner, ProgressDlg progressDlg) {
        this.owner = owner;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        owner.refreshCountryList();
        ProgressDlg.dismissSafely(progressDlg, owner);
        owner.showVersionStatus();
        owner.updateSelectedCountries();
        CheckBox cb = owner.findViewById(R.id.useAlreadyDownloaded);
        // The useAlreadyDownloaded box is enabled only when the file check passes. When the check
        // fails the box is also unchecked, so a disabled box is never left checked.
        cb.setEnabled(DownloadNavDatabase.isCheckFilesOK(owner));
        if (!DownloadNavDatabase.isCheckFilesOK(owner))
            cb.setChecked(false);
    }
}
