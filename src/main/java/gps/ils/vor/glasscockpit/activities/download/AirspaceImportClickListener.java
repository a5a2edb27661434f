/*
 * Click handler on the import screen that re-reads the check boxes and then recomputes the
 * selected countries in DownloadNavDatabase; the clicked view is not used.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class AirspaceImportClickListener implements View.OnClickListener
{
	final DownloadNavDatabase activity;

	public AirspaceImportClickListener(final DownloadNavDatabase linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onClick(View v)
	{
		// Check boxes are refreshed first so the selected countries are read from their new state.
		activity.updateCheckBoxes();
		activity.updateSelectedCountries();
	}
}
