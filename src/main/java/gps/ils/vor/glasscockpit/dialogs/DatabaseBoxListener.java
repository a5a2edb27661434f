/*
 * Click handler that asks DataBackupDialog for a new backup size. FlightPlansBoxListener and
 * LogbookBoxListener call the same method.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class DatabaseBoxListener implements View.OnClickListener {
    final DataBackupDialog dialog;

    /**
     * Recomputes the backup size on each click.
     */
    public DatabaseBoxListener(DataBackupDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.updateBackupSize();
    }
}
