/*
 * Receives a pick from the export format list and starts an airspace export of the list in that
 * format.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.util.Log;

import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Exports airspaces in the format picked from the list.
 */
public final class AirspaceExportItemListener implements RangeListener
{
	final AirspaceList list;
	/**
	 * Fixed value passed as the item argument of every export started from here.
	 */
	final int itemToSend = -2;

	public AirspaceExportItemListener(AirspaceList list)
	{
		this.list = list;
	}

	@Override
	public void onRangeChanged(int rangeType, int value)
	{
		Log.i ("AAA", "id = " + rangeType + ", pos = " + value);
		// rangeType is the picked row and indexes EXPORT_AIRSPACE_AS, so it must lie within that
		// array; value is only logged.
		AirspaceList.exportWithFormat(list, itemToSend, FileOpenActivity.EXPORT_AIRSPACE_AS[rangeType]);
	}
}
