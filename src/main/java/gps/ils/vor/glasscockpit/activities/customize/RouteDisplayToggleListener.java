/*
 * Writes the state of the clicked check box into the pager's route display flag for the lines
 * fragment.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;

public final class RouteDisplayToggleListener implements View.OnClickListener {

    final CustomizeLinesFragment owner;

    public RouteDisplayToggleListener(final CustomizeLinesFragment owner) { this.owner = owner; }

    @Override
    public final void onClick(View v) {
        final ScreenCustomizePager page = (ScreenCustomizePager) this.owner.requireActivity();
        final CheckBox box = (CheckBox) v;
        // The state is read after the click has toggled it, so the flag matches what the box now
        // shows.
        page.crsDisplayRoute = box.isChecked();
    }
}
