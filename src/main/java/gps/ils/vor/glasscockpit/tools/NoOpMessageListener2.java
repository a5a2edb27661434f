package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Ignores every result; the controller is kept but never read.
 */
public final class NoOpMessageListener2 implements ResultCallback {
    final BackupTask controller;
    
    public NoOpMessageListener2(final BackupTask backupTask) {
        controller = backupTask;
    }
    
    @Override
    public final void onResult(final String s) {
    }
}
