/*
 * Click handler that calls updateBackupSize on DataBackupDialog, the same action as
 * DatabaseBoxListener and LogbookBoxListener, so a click on any box refreshes the size.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Any click on an attached view recomputes the backup size.
 */
public final class FlightPlansBoxListener implements View.OnClickListener {

    final DataBackupDialog owner;

    public FlightPlansBoxListener(DataBackupDialog dataBackupDialog) {
        this.owner = dataBackupDialog;
    }

    @Override
    public void onClick(View view) {
        this.owner.updateBackupSize();
    }
}
