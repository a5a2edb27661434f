/*
 * Click handler whose only effect is to make DataBackupDialog recompute its backup size, like
 * DatabaseBoxListener and FlightPlansBoxListener.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Sends a button click on to the DataBackupDialog given at construction, which handles it.
 */
public final class LogbookBoxListener implements View.OnClickListener {
    final DataBackupDialog dialog;

    public LogbookBoxListener(DataBackupDialog dailogp) {
        dialog = dailogp;
    }

    @Override
    public final void onClick(View v) {
        dialog.updateBackupSize();
    }
}
