/*
 * Click handler that refreshes the DownloadNavDatabase check boxes and then its selected
 * countries; the clicked view itself is not read.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class NavDatabaseUpdateClickListener implements View.OnClickListener
{
	final DownloadNavDatabase activity;

	public NavDatabaseUpdateClickListener(final DownloadNavDatabase linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onClick(View v)
	{
		// Same order as AirspaceImportClickListener: check boxes before selected countries.
		activity.updateCheckBoxes();
		activity.updateSelectedCountries();
	}
}
