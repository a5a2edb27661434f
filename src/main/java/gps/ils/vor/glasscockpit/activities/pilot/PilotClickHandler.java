/*
 * Routes taps on pilot rows. A long tap opens the item menu. A normal tap, when
 * isSelectItemPossible allows it, returns the pilot's name and surname to the calling activity and
 * closes the list.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import aircraft.Pilot;

public final class PilotClickHandler implements PilotClickCallback {
    final PilotList pilotList;
    public PilotClickHandler(PilotList list) { this.pilotList = list; }

    public final void onPilotClicked(Pilot pilot, int position, boolean longClick){
        Log.d("AAA", "onPilotClicked, " + position);
        if (longClick) pilotList.showItemMenu(position);
        else if (PilotList.isSelectItemPossible(pilotList)) {
            // pilotList is itself the Activity, so setResult and finish end this screen and
            // deliver RESULT_OK with both extras to whoever started it.
            Activity activity = pilotList;
            Intent result = new Intent();
            result.putExtra("PilotName", pilot.name);
            result.putExtra("PilotSurname", pilot.surname);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}
