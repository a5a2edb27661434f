/*
 * Shows a single-column pick list of the three group designs (original, rounded, sharp) when the
 * design button is clicked. It marks the entry whose menu id equals activity.groupDesign. The
 * choice goes to GroupDesignListener and dismissal goes to EmptyDialogListener. The list is not
 * shown once the pager is finishing.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;

public final class GroupDesignClickListener implements View.OnClickListener {
	final CustomizeValuesFragment owner;

	public GroupDesignClickListener(CustomizeValuesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		ScreenCustomizePager activity = (ScreenCustomizePager)owner.requireActivity();
		ContextMenuBuilder builder = new ContextMenuBuilder(activity);
		builder.setColumns(1, 1);
		builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
		builder.setRootTitle(owner.getString(R.string.screen_groupDesign));
		// The labels are added in this fixed order, so the menu ids that addItems assigns must
		// line up with the values stored in groupDesign.
		String[] values = new String[] {
				owner.getString(R.string.screen_designOriginal),
				owner.getString(R.string.screen_designRounded),
				owner.getString(R.string.screen_designSharp)
		};
		builder.addItems(values);

		// If no item has the current groupDesign as its id, the lookup exception is swallowed and
		// no entry is preselected.
		try {
			MenuItem item = builder.findItemById(activity.groupDesign);
			item.selected = true;
		} catch (Exception ignored) { }

		ListDialog dialog = new ListDialog(activity, builder, -1, new GroupDesignListener(owner, activity),
				new EmptyDialogListener(owner), activity.hideUi);
		dialog.setDisplayMode(ListDialog.SHOW_ALWAYS);
		if (!activity.isFinishing())
			dialog.show();
	}
}
