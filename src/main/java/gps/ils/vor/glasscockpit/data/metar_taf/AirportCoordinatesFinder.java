package gps.ils.vor.glasscockpit.data.metar_taf;

import gps.ils.vor.glasscockpit.data.NavDatabase;

/**
 * Thin wrapper over NavDatabase; open the database before calling getLatLon and close it when
 * done.
 */
public class AirportCoordinatesFinder {

    private NavDatabase db = new NavDatabase();

    public boolean closeDatabase() {
        db.close();
        return true;
    }

    public float[] getLatLon(String icao) {
        return db.getAirportLatLon(icao);
    }

    public boolean openDatabase() {
        return db.openReadOnly();
    }
}
