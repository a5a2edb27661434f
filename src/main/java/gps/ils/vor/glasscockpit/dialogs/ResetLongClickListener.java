/*
 * On a long press, plays tap feedback, sets the route departure time to 0 and marks the route
 * edited. It then refreshes the dialog's time display and asks the dialog's listener to save and
 * refresh.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.RouteManager;

public final class ResetLongClickListener implements View.OnLongClickListener {
	final RouteEditDialog dialog;

	public ResetLongClickListener(RouteEditDialog listener) {
		dialog = listener;
	}

	@Override
	public final boolean onLongClick(View v) {
		AppUtils.playLongTapFeedback(dialog.getContext(), 100);
		RouteManager.setDepartureTime(0L);
		RouteManager.setWasEdited(true);
		dialog.updateDepartureTime();
		RouteEditDialog.getListener(dialog).onSaveAndRefresh();
		// Returning true consumes the long press, so no ordinary click follows.
		return true;
	}
}
