/*
 * Fetches the TAF for the activity's ICAO code as an AsyncTask. onPreExecute shows a progress
 * dialog on the UI thread, and doInBackground fetches off that thread. onPostExecute, back on the
 * UI thread, dismisses the dialog and calls loadTaf with whether the fetch succeeded. The
 * progressDlg field carries the dialog from onPreExecute to onPostExecute.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.content.Context;
import android.os.AsyncTask;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class TafLoadTask extends AsyncTask {
    final TafActivity activity;
    private Context context;
    private ProgressDlg progressDlg;

    public TafLoadTask(TafActivity tafActivity, Context context) {
        super();
        activity = tafActivity;
        this.context = context;
    }
    @Override
    public final Object doInBackground(Object[] params) {
        ArrayList list = new ArrayList();
        // The fetch call takes a list of ids; here the list always holds just the one code of this
        // activity.
        list.add(TafActivity.getIcao(activity));
        return MetarTafHelper.fetchTafsByIds(list);
    }
    @Override
    public final void onPostExecute(Object resultObject) {
        OperationResult result = (OperationResult) resultObject;
        // The dialog is dismissed before the destroyed check, so it is closed even when the screen
        // is already gone.
        ProgressDlg.dismissSafely(progressDlg, activity);
        // A screen destroyed meanwhile (e.g. rotated) is not updated; its new instance loads on its own.
        if (activity.isDestroyed())
            return;
        // An OK code leads to loadTaf(true), and any other code leads to loadTaf(false), so the
        // activity itself handles a failed fetch.
        if (result.getCode().intValue() == OperationResult.OK) {
            activity.loadTaf(true);
            return;
        }
        activity.loadTaf(false);
    }
    @Override
    public final void onPreExecute() {
        Context activityContext = activity;
        progressDlg = ProgressDlg.showWithoutListener(activityContext, activityContext.getString(R.string.dialogs_FillingListBox), activity.getString(R.string.dialogs_PleaseWait), TafActivity.isHideUi(activity));
    }
}
