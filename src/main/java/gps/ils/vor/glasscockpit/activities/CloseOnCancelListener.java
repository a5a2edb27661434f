/*
 * Callback for the new-features dialog: a purchase request starts the purchase flow, and a cancel
 * shuts the app down only when built with closeAppOnCancel.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.NewFeaturesDialogListener;

public final class CloseOnCancelListener implements NewFeaturesDialogListener {
    final FIFActivity activity;
    final boolean closeAppOnCancel;

    public CloseOnCancelListener(FIFActivity activity, boolean closeAppOnCancel) {
        this.activity = activity;
        this.closeAppOnCancel = closeAppOnCancel;
    }

    @Override public final void onCancel() {
        // With the flag false, cancelling just leaves the dialog's own closing behaviour.
        if (closeAppOnCancel) {
            activity.shutdownApp();
        }
    }

    @Override public final void onPurchase() {
        activity.startPurchase();
    }
}
