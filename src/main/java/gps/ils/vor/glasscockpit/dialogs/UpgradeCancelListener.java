/*
 * Cancel listener for GroupColorsUpgradeDialog that turns a cancel into onUpgradeSkipped on the
 * dialog's listener. The listener is fetched at cancel time, and a listener of another type makes
 * the cast throw ClassCastException.
 */
package gps.ils.vor.glasscockpit.dialogs;

/** Cancelling the dialog reports the upgrade as skipped. */
public final class UpgradeCancelListener implements android.content.DialogInterface.OnCancelListener {
    final GroupColorsUpgradeDialog owner;
    public UpgradeCancelListener(GroupColorsUpgradeDialog owner) { this.owner = owner; }
    /**
     * Treats cancel as a skip; assumes the owner's listener is a GroupColorsUpgradeDialogListener.
     */
    @Override public void onCancel(android.content.DialogInterface dialog) {
        ((gps.ils.vor.glasscockpit.activities.GroupColorsUpgradeDialogListener) GroupColorsUpgradeDialog.getListener(owner)).onUpgradeSkipped();
    }
}
