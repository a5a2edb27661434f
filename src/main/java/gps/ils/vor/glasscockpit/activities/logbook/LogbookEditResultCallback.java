/*
 * Handles the logbook editor's result. On RESULT_OK with data, it passes the LogbookID extra and
 * an edit flag to startAddingEntry.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class LogbookEditResultCallback implements ActivityResultCallback {
    final LogbookList logbookList;

    public LogbookEditResultCallback(LogbookList logbookList) {
        this.logbookList = logbookList;
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult aRes = (ActivityResult) result;

        Intent intent = aRes.getData();
        int resultCode = aRes.getResultCode();
        // A cancelled editor or one with no data changes nothing.
        if(resultCode == Activity.RESULT_OK && intent != null) {
            // A missing LogbookID reads as 0. The edit flag depends only on whether an Edit extra
            // is present, not on its value.
            LogbookList.startAddingEntry(logbookList, intent.getExtras().getLong("LogbookID"), intent.hasExtra("Edit"));
        }
    }
}
