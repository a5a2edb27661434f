package gps.ils.vor.glasscockpit.data.airspace;

import android.database.Cursor;

import gps.ils.vor.glasscockpit.data.NavDatabase;

/**
 * Finds the FIR (airspace type FIR/FIS) that contains a position, from the airspaces in the
 * database. The FIR code starts with the country code (e.g. "LKAA").
 */
public class AirspaceFinder {
    private float latitude = -1000000;
    private float longitude = -1000000;

    public final void setPosition(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The FIR containing the position, or null when none is found or the database cannot be opened. */
    public final AirspaceItem findArea() {
        NavDatabase db = new NavDatabase();
        if (!db.openReadOnly())
            return null;
        AirspaceItem found = null;
        // The query only gives candidates. Only a FIR/FIS whose loaded outline contains the point
        // is taken.
        Cursor c = db.queryAirspaces(0.0f, latitude, longitude, "", (AirspaceSettings) null);
        if (c != null) {
            // The search stops at the first match, so when several FIRs contain the point, the
            // cursor order decides.
            while (found == null && c.moveToNext()) {
                AirspaceItem a = new AirspaceItem();
                // The && order loads coordinates only for FIR/FIS rows, and tests the point only
                // when they loaded.
                if (db.readAirspace(a, c, false, 0) && a.type == AirspaceItem.FIRFIS
                        && db.loadAirspaceCoords(a) && a.isPointInside(latitude, longitude))
                    found = a;
            }
            c.close();
        }
        db.close();
        return found;
    }
}
