/*
 * Connects the title bar to the logbook list: the back button finishes the activity, and the right
 * button opens the list's options menu.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Implement TitleBarActions by the logbook.
 */
public final class LogbookNavListener implements TitleBarActions {
	final LogbookList list;

	public LogbookNavListener(LogbookList list) {
		this.list = list;
	}

	@Override
	public final void onBackClick() {
		this.list.finish();
	}

	@Override
	public final void onRightClick() {
		LogbookList.showOptionsMenu(list);
	}
}
