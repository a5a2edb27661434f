/*
 * On click, builds a single-column list of the METAR/TAF loop options and marks the pager's
 * current metarTafSwitcher entry as selected. It then shows the list in a ListDialog that sends
 * the choice to MetarTafChoiceListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;

public final class MetarTafSwitchListener implements View.OnClickListener
{
	final WeatherCustomizeFragment fragment;

	public MetarTafSwitchListener(WeatherCustomizeFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick( View v )
	{
		ScreenCustomizePager owner = (ScreenCustomizePager) fragment.requireActivity();
		ContextMenuBuilder cmb = new ContextMenuBuilder(owner);
		cmb.setColumns(1,1);
		cmb.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
		cmb.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
		cmb.addItems(NearbyObjects.METAR_TAF_LOOP_STRINGS);

		// The bounds check keeps getItemAt from failing on a stored index outside the option
		// array; in that case the list opens with nothing preselected.
		if(owner.metarTafSwitcher >= 0 && owner.metarTafSwitcher < NearbyObjects.METAR_TAF_LOOP_STRINGS.length) {
			cmb.getItemAt(owner.metarTafSwitcher).selected = true;
		}

		ListDialog dlg = new ListDialog(owner, cmb, -1,
			new MetarTafChoiceListener(fragment, owner),
			new DialogDismissNoOpListener(fragment),
			owner.hideUi);
		dlg.setSelectionMode(ListDialog.SHOW_ALWAYS);
		// No dialog is shown once the activity is finishing, because showing a dialog on a
		// finishing activity can fail with a window error.
		if( !owner.isFinishing() ) dlg.show();
	}
}
