/*
 * Groups plain status fields: rainfall radar enabled and rain flags with a timestamp, a METAR/TAF
 * updating flag, and a NOTAM/AUP display time.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.MapObjectsDisplayTime;

public class OpenGLLabelData {

    public class RainfallRadar {
        public boolean isEnabled = false;
        public boolean isRainfall = false;
        public long rainfallUsedTimestamp = 0;
    }

    public RainfallRadar rainfallRadar = new RainfallRadar();
    public boolean isMetarTafUpdating = false;
    public MapObjectsDisplayTime notamAupDisplayTime = null;
}
