package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class NavDatabaseClickListener2 implements View.OnClickListener
{
	final DownloadNavDatabase activity;

	public NavDatabaseClickListener2(final DownloadNavDatabase linkedActivity)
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
