/*
 * Background work for DownloadNavDatabase. It loads the countries from the given string, marks
 * those already imported, loads version info into the view model and checks files, in that order.
 * The progress dialog is dismissed last, so it stays up until checkFiles returns.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class CountryDownloadThread extends Thread {

    final DownloadNavDatabase navDatabase;
    final String countryString;
    final ProgressDlg progressDlg;

    public CountryDownloadThread(DownloadNavDatabase navDatabase, String countryString, ProgressDlg progressDlg) {
        this.navDatabase = navDatabase;
        this.countryString = countryString;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        DownloadNavDatabase.loadCountries(this.navDatabase, this.countryString);
        DownloadNavDatabase.markImportedCountries(this.navDatabase);
        DownloadNavDatabase.getViewModel(this.navDatabase).info.loadVersionInfo(this.navDatabase);
        DownloadNavDatabase.checkFiles(this.navDatabase);
        this.navDatabase.dismissProgressDialog(this.progressDlg);
    }

}
