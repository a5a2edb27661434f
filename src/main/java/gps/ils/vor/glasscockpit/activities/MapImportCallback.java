/*
 * Connects a preset choice dialog to a preferences import. Once the user picks which setting
 * groups to take, it imports them from the path given at construction.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;

// -------------------------------------------------------------------------------------------------
public final class MapImportCallback implements gps.ils.vor.glasscockpit.dialogs.OnPresetSelectedListener
	{
	final FIFActivity activity;
	final String path;

	// ---------------------------------------------------------------------------------------------
	public MapImportCallback (FIFActivity activity, String path)
		{
		this.activity = activity;
		this.path = path;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onPresetSelected (final CustomizeDisplayPrefs.SettingGroupFlags result)
		{
		// result holds the chosen setting group flags, and path stays the one fixed when this
		// callback was created.
		FIFActivity.importPrefs (activity, path, result);
		}
	}
