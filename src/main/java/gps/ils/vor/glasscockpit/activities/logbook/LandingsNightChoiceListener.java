/*
 * Stores the night landings count picked from a list in the edited item, then refreshes the
 * landings buttons.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Stores the night landings count chosen from the list.
 */

public final class LandingsNightChoiceListener implements RangeListener {
	final LogbookEdit edit;
	final         String[]     landings;

	public LandingsNightChoiceListener(LogbookEdit edit, String[] landings) {
		this.edit = edit;
		this.landings = landings;
	}

	@Override
	public final void onRangeChanged(int newItemId, int itemsCount) {
		// newItemId indexes the shown strings, which are parsed as integers; with {"0","1","2"}
		// and index 2, the count becomes 2.
		LogbookEdit.getLogBookItem(edit).landingsNight = Integer.valueOf(landings[newItemId]);
		edit.updateLandingsButtons();
	}
}
