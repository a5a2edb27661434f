/*
 * Scrolls the logbook list so the given row sits at the top, unless that row is already fully
 * visible.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

// Scrolls the list to the position unless it is already completely visible.
public final class ScrollPositionRunnable implements Runnable
{
	// Source objects
	final LogbookList logbookList;
	final int position;

	public ScrollPositionRunnable(LogbookList list, int i)
	{
		logbookList = list;
		position = i;
	}

	@Override public final void run()
	{
		LinearLayoutManager layoutManager = LogbookList.getLayoutManager(logbookList);
		int topVisID = layoutManager.findFirstCompletelyVisibleItemPosition();

		layoutManager = LogbookList.getLayoutManager(logbookList);
		int bottomVisID = layoutManager.findLastCompletelyVisibleItemPosition();

	    // A first index of -1 means no row is fully visible, so it scrolls. Example: rows 4 to 9
	    // are fully visible. Position 12 is past 9, so it scrolls to the top, while position 6
	    // stays put.
	    if ((topVisID == -1) || (position < topVisID) || (position > bottomVisID))
	    	LogbookList.getLayoutManager(logbookList).scrollToPositionWithOffset(position, 0);
	}

}
