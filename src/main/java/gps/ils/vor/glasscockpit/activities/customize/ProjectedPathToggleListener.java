/*
 * Copies the checked state of the clicked check box into the pager's flag for using the projected
 * path in terrain display.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;

public final class ProjectedPathToggleListener implements View.OnClickListener {

    final TerrainFragment owner;

    public ProjectedPathToggleListener(TerrainFragment owner) { this.owner = owner; }

    @Override
    public final void onClick(View ignoredView) {
        final ScreenCustomizePager page = (ScreenCustomizePager) this.owner.requireActivity();
        // Despite its name, the view parameter is used here and must be a CheckBox.
        page.useProjectedPathForTerrain = ((CheckBox) ignoredView).isChecked();
    }
}
