/*
 * A long press plays tap feedback, then asks the route edit dialog's listener to open its menu;
 * returning true consumes the press.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class VibrateLongClickListener implements View.OnLongClickListener {
	final RouteEditDialog dialog;

	public VibrateLongClickListener(RouteEditDialog listener) {
		dialog = listener;
	}

	@Override
	public final boolean onLongClick(View v) {
		AppUtils.playLongTapFeedback(dialog.getContext(), 100);
		RouteEditDialog.getListener(dialog).onOpenMenu();
		return true;
	}
}
