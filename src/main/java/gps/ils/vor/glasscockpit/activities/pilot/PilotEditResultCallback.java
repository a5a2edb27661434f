/*
 * Takes the result of the pilot edit activity. On RESULT_OK with data it passes the returned
 * "PilotID", and whether an "Edit" extra is present, to startAddPilot.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.app.Activity;
import android.content.Intent;

/**
 * Skonci editacia pilota.
 */
public final class PilotEditResultCallback implements androidx.activity.result.ActivityResultCallback {
    final PilotList pilotList;

    public PilotEditResultCallback(PilotList pilotList) {
        this.pilotList = pilotList;
    }

    @Override
    public void onActivityResult(Object result) {
        Intent data = ((androidx.activity.result.ActivityResult)result).getData();
        if (((androidx.activity.result.ActivityResult)result).getResultCode() == Activity.RESULT_OK && data != null)
            PilotList.startAddPilot(pilotList, data.getExtras().getLong("PilotID"), data.hasExtra("Edit"));
    }
}
