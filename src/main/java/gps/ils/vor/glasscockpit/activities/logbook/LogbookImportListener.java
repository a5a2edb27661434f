/*
 * Handles the result returned by a launched activity. When that result succeeds, it starts a
 * logbook import on the owning LogbookList, using the directory and file name carried in the
 * result's extras.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class LogbookImportListener implements ActivityResultCallback {
    final LogbookList logbookList;

    public LogbookImportListener(LogbookList list) {
        this.logbookList = list;
    }

    @Override
    public final void onActivityResult(Object resultObject) {
        ActivityResult result = (ActivityResult) resultObject;
        Intent data = result.getData();
        // A cancelled picker or one returning no data starts no import.
        boolean ok = result.getResultCode() == Activity.RESULT_OK && data != null;
        if (ok) {
            // Overwrite is chosen by whether the extra is present at all; its value is never read,
            // so an extra holding false still asks for overwriting.
            boolean overwrite = data.hasExtra("Overwrite");
            LogbookList.startImport(this.logbookList,
                    data.getExtras().getString("Directory"),
                    data.getExtras().getString("FileName"),
                    overwrite);
        }
    }
}
