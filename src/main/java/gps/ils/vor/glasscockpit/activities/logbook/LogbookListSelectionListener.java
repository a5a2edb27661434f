package gps.ils.vor.glasscockpit.activities.logbook;

/**
 * LogbookMarker bound to the logbook list.
 */
public final class LogbookListSelectionListener implements LogbookMarker {
	/**
	 * Holds the list this marker belongs to.
	 */
	final LogbookList list;

	public LogbookListSelectionListener(LogbookList list) {
		this.list = list;
	}
}
