/*
 * Handles a long press on one map palette slot. It plays long-tap feedback, opens a
 * ColorPickerDialog seeded with the pager's mapPalette entry for that slot, and sends the picked
 * color to a MapPaletteColorListener for the same slot.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class PaletteColorLongClickListener implements View.OnLongClickListener
{
	final CustomizeValuesFragment fragment;
	final int slot;

	public PaletteColorLongClickListener(CustomizeValuesFragment fragment, int slot)
	{
		this.fragment = fragment;
		this.slot = slot;
	}

	@Override
	public final boolean onLongClick( View v )
	{
		ScreenCustomizePager owner = (ScreenCustomizePager) fragment.requireActivity();
		AppUtils.playLongTapFeedback(owner, 100);
		BaseCustomizeFragment f = fragment;
		int s = slot;
		ScreenCustomizePager o = (ScreenCustomizePager)
				f.requireActivity();
		// slot must be a valid index into mapPalette, or this throws
		// ArrayIndexOutOfBoundsException; a null entry would throw when its components are read.
		ColorRgba c = o.mapPalette[s];
		ColorPickerDialog dlg = new ColorPickerDialog(o,
				c.r, c.g, c.b, c.a,
				f.getString(R.string.screen_paletteColorTitle),
				new MapPaletteColorListener(fragment, o, slot),
				o.hideUi);
		if( !o.isFinishing()) dlg.show();
		// Returning true consumes the long press, so no normal click is delivered afterwards.
		return true;
	}
}
