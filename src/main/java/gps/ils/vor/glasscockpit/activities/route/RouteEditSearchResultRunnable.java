/*
 * Runs on the UI thread with the outcome of a RouteEditSearchThread and first dismisses that
 * thread's progress dialog. A single hit appends the found waypoint to the route. Several hits
 * open the navigation item list, searched with the typed text, so the user can pick one. An error
 * shows its message as a toast. Any other result code only dismisses the dialog.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Timer;

import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class RouteEditSearchResultRunnable implements Runnable
{
	final RouteEditSearchThread thread;
	final OperationResult finalResult;

	public RouteEditSearchResultRunnable(RouteEditSearchThread thread, OperationResult finalResult)
	{
		this.thread = thread;
		this.finalResult = finalResult;
	}

	@Override
	public final void run()
	{
		ProgressDlg.dismissSafely(thread.progressDlg, thread.routeEdit);
		switch(finalResult.getCode())
		{
			// exactly one waypoint found
			case OperationResult.ITEM_INSERTED:
				// The new row is flagged as highlighted, then RouteEditHighlightTimerTask is
				// scheduled for the same position 2000 ms later.
				int position = RouteEdit.appendWaypoint(thread.routeEdit, (Waypoint)finalResult.getData());
				((RouteEditItem)RouteEdit.getAdapter(thread.routeEdit).getItemList().get(position)).isHighlighted = true;
				RouteEdit.getAdapter(thread.routeEdit).notifyItemInserted(position);
				// The sheet behaviour can be null, and expanding is skipped then.
				if(RouteEdit.getSheetBehavior(thread.routeEdit) != null)
					RouteEdit.getSheetBehavior(thread.routeEdit).setState(BottomSheetBehavior.STATE_EXPANDED);
				RouteEdit.getRecyclerView(thread.routeEdit).scrollToPosition(position);
				new Timer().schedule(new RouteEditHighlightTimerTask(RouteEdit.getAdapter(thread.routeEdit), position), 2000L);
				thread.routeEdit.updateNameFields(true, false);
				thread.routeEdit.updateNavButtons();
				// The query is cleared only after a waypoint is added or the list is opened; on
				// ERROR the typed text is left in place.
				RouteEdit.getSearchView(thread.routeEdit).setQuery("");
				break;

			// several waypoints found, the user picks one from the list
			case OperationResult.OPEN_NAV_DATABASE_TEXT_FIND:
				NavSettings navItemListSettings = new NavSettings(thread.routeEdit);
				// The raw typed text is used here, not the consolidated form the database query
				// used.
				navItemListSettings.showSearch(thread.textToFind, false);
				thread.routeEdit.openNavItemList(navItemListSettings);
				RouteEdit.getSearchView(thread.routeEdit).setQuery("");
				break;

			case OperationResult.ERROR:
				InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.routeEdit, finalResult.getMessage());
				break;
		}
	}
}
