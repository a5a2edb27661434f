/*
 * A posted task that closes a bubble dialog if the activity is not finishing and the bubble is
 * still showing.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Dialog;

// -------------------------------------------------------------------------------------------------
public final class DismissBubbleRunnable implements Runnable
	{
	final FIFActivity activity;
	final Dialog bubble;

	// ---------------------------------------------------------------------------------------------
	public DismissBubbleRunnable (FIFActivity activity, Dialog bubble)
		{
		this.activity = activity;
		this.bubble = bubble;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void run()
		{
		// Skips the dismissal entirely while the activity is shutting down.
		if (!activity.isFinishing())
			try
				{
				// The isShowing check avoids dismissing a bubble that is already closed, and any
				// exception is swallowed.
				if (bubble.isShowing())
					bubble.dismiss();
				}
			catch (Exception ignored){}
		}
	}
