/*
 * Handles the trial dialog's requests: exit shuts the app down, restart starts a purchase, and a
 * dialog request may open the new-features dialog. Every action goes through the activity held by
 * the TrialCheckTask.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.DialogMarker2;
import gps.ils.vor.glasscockpit.dialogs.NewFeaturesDialog;
import gps.ils.vor.glasscockpit.tools.LicenceManager;

public final class MainMenuActionListener implements DialogMarker2 {
    final TrialCheckTask task;

    public MainMenuActionListener(TrialCheckTask task) {
        this.task = task;
    }

    public final void onExitRequested() {
        task.fifActivity.shutdownApp();
    }

    public final void onRestartRequested() {
        task.fifActivity.startPurchase();
    }

    public final void onDialogRequested() {
        final FIFActivity activity = task.fifActivity;
        // When checkTrial returns true nothing is shown; otherwise the dialog opens with a
        // listener that closes the app on cancel.
        if (LicenceManager.checkTrial(activity))
            return;

        new NewFeaturesDialog(activity, activity,
                FIFActivity.hideUi, new CloseOnCancelListener(activity, true)).show();
    }
}
