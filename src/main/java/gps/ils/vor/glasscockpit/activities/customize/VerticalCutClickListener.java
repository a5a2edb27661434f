/*
 * Copies the state of the vertical cut switch into the pager's displayVerticalCut each time the
 * switch is clicked.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class VerticalCutClickListener implements View.OnClickListener {
	final TerrainFragment owner;

	public VerticalCutClickListener(TerrainFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		ScreenCustomizePager activity = (ScreenCustomizePager)owner.requireActivity();
		SwitchCompat sw = (SwitchCompat)v;
		activity.displayVerticalCut = sw.isChecked();
	}
}
