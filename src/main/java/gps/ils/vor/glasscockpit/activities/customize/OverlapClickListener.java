/*
 * Lets the user pick the rainfall radar overlap from a list of three labels for overlap values 0
 * to 2. The current value activity.rainfallSet.overlap is used as a list position to preselect its
 * entry. The pick goes to RainfallOverlapListener and dismissal goes to RainfallDismissCallback.
 * The list is not shown once the pager is finishing.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSettings;

public final class OverlapClickListener implements View.OnClickListener {
	final WeatherCustomizeFragment owner;

	public OverlapClickListener(WeatherCustomizeFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		ScreenCustomizePager activity = (ScreenCustomizePager)owner.requireActivity();
		ContextMenuBuilder builder = new ContextMenuBuilder(activity);
		builder.setColumns(1, 1);
		builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
		builder.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
		// Position in this array equals the overlap value, and getItemAt below relies on that.
		String[] labels = new String[] {
				RainfallRadarSettings.getOverlapLabel(activity, 0),
				RainfallRadarSettings.getOverlapLabel(activity, 1),
				RainfallRadarSettings.getOverlapLabel(activity, 2)
		};
		builder.addItems(labels);

		// Unlike a lookup by id, getItemAt returns null for a value outside the list, so nothing
		// is preselected in that case.
		MenuItem item = builder.getItemAt(activity.rainfallSet.overlap);
		if (item != null) item.selected = true;

		ListDialog dialog = new ListDialog(activity, builder, -1, new RainfallOverlapListener(owner, activity),
				new RainfallDismissCallback(owner), activity.hideUi);
		dialog.setDisplayMode(ListDialog.SHOW_ALWAYS);
		if (!activity.isFinishing())
			dialog.show();
	}
}
