/*
 * Maps a seek bar to a percentage that starts at 60% and shows it in a text view. Only user moves
 * are handled: each one updates the label and passes the value as a fraction to the
 * PagerValueCallback along with the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarPercentListener implements SeekBar.OnSeekBarChangeListener
{
	final BaseCustomizeFragment owner;
	final View root;
	final int textId;
	final PagerValueCallback setter;

	public SeekBarPercentListener(BaseCustomizeFragment owner, View root, int textId, PagerValueCallback setter) {
		this.owner = owner;
		this.root = root;
		this.textId = textId;
		this.setter = setter;
	}

	@Override
	public final void onProgressChanged(SeekBar sb, int v, boolean isUser) {
		// Moves set from code are skipped, so filling the bar from stored settings neither
		// rewrites the label nor calls the setter.
		if (!isUser) return;
		v += 60;  // progress 0 stands for 60%
		TextView percent = root.findViewById(textId);
		percent.setText(v+"%");
		ScreenCustomizePager activity = (ScreenCustomizePager)owner.requireActivity();
		// Progress 25 becomes 85, is shown as "85%" and is passed on as 0.85.
		setter.onValueChanged(activity, v / 100.0f);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
}
