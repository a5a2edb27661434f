/*
 * Builds a colour picker for the HP outline from the four channels the host pager holds, with an
 * HpOutlineColorListener to take the result.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

/**
 * Opens the color picker for the glide path (HP) outline color.
 */
public final class HpColorDialogRunnable implements Runnable
{
	final CustomizeLinesFragment fragment;

	public HpColorDialogRunnable(CustomizeLinesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void run()
	{
		// requireActivity throws when the fragment is detached; the cast requires a
		// ScreenCustomizePager host.
		ScreenCustomizePager owner = (ScreenCustomizePager) fragment.requireActivity();
		ColorPickerDialog dlg = new ColorPickerDialog( owner,
				owner.hpOutlineR, owner.hpOutlineG, owner.hpOutlineB, owner.hpOutlineA,
				fragment.getColorLabel( R.string.screen_HPColor, false ),
				new HpOutlineColorListener(fragment, owner), owner.hideUi);
		// Shown only while the pager is not finishing.
		if( !owner.isFinishing())	dlg.show();
	}
}
