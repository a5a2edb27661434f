/*
 * Forwards the index chosen in a list straight to the activity's menu action handler.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class RouteSelectListener implements RangeListener {
  final FIFActivity activity;

  public RouteSelectListener(FIFActivity fifActivity) {
	  activity = fifActivity;
  }

	@Override
	public void onRangeChanged(int selectedIndex, int indexDeprecated) {
		FIFActivity.handleMenuAction(activity, selectedIndex);
	}
}
