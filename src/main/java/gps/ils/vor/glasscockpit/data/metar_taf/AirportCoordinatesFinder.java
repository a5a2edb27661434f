package gps.ils.vor.glasscockpit.data.metar_taf;

import gps.ils.vor.glasscockpit.data.FIFDatabase;

/**
 * Thin wrapper over FIFDatabase; open the database before calling getLatLon and close it when
 * done.
 */
public class AirportCoordinatesFinder {

    private FIFDatabase db = new FIFDatabase();

    public boolean closeDatabase() {
        return db.close();
    }

    public float[] getLatLon(String icao) {
        return db.getAirportLatLon(icao);
    }

    public boolean openDatabase() {
        return db.openForReadOnly();
    }
}
