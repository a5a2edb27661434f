/*
 * Runs airspace thumbnail generation on its own thread. If AirspaceThumbRenderer reports that it
 * generated thumbnails, the preferences are marked not dirty with version 1. The renderer's
 * generating state is reset in the finally block, so it is cleared even when generation throws.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

public final class AirspaceThumbsUpdater extends Thread
{
	final Context context;
	final AirspaceStyles helper;
	final SharedPreferences prefs;

	public AirspaceThumbsUpdater(Context context, AirspaceStyles helper, SharedPreferences prefs)
	{
		super();
		this.context = context;
		this.helper = helper;
		this.prefs = prefs;
	}

	@Override
	public final void run()
	{
		try
		{
			boolean didGenerate = AirspaceThumbRenderer.generateThumbnails(context, helper);
			if(didGenerate)
				prefs
					.edit()
					.putBoolean("airspaceThumbsDirty", false)
					.putInt("airspaceThumbsVersion", 1)
					.apply();
		}
		catch(Exception e)
		{
			// Any exception is only printed, so a failed run leaves the dirty flag and version
			// unchanged.
			e.printStackTrace();
		}
		finally
		{
			AirspaceThumbRenderer.resetGenerating();
		}
	}
}
