/*
 * Reloads the NOTAM list adapter from the screen's current query on a worker thread, showing a
 * progress dialog meanwhile. The steps run in a fixed order: the dialog opens on the UI thread,
 * the adapter loads in the background, and then the dialog is dismissed, the list is redrawn and
 * scrolled to the top.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.os.AsyncTask;
import android.widget.ListView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class NotamListLoadTask extends AsyncTask<Void, Void, OperationResult>
{
	final NotamList owner;
	private ProgressDlg progressDlg = null;

	public NotamListLoadTask(final NotamList owner) {
		this.owner=owner;
	}

	@Override
	public void onPreExecute() {
		// The last argument passes the screen's hide-UI flag, so the dialog follows the list
		// screen's presentation mode.
		progressDlg = ProgressDlg.showWithoutListener(owner, owner.getString(R.string.dialogs_FillingListBox),owner.getString(R.string.dialogs_PleaseWait), NotamList.isHideUi(owner));
	}

	@Override
	public OperationResult doInBackground(Void... params) {
		// This runs off the UI thread. The adapter is told about the new data only later, in
		// onPostExecute.
		return NotamList.getAdapter(owner).loadNotams(NotamList.getNotamQuery(owner));
	}

	@Override
	public void onPostExecute(final OperationResult result) {
		ProgressDlg.dismissSafely(progressDlg,owner);
		NotamList.getAdapter(owner).notifyDataSetChanged();
		// Selection is skipped for an empty list, because position 0 would not exist.
		if (NotamList.getAdapter(owner).getCount() > 0) {
			final ListView listView = owner.findViewById(R.id.list);
			listView.setSelection(0);
		}
	}
}
