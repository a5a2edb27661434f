/*
 * Sets the bottom sheet's peek height so that the collapsed sheet fills the space below the top
 * view.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import gps.ils.vor.glasscockpit.R;

public final class RouteEditSheetHeightRunnable implements Runnable
{
	final RouteEdit routeEdit;
	final BottomSheetBehavior sheetBehavior;

	public RouteEditSheetHeightRunnable(RouteEdit routeEdit, BottomSheetBehavior sheetBehavior)
	{
		this.routeEdit = routeEdit;
		this.sheetBehavior = sheetBehavior;
	}

	@Override
	public final void run()
	{
		View coordinatorLayout = routeEdit.findViewById(R.id.coordinatorLayout);
		View topView = routeEdit.findViewById(R.id.topRoot);
		int totalH = coordinatorLayout.getHeight();
		int btnBottom = topView.getBottom();
		// Example: an 1800 px layout whose top view ends at 600 gives 1198; if the top view
		// reaches below the layout, half the layout height is used instead.
		int h = totalH - btnBottom - 2;
		if(h < 0)
			h = totalH / 2;
		sheetBehavior.setPeekHeight(h);
	}
}
