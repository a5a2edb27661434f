/*
 * An action listener whose onAction has an empty body. It is used where a dialog's close action
 * needs no further work in the activity.
 */
package gps.ils.vor.glasscockpit.activities;

// -------------------------------------------------------------------------------------------------
public final class FIFCloseCallback implements gps.ils.vor.glasscockpit.dialogs.ActionListener2
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public FIFCloseCallback(FIFActivity activity)
		{
		this.activity = activity;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onAction()
		{
		}
	}
