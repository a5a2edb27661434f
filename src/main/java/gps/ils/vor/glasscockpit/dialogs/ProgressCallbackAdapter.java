package gps.ils.vor.glasscockpit.dialogs;

/**
 * Progress listener with no overridden callbacks here.
 */
public final class ProgressCallbackAdapter implements ProgressListener {
	final PositionInfoDialog owner;

	public ProgressCallbackAdapter(PositionInfoDialog y) {
		owner = y;
	}
}
