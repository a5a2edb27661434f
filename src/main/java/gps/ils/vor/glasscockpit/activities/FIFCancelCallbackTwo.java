/*
 * An action callback whose onAction deliberately does nothing. It is used where a dialog choice
 * needs no follow-up in the activity.
 */
package gps.ils.vor.glasscockpit.activities;

// -------------------------------------------------------------------------------------------------
public final class FIFCancelCallbackTwo implements gps.ils.vor.glasscockpit.dialogs.ActionCallback2
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public FIFCancelCallbackTwo (FIFActivity activity)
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
