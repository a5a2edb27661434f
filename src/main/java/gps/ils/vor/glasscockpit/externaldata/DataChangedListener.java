package gps.ils.vor.glasscockpit.externaldata;

import android.location.Location;

/**
* A listener for the data being received. Used to pass data to the app from UDP thread.
*/
public interface DataChangedListener {
    /** The position fix of the external source is lost */
    void onFixLost();

    /** The pressure data timed out */
    void onStatusTick();

    /** A new air data value; altAlg tells which value (42 IAS, 80 ambient temperature) */
    void onAltitudeChanged(float alt, int altAlg);

    /** A new position from the external source */
    void onLocationChanged(Location loc);

    /** A new fix of the external source */
    void onNewFix();

    /** A new static pressure reading */
    void onSensorUpdate(float pressure, float altitude, float temperature, long baroTime);
}
