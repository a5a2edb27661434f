/*
 * Runs one update pass on a separate thread: advances the owner dialog's next waypoint, refreshes
 * its nav info only when no route is active, then posts a row refresh.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class BackgroundThread extends Thread {

	final PositionInfoDialog owner;

	public BackgroundThread(PositionInfoDialog p_owner) {
		owner = p_owner;
	}

	@Override
	public final void run() {
		PositionInfoDialog.updateNextWaypoint(owner);
		if (!owner.isRouteActive())
			PositionInfoDialog.refreshNavInfo(owner);
		PositionInfoDialog.postRowsRefresh(owner);
	}
}
