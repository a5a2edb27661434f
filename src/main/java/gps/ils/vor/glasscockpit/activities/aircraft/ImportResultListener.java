/*
 * Receives an activity result and, when it is OK and carries data, starts an import through
 * AircraftList.importFile with the returned directory and file name.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ImportResultListener implements ActivityResultCallback {
    final AircraftList aircraftList;

    public ImportResultListener(AircraftList aircraftList) {
        this.aircraftList = aircraftList;
    }

    public final void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        Intent intent = result.getData();
        int i = result.getResultCode();
        // Only an OK result with data starts the import; cancel is ignored.
        if (i == Activity.RESULT_OK && intent != null) {
            // Overwrite acts as a flag: its presence alone, not any value stored under it, turns
            // overwriting on.
            aircraftList.importFile(intent.getExtras().getString("Directory"), intent.getExtras().getString("FileName"), intent.hasExtra("Overwrite"));
        }
    }
}
