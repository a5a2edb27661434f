/*
 * Background thread that makes a web document available from a local download path and shows it.
 * When offline, it shows the stored copy if there is one. When online, it compares the size the
 * server reports for a HEAD request with the local file size to choose between showing the copy,
 * downloading it, and deleting and downloading again. At the end the progress dialog is dismissed
 * through the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import android.widget.Toast;
import android.content.Context;
import android.net.ConnectivityManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.HttpHelper;

import java.io.File;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class PageDownloadThread extends Thread {
    final HelperActivity helperActivity;
    final String url;
    final ProgressDlg progressDlg;

    public PageDownloadThread(HelperActivity helperActivity, String url, ProgressDlg progressDlg) {
        this.helperActivity = helperActivity;
        this.url = url;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        if (AppUtils.getNetworkType((ConnectivityManager) this.helperActivity.getSystemService(Context.CONNECTIVITY_SERVICE)) == AppUtils.INTERNET_NO_CONNECTION) {
            File file = new File(HelperActivity.getDownloadPath(this.url));
            if (file.exists()) {
                this.helperActivity.runOnUiThread(new ShowPageTask(this.helperActivity, 3, HelperActivity.getDownloadPath(this.url)));
            } else {
                InfoDialogManager.showToastResourceOnUi(this.helperActivity, R.string.dialogs_InternetError, Toast.LENGTH_LONG);
            }
        } else {
            long contentLength;
            try {
                HttpsURLConnection httpURLConnection = (HttpsURLConnection) new URL(this.url).openConnection();
                HttpHelper.configureSsl(httpURLConnection, false);
                httpURLConnection.setRequestMethod("HEAD");
                // Calling getInputStream sends the HEAD request, and only the Content-Length
                // result is kept. Any exception, including a connection that is not HTTPS and so
                // fails the cast, falls back to -1.
                httpURLConnection.getInputStream();
                contentLength = httpURLConnection.getContentLength();
                httpURLConnection.disconnect();
            } catch (Exception e) {
                contentLength = -1;
            }
            long localSize = new File(HelperActivity.getDownloadPath(this.url)).length();
            // A size of zero or less counts as unknown or absent. If neither side has a size, an
            // error toast is shown. If only a local file exists, it is displayed. If only the
            // server size is known, the file is downloaded.
            if (contentLength <= 0 && localSize <= 0) {
                InfoDialogManager.showToastResourceOnUi(this.helperActivity, R.string.dialogs_InternetError, Toast.LENGTH_LONG);
            } else if (contentLength <= 0) {
                this.helperActivity.runOnUiThread(new ShowPageTask(this.helperActivity, 3, HelperActivity.getDownloadPath(this.url)));
            } else if (localSize <= 0) {
                AppUtils.downloadFile(this.helperActivity, this.url, HelperActivity.getDownloadPath(this.url));
            } else if (contentLength > 0 && localSize > 0) {
                // Equal sizes, for example 52,000 bytes on both sides, count as an up-to-date
                // copy. Any difference deletes the local file before downloading again.
                if (contentLength == localSize) {
                    this.helperActivity.runOnUiThread(new ShowPageTask(this.helperActivity, 3, HelperActivity.getDownloadPath(HelperActivity.getDownloadPath(this.url))));
                } else {
                    new File(HelperActivity.getDownloadPath(this.url)).delete();
                    AppUtils.downloadFile(this.helperActivity, this.url, HelperActivity.getDownloadPath(this.url));
                }
            }
        }
        // Reached after each branch above returns normally, including the offline and error
        // branches.
        this.helperActivity.runOnUiThread(new DismissProgressTask(this.helperActivity, this.progressDlg));
    }
}
