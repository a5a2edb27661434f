/*
 * Removes one country from the navigation database on a background thread. If the database fails
 * to open, it shows a toast, dismisses the progress dialog and stops. Otherwise it takes the entry
 * at pos from the view model's list. If that country is found in the "World database" range, each
 * of its codes is disabled and deleted, its data is deleted by name, and the entry's selected and
 * imported flags are cleared.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class NavImportThread extends Thread {
    final DownloadNavDatabase owner;
    final ProgressDlg progressDlg;
    final int pos;

    public NavImportThread(DownloadNavDatabase owner, ProgressDlg progressDlg, int pos) {
        this.owner = owner;
        this.progressDlg = progressDlg;
        this.pos = pos;
    }

    @Override
    public final void run() {
        DownloadNavDatabase db = owner;
        ProgressDlg pr = progressDlg;

        NavDatabase database = new NavDatabase();
        if (!database.open(null, false)) {
            InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, db, db.getString(R.string.dialogs_DatabaseOpeningError));
            db.dismissProgressDialog(pr);
            database = null;
        }
        if (database == null)
            return;

        DownloadNavDatabase.CountryEntry ce = DownloadNavDatabase.getViewModel(owner).list.get(pos);
        String rangeTypeStr = "World database";
        // A negative index means the country was not found. In that case nothing is deleted and
        // the entry keeps its flags, but the database is still closed and the dialog dismissed.
        int cnt = database.findCountryIndex(rangeTypeStr, ce.name);
        if (cnt >= 0) {
            ArrayList<String> codes = ce.codes;
            for (String code : codes) {
                database.setCountryEnabled(code, false);
                database.deleteCountry(code);
            }
        }
        if (cnt >= 0)
            database.deleteCountryData(ce.name);
        database.close();

        if (cnt >= 0) {
            ce.isSelected = false;
            ce.isImported = false;
        }

        owner.dismissProgressDialog(progressDlg);
    }
}
