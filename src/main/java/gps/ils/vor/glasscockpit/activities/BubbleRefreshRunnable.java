/*
 * A posted task that asks the GL renderer to redraw if anything is marked dirty. The stored
 * activity plays no part in the request.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

// -------------------------------------------------------------------------------------------------
public final class BubbleRefreshRunnable implements Runnable
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public BubbleRefreshRunnable(FIFActivity activity)
		{
		this.activity = activity;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void run()
		{
		// This is a static call, so it does not depend on which activity posted the task.
		GlScreenRenderer.requestRenderIfDirty();
		}
	}
