/*
 * Builds the topo map import summary from the imported text, the total time, and a hint naming the
 * map source menu entry, then hands it to the activity's showImportSuccess.
 */
package gps.ils.vor.glasscockpit.activities.download;

import geo.NavItem;

import gps.ils.vor.glasscockpit.R;

/** Shows the import summary with the total time*/
public final class TopoMapSummaryRunnable implements Runnable
{
	final DownloadTopoMap activity;
	final String finalImported;
	final int hour;
	final int minute;

	public TopoMapSummaryRunnable(final DownloadTopoMap linkedActivity, final String importedText, final int elapsedHour, final int elapsedMinute)
	{
		activity = linkedActivity;
		finalImported = importedText;
		hour = elapsedHour;
		minute = elapsedMinute;
	}

	@Override
	public final void run()
	{
		int min = minute;
		// A total of zero is shown as one minute; for example, hour 0 and minute 0 become
		// formatTime(0, 1).
		if ((min == 0) && (hour == 0))
			min = 1;
		activity.showImportSuccess(activity.getString(R.string.FIFActivity_ImportedColon) + "\n" + finalImported + "\n\n" + activity.getString(R.string.FIFActivity_TotalTime) + " " + NavItem.formatTime(hour, min) + "\n\n" + activity.getString(R.string.FIFActivity_SelMapInfo, activity.getString(R.string.mainmenu_n_mapSource)));
	}
}
