/*
 * Back-button handler for the main activity. When the renderer reports the map as centered it
 * recenters on the aircraft; otherwise it opens the finish dialog.
 */
package gps.ils.vor.glasscockpit.activities;

// -------------------------------------------------------------------------------------------------
public final class FIFBackPressCallback extends androidx.activity.OnBackPressedCallback
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public FIFBackPressCallback(FIFActivity activity)
		{
		// Created enabled, so back presses reach this handler as soon as it is registered.
		super (true);
		this.activity = activity;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void handleOnBackPressed()
		{
		try
			{
			if (FIFActivity.getRenderer (activity).isMapCentered ())
				FIFActivity.getRenderer (activity).centerOnAircraft();
			else
				activity.showFinishDlg ();
			}
		catch (Exception e)
			{
			// Any failure while querying the renderer falls back to the finish dialog, so the back
			// key still offers a way out.
			e.printStackTrace();
			activity.showFinishDlg();
			}
		}
	}
