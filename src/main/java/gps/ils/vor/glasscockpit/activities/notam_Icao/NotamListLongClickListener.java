/*
 * A long press clears the list's filter: no codes, no text and the time window off with both
 * bounds at 0. It then updates the filter button and reloads the list. It returns true so the
 * press is consumed and no ordinary click follows.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.view.View;

import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class NotamListLongClickListener implements View.OnLongClickListener
{
	final NotamList owner;
	public NotamListLongClickListener(final NotamList owner) {
		this.owner=owner;
	}

	@Override
	public boolean onLongClick(View v)
	{
		AppUtils.playLongTapFeedback(owner,100);
		NotamFilter query=NotamList.getNotamQuery(owner);
		query.allArr.clear();
		query.airportArr.clear();
		query.airspaceArr.clear();
		query.text="";
		query.useTimeFilter=false;
		query.timeFrom=0;
		query.timeTo=0;
		// The button is refreshed before the reload starts, so it shows the cleared filter while
		// loading runs.
		owner.updateFilterButton();
		NotamListLoadTask task=new NotamListLoadTask(owner);
		task.execute();
		return true;
	}
}
