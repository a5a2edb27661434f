package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

// Result callback that ignores the result.
final public class MessageCallbackAdapter implements ResultCallback {
    final GoogleDriveRestoreTask restoreTask;
    public MessageCallbackAdapter(GoogleDriveRestoreTask restoreTask) {
        this.restoreTask = restoreTask;
    }

    /**
     * The result string is dropped; the stored restore task is not used here.
     */
    @Override
    public final void onResult(String result) {
    }
}
