/*
 * Carries one message to the exporter's progress dialog, applied through
 * NavItemExporter.getProgressDlg when the runnable runs.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

/**
 * Posted to the UI thread so the exporter's background work can update the progress text safely.
 */
public final class ExportProgressRunnable implements Runnable {

	final  NavItemExporter exporter;
	final  String      message;
	
	public ExportProgressRunnable(NavItemExporter exporter, String message) {
		this.exporter = exporter;
		this.message = message;
	}
	
	@Override
	public final void run() {
		NavItemExporter.getProgressDlg(exporter).setMessage(message);
	}
}
