/*
 * Click handler bound to one fixed slot index; each click passes that index to
 * CustomizeValuesFragment.toggleSelectedSlot for the fragment given at construction.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class SlotClickListener implements View.OnClickListener {
	final CustomizeValuesFragment fragment;
	final int slot;

	public SlotClickListener(CustomizeValuesFragment customizeValuesFragment, int i) {
		this.fragment = customizeValuesFragment;
		this.slot = i;
	}

	@Override
	public final void onClick(View view) {
		CustomizeValuesFragment.toggleSelectedSlot(this.fragment, this.slot);
	}
}
