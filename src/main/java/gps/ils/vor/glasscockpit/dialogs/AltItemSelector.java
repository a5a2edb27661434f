/*
 * Reacts to a range change in the route-leg altitude dialog by storing the new index as its apply
 * mode and showing the matching item text on the applyAlt button.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;

public final class AltItemSelector implements RangeListener
{
	public AltItemSelector(RouteLegAltitudeDialog dlg, String[] items)
	{
		outer_ = dlg;
		this.items = items;
	}

	final RouteLegAltitudeDialog outer_;
	final String[] items;

	@Override
	public void onRangeChanged(int newVal, int mode)
	{
		RouteLegAltitudeDialog.setApplyMode(outer_, newVal);
        ((Button)outer_.findViewById(R.id.applyAlt)).setText(items[newVal]);
	}
}
