/*
 * Posted task that opens a colour picker seeded with the pager's current hp fill RGBA values; the
 * chosen colour is handed to an HpColorListener that holds this fragment and the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class HpFillColorDialogRunnable implements Runnable
{
	final CustomizeLinesFragment fragment;

	public HpFillColorDialogRunnable(CustomizeLinesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void run()
	{
		ScreenCustomizePager owner = (ScreenCustomizePager) fragment.requireActivity();
		// The pager is both the dialog's context and the source of the starting colour, and its
		// hideUi flag is passed through unchanged.
		ColorPickerDialog dlg = new ColorPickerDialog( owner,
				owner.hpFillR, owner.hpFillG, owner.hpFillB, owner.hpFillA,
				fragment.getColorLabel( R.string.screen_HPColor, true ),
				new HpColorListener(fragment, owner), owner.hideUi);
		// The dialog is skipped when the activity is finishing, since it could not be shown there.
		if( !owner.isFinishing())	dlg.show();
	}
}
