/*
 * Asks the server, off the UI thread, to delete all data filed under this install's serial number.
 * It then shows a deleted or error toast on the given activity, posted through the UI-thread
 * helper.
 */
package gps.ils.vor.glasscockpit.data.radar;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

public final class DeleteDataThread extends Thread
	{
	final Activity activity;

	public DeleteDataThread(FragmentActivity activity) { this.activity=activity; }

	@Override
	public final void run() {
		Log.d("AAA","deleteAllUserDataAsync, "+ InternalRadar.getSerialNumber());
		String url="https://www.radar-hub.example/virtualradar/deletealldata.php?serialnumber="+ InternalRadar.getSerialNumber();
		// Success depends only on the download helper returning true; the reply's content is not
		// read here.
		if (DownloadNavDatabase.downloadRefreshFile(DataFolders.getTempDir(),url)) {
			Log.d("AAA","delete OK");
			InfoDialogManager.showToastResourceOnUi(activity,R.string.dialogs_Deleted,Toast.LENGTH_SHORT);
			}
		else {
			Log.d("AAA","delete error");
			InfoDialogManager.showToastResourceOnUi(activity,R.string.dialogs_DeletingError,Toast.LENGTH_SHORT);
			}
		}
	}
