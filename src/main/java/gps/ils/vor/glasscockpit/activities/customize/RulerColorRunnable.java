/*
 * When run, opens a ColorPickerDialog seeded with the four components of the pager's
 * rulerOutlineColor and titled with the ruler color label. The picked color goes to
 * RulerOutlineColorCallback.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class RulerColorRunnable implements Runnable
{
	final CustomizeLinesFragment fragment;

	public RulerColorRunnable(CustomizeLinesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void run()
	{
		// Must run on the main thread, because it creates and shows a dialog.
		ScreenCustomizePager owner = (ScreenCustomizePager) fragment.requireActivity();
		ColorPickerDialog dlg = new ColorPickerDialog( owner,
				owner.rulerOutlineColor.r, owner.rulerOutlineColor.g,
				owner.rulerOutlineColor.b, owner.rulerOutlineColor.a,
				fragment.getColorLabel( R.string.screen_RulerColor, false ),
				new RulerOutlineColorCallback(fragment, owner), owner.hideUi);
		if( !owner.isFinishing())	dlg.show();
	}
}
