/*
 * Handles the track label button in two ways. If CustomizeValuesFragment.applySelectedColor
 * handles the click for slot 2, nothing else happens. Otherwise it opens a list with a bold "Hide"
 * entry with id 1001, followed by every type in CockpitDisplayRenderer.typeCompassOrder, and
 * preselects the entry equal to activity.trkLabel. The pick goes to TrackLabelListener together
 * with the button, so the button can be relabelled.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;

public final class TrkLabelClickListener implements View.OnClickListener {
	final CustomizeValuesFragment owner;

	public TrkLabelClickListener(CustomizeValuesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		Button btn = (Button)v;
		// A true result means the click was used to apply a colour, so the value list is not
		// opened.
		if (CustomizeValuesFragment.applySelectedColor(owner, btn, 2))
			return;
		ScreenCustomizePager activity = (ScreenCustomizePager)owner.requireActivity();
		ContextMenuBuilder builder = new ContextMenuBuilder(activity);
		builder.setColumns(1, 1);
		builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
		builder.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
		builder.enableHtmlTags();

		// HTML tags are turned on just above so the bold markup here renders; 1001 is the id that
		// stands for a hidden label.
		MenuItem item = builder.addItem("<b>" + owner.getString(R.string.dialogs_Hide) + "</b>", 1001, -1, -1, "");
		if (activity.trkLabel == 1001)
			item.selected= true;

		// Item ids are the type values themselves, so the listener receives the type value
		// directly.
		for (int i=0; i<CockpitDisplayRenderer.typeCompassOrder.length; ++i) {
			String name = CustomizeValuesFragment.getTypeLabel(CockpitDisplayRenderer.typeCompassOrder[i]);
			int value = CockpitDisplayRenderer.typeCompassOrder[i];
			item = builder.addItem(name, value, -1, -1, "");
			if (value == activity.trkLabel)
				item.selected= true;
		}

		ListDialog dialog = new ListDialog(activity, builder,
				-1, new TrackLabelListener(owner, activity, btn), new ButtonDismissListener(owner), activity.hideUi);
		dialog.setDisplayMode(ListDialog.SHOW_ALWAYS);
		if (!activity.isFinishing())
			dialog.show();
	}
}
