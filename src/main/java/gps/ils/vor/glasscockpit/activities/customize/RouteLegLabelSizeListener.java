/*
 * Seek bar listener for the route leg label size. On a user change it turns progress into a
 * percentage, shows it in routeLegLabelSizeValue and stores it on the pager as a scale factor.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class RouteLegLabelSizeListener implements SeekBar.OnSeekBarChangeListener
{
	final CustomizeLinesFragment fragment;

	public RouteLegLabelSizeListener(CustomizeLinesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Changes made in code through setProgress are ignored, so setting up the bar does not
		// overwrite the pager value.
		if( !fromUser )	return;
		// Progress 0 maps to 60%; for example, progress 40 gives 100% and a routeLegLabelSizeK of
		// 1.0.
		int pct = progress + 60;
		TextView txt = CustomizeLinesFragment.getRoot(fragment)
				.findViewById( R.id.routeLegLabelSizeValue );
		txt.setText( pct + "%" );
		ScreenCustomizePager owner = (ScreenCustomizePager) fragment.requireActivity();
		// Dividing by 100f keeps the fraction; integer division would give only 0 or 1.
		owner.routeLegLabelSizeK = pct / 100f;
	}

	@Override public final void onStartTrackingTouch( SeekBar seekBar ) { }
	@Override public final void onStopTrackingTouch( SeekBar seekBar ) { }
}
