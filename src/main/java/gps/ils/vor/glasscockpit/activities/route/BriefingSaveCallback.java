/*
 * Handles an activity result that names a target directory and file name, and copies the
 * briefing's PDF file there with ".pdf" appended. Any failure shows a long file-write error toast
 * on the briefing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;

public final class BriefingSaveCallback implements ActivityResultCallback {
    final FlightBriefing briefing;

    public BriefingSaveCallback(FlightBriefing briefing) {
        this.briefing = briefing;
    }

    @Override
    public final void onActivityResult(Object result) {
        final FlightBriefing fb = briefing;
        ActivityResult res = (ActivityResult) result;

        Intent intent = res.getData();
        if ((res.getResultCode() == Activity.RESULT_OK) && (intent != null)) {
            if (intent.hasExtra("FileName")) {
                // For example, Directory "docs" and FileName "route1" give the path
                // docs/route1.pdf.
                File userSelectedFile = new File(intent.getExtras().getString("Directory"),
                        intent.getExtras().getString("FileName") + ".pdf");
                // The short-circuit order matters: a null or missing source PDF skips the copy and
                // goes straight to the error toast, so the copy runs only when the source exists.
                if ((FlightBriefing.getPdfFile(fb) == null) || !FlightBriefing.getPdfFile(fb).exists() ||
                        !AppUtils.copyFile(FlightBriefing.getPdfFile(fb), userSelectedFile))
                    InfoDialogManager.showToastResource(fb, R.string.dialogs_FileWriteError, Toast.LENGTH_LONG);
            }
        }
    }
}
