/*
 * Downloads NOTAMs for one query into the local database on a background thread and reports the
 * outcome to a listener on the main thread. If asked, a progress dialog is shown in onPreExecute
 * and dismissed in onPostExecute before the listener runs. A result code of 0 calls onOK with the
 * original query, and any other code calls onError.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamQuery;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;

////////////////////////////////////////////////////////////////////////
// Async task
////////////////////////////////////////////////////////////////////////
public class DownloadNotamsAsync extends AsyncTask<Void, Void, Result>
    {
    private Context context;
    private Activity activity;
    private NotamQuery notamQuery;
    private boolean showProgressDlg;
    private FinishlListener listener;
    private ProgressDlg progressDlg = null;
    public DownloadNotamsAsync(Context context, Activity activity, NotamQuery notamQuery, boolean showProgressDlg,
                               FinishlListener listener)
        {
        this.context = context;
        this.activity = activity;
        this.notamQuery = notamQuery;
        this.showProgressDlg = showProgressDlg;
        this.listener = listener;
        }
    @Override
    protected Result doInBackground(Void... args)
        {
        Result result = NotamEngine.downloadIcaoNotamsToDatabase(context, notamQuery);
        // A null result from the engine becomes code 2 with the internal-error text, so
        // onPostExecute never receives null.
        if (result == null)
            result = new Result(2, context.getString(R.string.error_Internal));
        return result;
        }
    @Override
    protected void onPostExecute(Result result)
        { // Executes on the main thread
        if (showProgressDlg)
            ProgressDlg.dismissProgress(progressDlg, activity);
        if (result.getCode() == 0)
            listener.onOK(result, notamQuery);
        else
            listener.onError(result);
        }
    @Override
    protected void onPreExecute()
        {
        // progressDlg stays null when no dialog was requested, and onPostExecute dismisses it only
        // under the same flag.
        if (showProgressDlg)
            progressDlg = ProgressDlg.showProgressDlg(context, context.getString(R.string.dialogs_Downloading),
                    context.getString(R.string.dialogs_PleaseWait), false);
        }
    public interface FinishlListener
        {
        void onOK(Result result, NotamQuery query);
        void onError(Result result);
        }
    }
