/*
 * Downloads NOTAMs for the identifiers in a NotamFilter and stores them, doing the network work
 * off the UI thread. onPreExecute shows a progress dialog. doInBackground may drop FIR
 * identifiers, merges three identifier lists, batches them into comma-separated groups of up to
 * ten, and for each group fetches and saves type-1 then type-0 results while posting running
 * counts to the UI thread. onPostExecute dismisses the dialog and passes the filter on success or
 * the failing result otherwise. The first error stops the loop, and groups already saved stay
 * saved.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.notam.icao.IcaoNotamApi;
import gps.ils.vor.glasscockpit.data.notam.icao.IcaoNotamEntry;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamDownloadNotifier;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class ImportTask extends AsyncTask {
    private Context context;
    private Activity activity;
    private NotamFilter notamQuery;
    private ProgressDlg progressDlg;
    private boolean showProgressDlg;
    private ResultListener listener;

    /**
     * The first activity serves as context for strings, fetches and UI-thread posts; the second is
     * used only to dismiss the dialog.
     */
    public ImportTask(final BaseActivity baseActivity, final BaseActivity activity, final NotamFilter notamQuery, final ResultListener onQueryListener) {
        progressDlg = null;
        this.context = baseActivity;
        this.activity = activity;
        this.notamQuery = notamQuery;
        showProgressDlg = true;
        listener = onQueryListener;
    }

    @Override
    public final Object doInBackground(final Object... params) {
        final Context context = this.context;
        final NotamFilter notamQuery = this.notamQuery;
        // Each airspace identifier that the navigation database reports as a FIR is removed. If
        // the database does not open, the list is left as it is.
        if (notamQuery.removeFIRs) {
            final NavDatabase navDatabase = new NavDatabase();
            if (navDatabase.openDatabase()) {
                for (int i = 0; i < notamQuery.airspaceArr.size(); ++i) {
                    final String s = notamQuery.airspaceArr.get(i);
                    if (navDatabase.isFirIdent(s)) {
                        // Removes the first case-insensitive match of s, which is normally entry i
                        // itself.
                        final int size = notamQuery.airspaceArr.size();
                        for (int n = 0; n < size; ++n) {
                            if (s.equalsIgnoreCase(notamQuery.airspaceArr.get(n))) {
                                notamQuery.airspaceArr.remove(n);
                                // The next entry has moved into the current index
                                --i;
                                break;
                            }
                        }
                    }
                }
                navDatabase.closeDatabase();
            }
        }
        final ArrayList<String> list = new ArrayList<String>(notamQuery.allArr.size() + notamQuery.airportArr.size() + notamQuery.airspaceArr.size());
        NotamFilter.addAllIcao(list, notamQuery.allArr);
        NotamFilter.addAllIcao(list, notamQuery.airportArr);
        NotamFilter.addAllIcao(list, notamQuery.airspaceArr);
        String[] groups;
        if (list.size() == 0) {
            groups = null;
        }
        else {
            // Requests are made for groups of at most 10 locations
            int groupCount = list.size() / 10;
            // Example: 23 identifiers give 23/10 = 2 groups plus one for the remainder, so 3
            // groups covering indexes 0–9, 10–19 and 20–22.
            if (list.size() % 10 != 0) {
                ++groupCount;
            }
            groups = new String[groupCount];
            for (int k = 0; k < groupCount; ++k) {
                final int start = k * 10;
                final StringBuffer sb = new StringBuffer(10);
                // Only the last group can be shorter; its end is capped at the list size.
                int end = start + 10;
                if (list.size() < end) {
                    end = list.size();
                }
                for (int j = start; j < end; ++j) {
                    sb.append(list.get(j));
                    if (j < end - 1) {
                        sb.append(",");
                    }
                }
                groups[k] = sb.toString();
            }
        }
        // With no identifiers, no request is made and an internal error result is returned.
        if (groups == null) {
            return new OperationResult(context.getString(R.string.error_Internal), OperationResult.ERROR);
        }
        // The counts accumulate across groups, so each notifier posted after a group shows the
        // totals so far.
        int countType1 = 0;
        int countType0 = 0;
        for (int l = 0; l < groups.length; ++l) {
            // The filter type is set on the shared filter before each fetch, in addition to being
            // passed as an argument.
            notamQuery.setFilterType(1);
            final OperationResult fetchType1 = IcaoNotamApi.fetch(context, notamQuery, groups[l], 1);
            if (fetchType1.getCode() == OperationResult.ERROR) {
                return fetchType1;
            }
            // On a non-error result the data is cast to an entry array, and its length adds to the
            // running count.
            final IcaoNotamEntry[] notamsType1 = (IcaoNotamEntry[])fetchType1.getData();
            countType1 += notamsType1.length;
            final OperationResult saveType1 = IcaoNotamApi.saveNotams(context, notamsType1);
            if (saveType1.getCode() == OperationResult.ERROR) {
                return saveType1;
            }
            notamQuery.setFilterType(0);
            final OperationResult fetchType0 = IcaoNotamApi.fetch(context, notamQuery, groups[l], 0);
            if (fetchType0.getCode() == OperationResult.ERROR) {
                return fetchType0;
            }
            final IcaoNotamEntry[] notamsType0 = (IcaoNotamEntry[])fetchType0.getData();
            countType0 += notamsType0.length;
            final OperationResult saveType0 = IcaoNotamApi.saveNotams(context, notamsType0);
            if (saveType0.getCode() == OperationResult.ERROR) {
                return saveType0;
            }
            ((Activity)context).runOnUiThread(new NotamDownloadNotifier(context, countType1, countType0));
        }
        // OK with an empty message only after every group has been fetched and saved in both
        // types.
        return new OperationResult("", OperationResult.OK);
    }

    @Override
    public final void onPostExecute(final Object result) {
        final OperationResult operationResult = (OperationResult)result;
        if (this.showProgressDlg) {
            ProgressDlg.dismissSafely(this.progressDlg, this.activity);
        }
        // On success the listener gets the filter, whose airspace list may have lost its FIR
        // entries; any other code goes to onResult.
        if (operationResult.getCode() == OperationResult.OK) {
            this.listener.onNotamFetched(this.notamQuery);
        }
        else {
            this.listener.onResult(operationResult);
        }
    }

    @Override
    public final void onPreExecute() {
        // The dialog is created on the UI thread before the background work, and its reference is
        // kept for dismissal in onPostExecute.
        if (this.showProgressDlg) {
            this.progressDlg = ProgressDlg.showWithoutListener(this.context, this.context.getString(R.string.dialogs_Downloading), this.context.getString(R.string.dialogs_PleaseWait), false);
        }
    }
}
