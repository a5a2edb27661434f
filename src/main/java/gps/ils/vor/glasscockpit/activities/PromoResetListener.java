/*
 * When the dialog returns any result, this sets the stored promo begin and validity times to zero
 * and reloads the promo state from those preferences. It then calls
 * FIFActivity.showErrorThenRestart with the restarting message.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import gps.ils.vor.glasscockpit.tools.LicenceManager;

public final class PromoResetListener implements ResultCallback {
    final FIFActivity activity;

    public PromoResetListener(FIFActivity activity) { this.activity = activity; }

    @Override
    public void onResult(String itemId) {             // String itemId is ignored
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong( "PromoTimeBegin", 0L );
        ed.putLong( "PromoTimeValidity", 0L );
        // commit writes to storage before returning, so the zeroed values are stored before the
        // restart is requested.
        ed.commit();
        LicenceManager.loadPromo( prefs );
        FIFActivity.showErrorThenRestart( activity, R.string.FIFActivity_RestartingInfo );
    }
}
