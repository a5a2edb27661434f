/*
 * Takes RGBA values from a color dialog, writes them into the pager's nav2_BrgFillColor, then
 * refreshes the brg2ColorFill label on the lines fragment so the preview matches.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

public final class Brg2ColorCallback implements ValuesListener
{
	final CustomizeLinesFragment fragment;
	final ScreenCustomizePager pager;

	public Brg2ColorCallback(CustomizeLinesFragment fragment, ScreenCustomizePager owner)
	{
		this.fragment = fragment;
		this.pager = owner;
	}

	@Override
	public final void onValuesChanged( float r, float g, float b, float a )
	{
		// The fields are changed in place, so any other holder of this color object sees the new
		// values too.
		pager.nav2_BrgFillColor.r = r;
		pager.nav2_BrgFillColor.g = g;
		pager.nav2_BrgFillColor.b = b;
		pager.nav2_BrgFillColor.a = a;
		fragment.setColorLabel( r, g, b, a, R.id.brg2ColorFill );
	}
}
