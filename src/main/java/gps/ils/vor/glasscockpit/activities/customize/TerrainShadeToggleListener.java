/*
 * Mirrors the clicked terrain-shade check box into the pager's terrainShade flag.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;

public final class TerrainShadeToggleListener implements View.OnClickListener {

    final TerrainFragment owner;

    public TerrainShadeToggleListener(TerrainFragment owner) { this.owner = owner; }

    @Override
    public final void onClick(View ignoredView) {
        final ScreenCustomizePager page = (ScreenCustomizePager) this.owner.requireActivity();
        // The clicked view must be a CheckBox; any other view throws ClassCastException.
        final CheckBox box = (CheckBox) ignoredView;
        page.terrainShade = box.isChecked();
    }
}
