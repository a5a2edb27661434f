/*
 * Refreshes the position info dialog's navigation data on a separate thread. With an active route
 * it rebuilds the origin and destination labels from the route's items and updates the VHF
 * frequencies; without one it refreshes the nav info instead. Both paths end with postRowsRefresh.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class UpdateThread extends Thread {
    final PositionInfoDialog dialog;

    public UpdateThread(PositionInfoDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        if (dialog.isRouteActive()) {
            PositionInfoDialog.setOrig(dialog, PositionInfoDialog.buildNavLabel(PositionInfoDialog.getNavItemRouteOrig(dialog)));
            PositionInfoDialog.setDest(dialog, PositionInfoDialog.buildNavLabel(PositionInfoDialog.getNavItemRouteDest(dialog)));
            PositionInfoDialog.updateVhfFrequencies(dialog);
        } else {
            PositionInfoDialog.refreshNavInfo(dialog);
        }

        PositionInfoDialog.postRowsRefresh(dialog);
    }
}
