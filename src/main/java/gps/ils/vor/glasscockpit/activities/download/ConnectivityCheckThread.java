/*
 * Determines off the UI thread whether the device has any network connection, using the
 * ElevDownload activity's ConnectivityManager. It then posts an ElevDownloadPostRunnable to the UI
 * thread, carrying this thread, the progress dialog and a flag that is true only when the network
 * type is INTERNET_NO_CONNECTION.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.net.ConnectivityManager;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class ConnectivityCheckThread extends Thread {
    final ElevDownload download;
    final ProgressDlg progressDlg;

    public ConnectivityCheckThread(ElevDownload download, ProgressDlg progressDlg) {
        this.download = download;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        boolean noConnection = AppUtils.getNetworkType(
                (ConnectivityManager) this.download.getSystemService(Context.CONNECTIVITY_SERVICE)) == AppUtils.INTERNET_NO_CONNECTION;
        this.download.runOnUiThread(new ElevDownloadPostRunnable(this, this.progressDlg, noConnection));
    }
}
