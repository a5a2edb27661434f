package gps.ils.vor.glasscockpit.activities;

import geo.NavItem;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * nearest fix selection listener - callback called when user selects one of fixes closest to cursor
 */
public final  class NearestFixSelectionListener implements RangeListener {

    /**
     * Owner activity
     */
    final FIFActivity owner;

    /**
     * Route edit or other mode
     */
    final boolean routeEdit;

    /**
     * 2-element array with latitude, longitude of cursor
     */
    final double[] latLon;

    /**
     * Nearest fix to cursor
     */
    final NavItem nearest;

    public NearestFixSelectionListener(FIFActivity owner, boolean routeEdit, double[] latLon, NavItem nearest) {
        this.owner = owner;
        this.routeEdit = routeEdit;
        this.latLon = latLon;
        this.nearest = nearest;
    }

    /**
     * User selected from dialog proposing nearest fixes
     * @param id Item ID
     * @param value Item value
     */
    @Override
    public final void onRangeChanged(int id, int value) {
        // The first parameter is used as the action id and the second is ignored. latLon must hold
        // at least two elements; both are narrowed from double to float for either path.
        if (routeEdit) {
            FIFActivity.handleRouteEdit(owner, id, (float) latLon[0], (float) latLon[1], nearest);
        } else {
            owner.onContextMenuAction(id, (float) latLon[0], (float) latLon[1], nearest);
        }
    }
}
