/*
 * Applies a crew position chosen from a list to a pilot and makes that pilot active in slot 1 or
 * 2. The label is converted with Pilot.positionFromLabel. The pilot's name, surname and position
 * are then written to the default shared preferences under slot-specific keys. Finally PilotList
 * refreshes both slot views, the colors and the adapter's active pilots.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.content.SharedPreferences;

import aircraft.Pilot;
import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class PilotPositionSelectListener implements RangeListener {
    final PilotList pilotList;
    final Pilot pilot;
    final String[] positions;
    final int order;
    public PilotPositionSelectListener(PilotList list, Pilot pilot, String[] positions, int order) {
        this.pilotList = list;
        this.pilot = pilot;
        this.positions = positions;
        this.order = order;
    }
    @Override
    public final void onRangeChanged(int index, int extra){
        String posStr = positions[index];
        pilot.position = Pilot.positionFromLabel(posStr);
        Pilot p = pilot;
        String name, surname;
        PilotList activity = pilotList;
        int activePilot = order;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor ed = sp.edit();
        // An order of 1 writes the keys ending in 1; any other value writes the keys ending in 2.
        if (activePilot == 1) {
            name = "ActivePilotName1";
            surname = "ActivePilotSurname1";
            ed.putString(name, p.name);
            ed.putString(surname, p.surname);
            ed.putInt("ActivePilotFunctin1", p.position);
        } else {
            name = "ActivePilotName2";
            surname = "ActivePilotSurname2";
            ed.putString(name, p.name);
            ed.putString(surname, p.surname);
            ed.putInt("ActivePilotFunctin2", p.position);
        }
        // commit writes synchronously, before the refresh calls below run.
        ed.commit();
        // Choosing a pilot for slot 1 also clears slot 2.
        if (order == 1) Pilot.clearActivePilot(pilotList, 2);
        pilotList.updateActivePilotViews(1);
        pilotList.updateActivePilotViews(2);
        pilotList.updateActiveColors();
        PilotList.getAdapter(pilotList).setActivePilots(PilotList.getActivePilot1(pilotList), PilotList.getActivePilot2(pilotList));
    }
}
