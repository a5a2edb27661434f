/*
 * Copies the resolution string chosen on a range control into an EditText belonging to a
 * MapOverlayEditDialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.EditText;

public final class ResolutionSelectListener implements RangeListener {
    final MapOverlayEditDialog owner;
    final String[] resolutions;
    final EditText target;

    public ResolutionSelectListener(MapOverlayEditDialog owner, String[] resolutions, EditText target) {
        this.owner = owner;
        this.resolutions = resolutions;
        this.target = target;
    }

    @Override
    public final void onRangeChanged(int index, int value) {
        // Indexes outside the array, such as 3 for three entries or -1, leave the text unchanged.
        if(index >= 0 && index < this.resolutions.length) {
            this.target.setText(this.resolutions[index]);
        }

    }
}
