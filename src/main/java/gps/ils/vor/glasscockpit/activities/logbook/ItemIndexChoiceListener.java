package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Passes the chosen item to the list's toolbar action handler.
 */

public final class ItemIndexChoiceListener implements RangeListener {
	final LogbookList list;

	public ItemIndexChoiceListener(LogbookList list) {
		this.list = list;
	}

	@Override
	public final void onRangeChanged(int newItemId, int itemsCount) {
		// The chosen item id is forwarded unchanged as the toolbar action id; itemsCount is
		// ignored.
		LogbookList.handleToolbarAction(list, newItemId);
	}
}
