/*
 * A delayed retry of a map reload. Unless the activity is finishing, it reloads the renderer's geo
 * map and then requests a redraw. If the reload fails, the error is logged and no further retry is
 * scheduled from here.
 */
package gps.ils.vor.glasscockpit.activities;

import android.util.Log;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

// -------------------------------------------------------------------------------------------------
public final class MapReloadRetryRunnable implements Runnable
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public MapReloadRetryRunnable(FIFActivity activity)
		{
		this.activity = activity;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void run()
		{
		// Retry the map reload, if we're not shutting down
		if (!activity.isFinishing())
			try
				{
				FIFActivity.getRenderer (activity).geoMap.reload ();
				// The redraw is requested only after a successful reload, because an exception
				// skips this line.
				GlScreenRenderer.requestRenderIfDirty();
				}
			catch (Exception e)
				{
				// Logged under the tag "AAA", with the exception attached.
				Log.e ("AAA", "scheduleMapReloadRetry failed", e);
				}
		}
	}
