package gps.ils.vor.glasscockpit.dialogs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MessageHandler extends Handler {
    final InfoDialog infoDialog;

    public MessageHandler(InfoDialog dialog, Looper looper) {
        super(looper);
        infoDialog = dialog;
    }

    /**
     * Only message 37 acts. It calls performAction(NO_ACTION) on the dialog's looper. The "message" string
     * is read but not used.
     */
    public final void handleMessage(Message message) {
        message.getData().getString("message");
        switch (message.what) {
            default:
                return;
            case 37:
                break;
        }
        infoDialog.performAction(InfoDialog.NO_ACTION);
    }
}
