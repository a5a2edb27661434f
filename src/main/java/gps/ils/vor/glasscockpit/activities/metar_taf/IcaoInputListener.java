/*
 * Handles text entered as a new station. Input that IcaoMatcher accepts becomes a favourite and
 * starts a METAR download; anything else shows a long toast.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import gps.ils.vor.glasscockpit.tools.IcaoMatcher;

public final class IcaoInputListener implements ResultCallback {
    final MetarActivity activity;

    public IcaoInputListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void onResult(String result) {
        MetarActivity metarActivity = activity;
        metarActivity.getClass();
        // A new IcaoMatcher is built for each result, and the input is checked exactly as typed,
        // with no trimming or case change.
        if (new IcaoMatcher().matchesIcao(result)) {
            metarActivity.addFavourite(result);
            metarActivity.downloadMetars();
            return;
        }
        // Rejected input leaves the favourites untouched and starts no download.
        int messageId = R.string.vhfEdit_NoICAO;
        InfoDialogManager.showToastResource(metarActivity, messageId, Toast.LENGTH_LONG);
    }
}
