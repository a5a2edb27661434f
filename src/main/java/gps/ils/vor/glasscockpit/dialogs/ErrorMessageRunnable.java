/*
 * Runnable built by a PromoCodeThread with a result code. When run, it closes the thread's
 * progress dialog and shows a long toast with the activation message for that code. It then calls
 * setupLinksAndCheck on the owning dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Toast;

public final class ErrorMessageRunnable implements Runnable {
    @Override
    public void run() {
        // Try hiding the progress dialog
        ProgressDlg.dismissSafely(outer.progressDlg, TrialDialog.getActivity(outer.outer_));

        InfoDialogManager.showToast(Toast.LENGTH_LONG,
        		TrialDialog.getOwnerContext(outer.outer_),
        		TrialDialog.getActivationMessage(TrialDialog.getOwnerContext(outer.outer_), code));
        outer.outer_.setupLinksAndCheck();
    }

    final PromoCodeThread outer;

    final int code;

    public ErrorMessageRunnable(PromoCodeThread o, int p) {
        outer = o;
        code = p;
    }
}
