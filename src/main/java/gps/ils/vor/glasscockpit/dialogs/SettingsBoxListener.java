/*
 * Click handler for DataBackupDialog; each click, whatever view it came from, recomputes the
 * backup size through updateBackupSize.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Forwards any click on the view it is attached to to the host's single action.
 */
public final class SettingsBoxListener
implements View.OnClickListener {
    final DataBackupDialog owner;

    public SettingsBoxListener(DataBackupDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.updateBackupSize();
    }
}
