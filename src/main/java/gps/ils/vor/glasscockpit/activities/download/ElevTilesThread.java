/*
 * Background worker that applies a batch of tile edits to the ElevDownload tile list. It first
 * reads the network type, and when that is 1 it toasts the internet error and posts a
 * RunnableDispatcher of kind 3, which closes the progress dialog and refreshes the adapter.
 * Otherwise each entry either adds a tile (status 10) or deletes an imported tile's file and its
 * converted copies (status 13). The list is then sorted and passed to an ElevDownloadUpdateTask on
 * the UI thread, with flags saying whether nothing changed or only deletions happened.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.elev.ElevationFileInfo;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.ArrayList;

/** Applies the requested tile changes in the background and finishes on the UI thread */
public final class ElevTilesThread extends Thread
{
	final ElevDownload activity;
	/**
	 * Changed in place: this thread adds, removes and sorts ElevationFileInfo entries here, then
	 * hands this same list to the UI-thread task.
	 */
	final ArrayList newList;
	/**
	 * Each entry has the form "longitude;latitude;status" with integer parts.
	 */
	final String[] tilesArray;
	final ProgressDlg progressDlg;

	/** Constructor
	 * @param linkedActivity linked activity
	 * @param linkedProgressDlg Progress dialog closed when done
	 * @param tiles Tile entries as longitude;latitude;status
	 * @param filesToUpdate List of elevation files to update
	 */
	public ElevTilesThread(final ElevDownload linkedActivity, final ProgressDlg linkedProgressDlg, final String[] tiles, final ArrayList filesToUpdate)
	{
		super();
		activity = linkedActivity;
		progressDlg = linkedProgressDlg;
		tilesArray = tiles;
		newList = filesToUpdate;
	}

	@Override
	public final void run()
	{
		// Check Internet connection
		final ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		final int state = AppUtils.getNetworkType(connMgr);
		if (state == 1)
		{
			InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_InternetError, Toast.LENGTH_LONG);
			activity.runOnUiThread(new RunnableDispatcher(this, 3, progressDlg));
			// Returns with the list untouched, so no update task is posted.
			return;
		}

		// Go through all requested tile changes
		boolean deleted = false;
		for (int i = 0; i < tilesArray.length; i++)
		{
			String[] parts = tilesArray[i].split("[;]");
			// Entries that do not split into exactly three parts are skipped, while a non-numeric
			// part makes Integer.valueOf throw NumberFormatException.
			if (parts.length != 3)
				continue;
			final int longitudeFrom = Integer.valueOf(parts[0]);
			final int latitudeFrom = Integer.valueOf(parts[1]);
			final int status = Integer.valueOf(parts[2]);
			switch(status) {
				// Status 10 adds a tile whose two indices come from integer division. For example,
				// latitude 40 and longitude 10 give (40+5)/5 = 9 and 13-9 = 4 for the first index,
				// and 37+10/5 = 39 for the second.
				case 10:
					// Add the tile
					activity.addTile(newList, 13 - (int) Math.ceil((latitudeFrom + 5) / 5), 37 + (int) Math.floor(longitudeFrom / 5));
					break;
				// Status 13 looks for the first entry with the same latitudeFrom and
				// longitudeFrom.
				case 13:
					// Delete the tile's file and its converted copies
					final int sz = newList.size();
					int index = -1;
					for (int j = 0; j < sz; j++)
					{
						final ElevationFileInfo info = (ElevationFileInfo) newList.get(j);
						if ((info.latitudeFrom != latitudeFrom) || (info.longitudeFrom != longitudeFrom))
							continue;
						index = j;
						break;
					}
					if (index >= 0)
					{
						final ElevationFileInfo info = (ElevationFileInfo) newList.get(index);
						// An entry leaves the list only if it is imported and its file deletion
						// succeeds; in every other case it stays.
						if ((info.status == ElevDownload.STATUS_IMPORTED) && info.importedFile.delete())
						{
							// There are five converted copies, keyed 9, 30, 60, 120 and 240, and
							// each sits in its own data folder under the imported file's name.
							ElevDownload.deleteConvertedGed(9, info.importedFile.getName(), DataFolders.getElevationData9Dir());
							ElevDownload.deleteConvertedGed(30, info.importedFile.getName(), DataFolders.getElevationData30Dir());
							ElevDownload.deleteConvertedGed(60, info.importedFile.getName(), DataFolders.getElevationData60Dir());
							ElevDownload.deleteConvertedGed(120, info.importedFile.getName(), DataFolders.getElevationData120Dir());
							ElevDownload.deleteConvertedGed(240, info.importedFile.getName(), DataFolders.getElevationData240Dir());
							newList.remove(index);
						}
					}
					// Set for every status-13 entry, even when no tile matched or the deletion
					// failed.
					deleted = true;
					break;
			}
		}
		// Sorting comes after all edits, so added tiles are in order before the list is scanned
		// and handed on.
		activity.sortTiles(newList);

		boolean addRequired = false;
		final int sz = newList.size();
		for (int i = 0; i < sz; i++)
		{
			final ElevationFileInfo info = (ElevationFileInfo) newList.get(i);
			// Any entry still at STATUS_TO_DOWNLOAD means tiles must be fetched.
			if (info.status == ElevDownload.STATUS_TO_DOWNLOAD)
			{
				addRequired = true;
				break;
			}
		}
		// With deletions and nothing left to download, the task is told that only deletions
		// happened; with neither, it is told there are no changes.
		final boolean onlyDeletedToBeRunOnUIThread = deleted && !addRequired;
		final boolean fNoChanges = (!deleted) && (!addRequired);

		// Finish on the UI thread
		activity.runOnUiThread(new ElevDownloadUpdateTask(this, progressDlg, newList, fNoChanges, onlyDeletedToBeRunOnUIThread, 1));
	}
}
