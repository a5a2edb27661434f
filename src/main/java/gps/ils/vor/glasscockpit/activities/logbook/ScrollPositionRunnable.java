package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.c1_2;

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
		// Looks for fully visible children, from the top down and from the bottom up.
		View topVisible = layoutManager.b1(0, layoutManager.v(), true, false);
		int topVisID = (topVisible == null) ? -1 : c1_2.N(topVisible);

		layoutManager = LogbookList.getLayoutManager(logbookList);
		View bottomVisible = layoutManager.b1(layoutManager.v() - 1, -1, true, false);
		int bottomVisID = (bottomVisible == null) ? -1 : c1_2.N(bottomVisible);

	    // Scrolls only when no fully visible row exists or the position lies outside the visible
	    // range, so a visible row does not jump.
	    if ((topVisID == -1) || (position < topVisID) || (position > bottomVisID))
	    	LogbookList.getLayoutManager(logbookList).p1(position, 0);
	}

}
