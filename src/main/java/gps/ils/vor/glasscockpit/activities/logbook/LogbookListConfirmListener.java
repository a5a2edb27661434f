package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Callback of a LogbookList dialog that does nothing.
 *
 */
public final class LogbookListConfirmListener implements ActionListener2 {

	/**
	 * Held only so the callback is tied to its list; onAction never uses it.
	 */
	final LogbookList list;

	public LogbookListConfirmListener(LogbookList list) {
		this.list = list;
	}

	/** No action */
	@Override
	public final void onAction() {

	}
}
