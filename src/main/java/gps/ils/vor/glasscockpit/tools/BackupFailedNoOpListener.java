/*
 * A ResultCallback whose onResult does nothing; the BackupTask passed to the constructor is stored
 * in a package-visible field.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Ignores every result; the controller is kept but never read.
 */
public final class BackupFailedNoOpListener implements ResultCallback {
    final BackupTask controller;
    
    public BackupFailedNoOpListener(final BackupTask backupTask) {
        controller = backupTask;
    }
    
    @Override
    public final void onResult(final String s) {
    }
}
