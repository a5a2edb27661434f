/*
 * Receives the result of the export file-choice activity. Only a RESULT_OK result whose intent
 * holds a "FileName" extra starts the pilot export, using the "Directory", "FileName" and
 * "FileType" extras; any other result is ignored.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.app.Activity;
import android.content.Intent;

/**
 * Skonci dialog pilotov pre export a spusti paralelny export do databazy.
 */
public final class ExportResultCallback implements androidx.activity.result.ActivityResultCallback {
    final PilotList pilotList;

    public ExportResultCallback(PilotList pilotList) {
        this.pilotList = pilotList;
    }

    @Override
    public void onActivityResult(Object result) {
        Intent data = ((androidx.activity.result.ActivityResult)result).getData();
        if (((androidx.activity.result.ActivityResult)result).getResultCode() == Activity.RESULT_OK && data != null && data.hasExtra("FileName"))
            PilotList.startExportPilots(pilotList, data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
    }
}
