/*
 * Receives the result of the export destination activity and starts the matching export. Only an
 * OK result whose data has a Type extra goes further. Directory, FileName and FileType are then
 * read and passed unchanged to one of three LogbookList export starters, chosen by Type.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ExportResultCallback implements ActivityResultCallback {
    final LogbookList logbookList;

    public ExportResultCallback(LogbookList logbookList) {
        this.logbookList = logbookList;
    }

    @Override
    public final void onActivityResult(Object result) {
        // The callback expects an ActivityResult. Any other object makes this cast throw
        // ClassCastException.
        ActivityResult aRes = (ActivityResult) result;

        Intent intent = aRes.getData();
        int resultCode = aRes.getResultCode();
        // Without a Type extra nothing is exported.
        if(resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("Type")) {
            // Bundle getters return null for a missing Directory or FileName, and 0 for a missing
            // FileType.
            String directory = intent.getExtras().getString("Directory");
            String fileName = intent.getExtras().getString("FileName");
            int fileType = intent.getExtras().getInt("FileType");
            // Type 11 starts the KML export, 8 the CSV export, and both 9 and 10 the GPX export,
            // with fileType passed through. Any other Type value is ignored.
            switch(intent.getExtras().getInt("Type")) {
                case 11:
                    Log.d("AAA", "EXPORT_LOGBOOK");
                    LogbookList.startExportKml(logbookList, directory, fileName, fileType);
                    break;
                case 8:
                    Log.d("AAA", "EXPORT_LOGBOOK_HEADER");
                    LogbookList.startExportCsv(logbookList, directory, fileName, fileType);
                    break;
                case 9:
                case 10:
                    Log.d("AAA", "EXPORT_LOGBOOK_TRACK " + fileType);
                    LogbookList.startExportGpx(logbookList, directory, fileName, fileType);
                    break;
            }
        }
    }
}
