/*
 * A dialog result callback that shows the restart information message and then restarts, through
 * FIFActivity.showErrorThenRestart.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;

// -------------------------------------------------------------------------------------------------
public final class RestartInfoCallback implements gps.ils.vor.glasscockpit.dialogs.ResultCallback
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public RestartInfoCallback(FIFActivity activity)
		{
		this.activity = activity;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onResult (String text)
		{
		// Whatever text comes back from the dialog, the same restart path runs.
		FIFActivity.showErrorThenRestart(activity, R.string.FIFActivity_RestartingInfo);
		}
	}
