package gps.ils.vor.glasscockpit.dialogs;

/**
 * Callbacks for a toggle state and for the dialog being closed.
 */
public interface AutoWindToggleCallback
{
	// 'true' toggle on, otherwise toggle off
	public void onToggled(boolean on);

	// There is no return value, just notification about the fact
	public void onDismissed();
}
