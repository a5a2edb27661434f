/*
 * On click, lists the three aircraft label texts from AircraftLabel.labelText in a single-column
 * menu. It preselects the label stored for the pager's current scaleOrder and shows a ListDialog
 * that reports the choice to RadarLabelListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.AircraftLabel;

public final class RadarLabelDialogListener implements View.OnClickListener
{
	final ObjectsCustomizeFragment fragment;

	public RadarLabelDialogListener(ObjectsCustomizeFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick( View v )
	{
		String[] labels = new String[3];
		ScreenCustomizePager owner = (ScreenCustomizePager) fragment.requireActivity();
		ContextMenuBuilder cmb = new ContextMenuBuilder(owner);
		cmb.setColumns(1,1);
		cmb.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
		// replaceAll takes a regex, but ':' matches only a literal colon, so every colon is
		// removed from the title.
		cmb.setRootTitle( fragment.getString(R.string.screen_RadarAircraftLabel).replaceAll(":", ""));
		labels[0] = AircraftLabel.labelText(owner, 0);
		labels[1] = AircraftLabel.labelText(owner, 1);
		labels[2] = AircraftLabel.labelText(owner, 2);
		cmb.addItems(labels);

		// Any failure here is swallowed and the list opens with no preselection, for example a
		// scaleOrder outside whatToShowRadar or a stored label id with no matching item.
		try {
			int current = owner.whatToShowRadar[owner.scaleOrder].label;
			cmb.findItemById(current).selected = true;
		} catch( Exception e ) {
			// No item
		}

		ListDialog dlg = new ListDialog(owner, cmb, -1,
			new RadarLabelListener(fragment, owner),
			new TwptDismissListener(fragment),
			owner.hideUi);
		dlg.setSelectionMode(ListDialog.SHOW_ALWAYS);
		if( !owner.isFinishing() ) dlg.show();
	}
}
