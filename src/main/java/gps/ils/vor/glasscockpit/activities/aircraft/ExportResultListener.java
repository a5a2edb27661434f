/*
 * Receives an activity result and, on OK with a FileName extra, passes the Directory, FileName and
 * FileType extras to AircraftList.startExportThread.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ExportResultListener implements ActivityResultCallback {
    final AircraftList aircraftList;

    public ExportResultListener(AircraftList aircraftList) {
        this.aircraftList = aircraftList;
    }

    public final void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        Intent intent = result.getData();
        // Export needs an OK result and a FileName extra; otherwise nothing is written.
        if (result.getResultCode() == Activity.RESULT_OK && intent != null && intent.hasExtra("FileName")) {
            // hasExtra returning true already proves the extras bundle exists; a missing Directory
            // arrives as null and a missing FileType as 0, since getString and getInt return those
            // defaults.
            AircraftList.startExportThread(aircraftList, intent.getExtras().getString("Directory"), intent.getExtras().getString("FileName"), intent.getExtras().getInt("FileType"));
        }
    }
}
