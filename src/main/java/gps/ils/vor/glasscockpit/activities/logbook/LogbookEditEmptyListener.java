package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Callback of a LogbookEdit dialog that does nothing.
 */
public final class LogbookEditEmptyListener implements ActionCallback2 {

	/**
	 * Held only so the callback is tied to its dialog; onAction never uses it.
	 */
	final LogbookEdit edit;

	public LogbookEditEmptyListener(LogbookEdit edit) {
		this.edit = edit;
	}

	/** No action */
	@Override
	public final void onAction() {

	}
}
