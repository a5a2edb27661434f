/*
 * An action callback whose onAction has an empty body. It is used where a dialog requires a
 * callback but the activity has nothing to do.
 */
package gps.ils.vor.glasscockpit.activities;

// -------------------------------------------------------------------------------------------------
public final class FIFEmptyCallback implements gps.ils.vor.glasscockpit.dialogs.ActionCallback2
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public FIFEmptyCallback(FIFActivity activity)
		{
		this.activity = activity;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onAction()
		{
		}
	}
