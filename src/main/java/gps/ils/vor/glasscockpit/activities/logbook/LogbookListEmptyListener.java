package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Callback of a LogbookList dialog that does nothing.
 *
 */
public final class LogbookListEmptyListener implements ActionCallback2 {

	/**
	 * Held only so the callback is tied to its list; onAction never uses it.
	 */
	final LogbookList list;

	public LogbookListEmptyListener(LogbookList list) {
		this.list = list;
	}

	/** No action */
	@Override
	public final void onAction() {

	}
}
