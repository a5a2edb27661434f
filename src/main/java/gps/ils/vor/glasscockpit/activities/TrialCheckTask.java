/*
 * Takes one of two paths. With licence access, or with the trial dialog disabled, it may queue a
 * FreeZone message. Otherwise it builds the trial dialog, stores it on the activity, and shows it
 * unless the activity is finishing.
 */
package gps.ils.vor.glasscockpit.activities;

import android.util.Log;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.TrialDialog;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.InfoChecker;
import gps.ils.vor.glasscockpit.tools.LicenceManager;

import java.util.Calendar;

/**
 * Shows the trial dialog, or the FreeZone message when inside a FreeZone.
 */
public final class TrialCheckTask implements Runnable {
    final FIFActivity fifActivity;
    public TrialCheckTask(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }
    @Override
    public final void run() {
        if (LicenceManager.hasAccess() || !FIFActivity.enableShowTrialDlg) {
            // Check and show FreeZone (if any)
            if (LicenceManager.mFreeZoneOK) {
                Log.d("AAA", "Inside FreeZone +++++++++++++++++");
                InfoChecker.FreeZone fz = LicenceManager.getFreeZone();
                if (fz != null)
                    if (!fz.title.isEmpty() &&!fz.text.isEmpty()) {
                        long expTime = fz.expireTimeMillis();
                        if (expTime > 0) {
                            Calendar expDate = Calendar.getInstance();
                            expDate.setTimeInMillis(expTime);
                            // The {date} placeholder in the text is replaced by the formatted
                            // expiry date, so "valid until {date}" becomes that sentence with the
                            // date filled in.
                            final String text = fz.text.replace("{date}", AppUtils.formatDate(expDate));
                            InfoDialogManager.addMessage(fz.title, text, "", 40000L, 3, 1, false, null);
                        }
                    }
            }
        } else {
            // The dialog is stored even when the activity is finishing; only showing it is
            // skipped.
            FIFActivity.setTrialDlg(fifActivity, new TrialDialog(fifActivity, fifActivity, FIFActivity.hideUi, new MainMenuActionListener(this),
                    FIFActivity.getFifLicence(fifActivity)));
            if (!fifActivity.isFinishing())
                FIFActivity.getTrialDlg(fifActivity).show();
        }
    }
}
