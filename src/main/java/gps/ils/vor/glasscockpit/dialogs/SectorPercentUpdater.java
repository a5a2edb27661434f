/*
 * Runnable that updates the circle progress dialog with the values given to its constructor: it
 * writes the percent with a "%" sign into totalPointsText and passes the sector flags to the
 * WindMeasureProgress view.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.views.WindMeasureProgress;

public final class SectorPercentUpdater implements Runnable
{
	public SectorPercentUpdater(CircleProgressDialog dlg, int percent, boolean[] sectorsArr)
	{
		outer_ = dlg;
		this.percent = percent;
		this.sectorsArr = sectorsArr;
	}

	final CircleProgressDialog outer_;
	final int percent;
	/**
	 * The constructor keeps this array reference rather than a copy.
	 */
	final boolean[] sectorsArr;

	public void run()
	{
        ((TextView)outer_.findViewById(R.id.totalPointsText)).setText(String.valueOf(percent) + "%");
        ((WindMeasureProgress)outer_.findViewById(R.id.progress)).setSectorsArr(sectorsArr);
	}
}
