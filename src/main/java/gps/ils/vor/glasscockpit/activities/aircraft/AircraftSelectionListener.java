/*
 * Reacts to taps on aircraft in the list. A long click opens a context menu for the item's
 * position. A short click returns the aircraft's id to the caller and closes the list.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.app.Activity;
import android.content.Intent;

import aircraft.Aircraft;

public final class AircraftSelectionListener implements EnvelopeItemListener {

    final AircraftList outer;

    public AircraftSelectionListener(AircraftList outerInstance) {
        this.outer = outerInstance;
    }

    public void onAircraftChosen(Aircraft aircraft, int position, boolean isLongClick) {
        if (isLongClick)
            outer.showContextMenu(position);
        else
            if (AircraftList.isSelectItemPossible(outer)) {
                // Return the chosen aircraft to the caller
                Intent intent = new Intent();
                // The caller reads the chosen aircraft back from the result intent under the
                // "AircraftID" key.
                intent.putExtra("AircraftID", aircraft.id);
                outer.setResult(Activity.RESULT_OK, intent);
                outer.finish();
            }
    }
}
