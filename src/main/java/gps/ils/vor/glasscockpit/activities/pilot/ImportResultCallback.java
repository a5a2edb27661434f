/*
 * Handles the result of the import file-choice activity. On RESULT_OK with a non-null intent it
 * starts the pilot import from the "Directory" and "FileName" extras. Overwrite is turned on by
 * the presence of an "Overwrite" extra alone, not by its value.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.app.Activity;
import android.content.Intent;

/**
 * Konci import do databazy.
 */
public final class ImportResultCallback implements androidx.activity.result.ActivityResultCallback {
    final PilotList pilotList;

    public ImportResultCallback(PilotList pilotList) {
        this.pilotList = pilotList;
    }

    @Override
    public void onActivityResult(Object result) {
        Intent data = ((androidx.activity.result.ActivityResult)result).getData();
        if (((androidx.activity.result.ActivityResult)result).getResultCode() == Activity.RESULT_OK && data != null)
            PilotList.startImportPilots(pilotList, data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.hasExtra("Overwrite"));
    }
}
