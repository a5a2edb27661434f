/*
 * QnhSetListener implementation that declares no methods of its own and only stores the owner
 * dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class ProgressCallbackAdapter implements QnhSetListener {
	final PositionInfoDialog owner;

	public ProgressCallbackAdapter(PositionInfoDialog y) {
		owner = y;
	}
}
