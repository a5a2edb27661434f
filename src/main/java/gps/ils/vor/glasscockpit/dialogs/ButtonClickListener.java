package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Any click on an attached view recomputes the backup size.
 */
public final class ButtonClickListener implements View.OnClickListener {

    final DataBackupDialog owner;

    public ButtonClickListener(DataBackupDialog dataBackupDialog) {
        this.owner = dataBackupDialog;
    }

    @Override
    public void onClick(View view) {
        this.owner.updateBackupSize();
    }
}
