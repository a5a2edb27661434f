package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Passes the chosen item pair to the list's context action handler.
 */

public final class ItemPairChoiceListener implements RangeListener {
	final LogbookList list;

	public ItemPairChoiceListener(LogbookList list) {
		this.list = list;
	}

	@Override
	public final void onRangeChanged(int firstItemId, int itemsCount) {
		// Both the first item id and the count are passed on to the context action handler.
		LogbookList.handleContextAction(list, firstItemId, itemsCount);
	}
}
