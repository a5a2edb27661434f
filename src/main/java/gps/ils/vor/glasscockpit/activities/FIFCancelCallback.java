/*
 * An action callback whose onAction deliberately does nothing. It suits a dialog choice that needs
 * no follow-up beyond what the dialog itself does.
 */
package gps.ils.vor.glasscockpit.activities;

// -------------------------------------------------------------------------------------------------
public final class FIFCancelCallback implements gps.ils.vor.glasscockpit.dialogs.ActionCallback2
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public FIFCancelCallback (FIFActivity activity)
		{
		this.activity = activity;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onAction()
		{
		// no action
		}
	}
