/*
 * Copies the text a dialog reports to the system clipboard and then shows a long toast saying it
 * was copied; the ElevDownload activity supplies both the clipboard service and the toast context.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class ClipboardCopyListener implements ResultCallback {

    final ElevDownload elevDownload;

    public ClipboardCopyListener(ElevDownload elevDownload) {
        this.elevDownload = elevDownload;
    }

    @Override
    public void onResult(String value) {
        ClipboardManager clipboard = (ClipboardManager) elevDownload.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" is only the clip's description; the copied content is the reported
        // value itself.
        ClipData clip = ClipData.newPlainText("text", value);
        clipboard.setPrimaryClip(clip);
        // Tell the user the text was copied.
        InfoDialogManager.showToastResource(elevDownload, R.string.dialogs_TextCopied, Toast.LENGTH_LONG);
    }
}
