/*
 * Supplies an ActionCallback2 for a FlightLogExportDialog whose onAction has no effect, so it can
 * be passed where a callback is required but nothing should happen afterwards.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Action handler that does nothing
 *
 */

public final class EmptyActionHandler implements ActionCallback2
{
	final FlightLogExportDialog dialog;

	//======================================================================================
	// Constructor
	//======================================================================================

	/**
	 * Constructor
	 *
	 * @param aDialog  parent
	 */
	public EmptyActionHandler(FlightLogExportDialog aDialog)
	{
		dialog = aDialog;
	}

	//======================================================================================
	// Overrides
	//======================================================================================

	@Override
	public void onAction()
	{

	}


}
