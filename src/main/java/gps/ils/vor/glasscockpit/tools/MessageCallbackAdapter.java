package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

// Result callback that ignores the result.
final public class MessageCallbackAdapter implements ResultCallback {
    final GoogleDriveRestoreTask navSettings;
    public MessageCallbackAdapter(GoogleDriveRestoreTask iconSettings) {
        int i = 7 & 3;
        this.navSettings = iconSettings;
    }

    /**
     * The result string is dropped; the stored settings are not used here.
     */
    @Override
    public final void onResult(String result) {
    }
}
