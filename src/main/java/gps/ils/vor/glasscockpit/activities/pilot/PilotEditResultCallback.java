package gps.ils.vor.glasscockpit.activities.pilot;

import android.app.Activity;
import android.content.Intent;

/**
 * Skonci editacia pilota.
 */
public final class PilotEditResultCallback implements androidx.activity.result.c_2 {
    final PilotList pilotList;

    public PilotEditResultCallback(PilotList pilotList) {
        this.pilotList = pilotList;
    }

    /**
     * Goes on only on RESULT_OK with data; "Edit" being present is the edit flag, whatever its
     * value.
     */
    @Override
    public void a(Object result) {
        Intent data = ((androidx.activity.result.b)result).b;
        if (((androidx.activity.result.b)result).a == Activity.RESULT_OK && data != null)
            PilotList.startAddPilot(pilotList, data.getExtras().getLong("PilotID"), data.hasExtra("Edit"));
    }
}
