/*
 * Supplies an ActionCallback2 for an EditNavItemDialog whose onAction has no effect, so it can be
 * passed where a callback is required but nothing should happen afterwards.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Action handler that does nothing
 *
 */

public final class EmptyActionListener implements ActionCallback2
{
	final EditNavItemDialog dialog;

	//======================================================================================
	// Constructor
	//======================================================================================

	/**
	 * Constructor
	 *
	 * @param aDialog  parent
	 */
	public EmptyActionListener(EditNavItemDialog aDialog)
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
