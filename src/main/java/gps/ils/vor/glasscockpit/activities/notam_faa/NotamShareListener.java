/*
 * When the dialog returns, shares the bound NOTAM's ICAO text as plain text through the system
 * chooser. The localized NOTAM term is used as the subject, and the dialog's result string is not
 * used.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.content.Context;
import android.content.Intent;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/** Shares the NOTAM text through a chooser */
public final class NotamShareListener implements ResultCallback {
    final NotamFaaListActivity owner;
    final Notam notam;

    public NotamShareListener(NotamFaaListActivity owner, Notam notam) {
        this.owner = owner;
        this.notam = notam;
    }

    @Override
    public void onResult(String result) {
        Context ctx = owner;

        String title = ctx.getString(R.string.term_NOTAM);
        // Despite its name, subject becomes the message body (EXTRA_TEXT), while title is sent as
        // EXTRA_SUBJECT.
        String subject = notam.getIcaoText();

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, subject);

        try {
            // The chooser lets the user pick the receiving app. If starting it throws, the
            // exception only prints a stack trace and the screen keeps running.
            ctx.startActivity(Intent.createChooser(intent,
                    ctx.getString(R.string.ContextMenu_Send)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
