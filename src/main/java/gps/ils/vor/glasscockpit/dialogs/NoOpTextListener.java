/*
 * Result callback that ignores the delivered text; the stored task is never read here.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class NoOpTextListener implements ResultCallback {
    final BackupRestoreTask task;

    public NoOpTextListener(BackupRestoreTask task) {
        this.task = task;
    }

    @Override
    public void onResult(String text) {

    }
}
