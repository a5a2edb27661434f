package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.BackupJob;

/**
 * Told the backup chosen in the backup dialog (implemented by activities.ResultListener).
 */
public interface Flag {
    void onResultSelected(BackupJob result);
}