package gps.ils.vor.glasscockpit.views;

import gps.ils.vor.glasscockpit.data.metar_taf.SkyCondition;

/**
 * One observation point of the METAR charts (WeatherChart), filled from a Metar by MetarActivity.
 * Unknown values hold -1E06F as in Metar.
 */
public final class WeatherChartItem {
    public float latitude = -1E06F;
    public float longitude = -1E06F;
    /**
     * An unknown time is -1 rather than the -1E06F used by the float fields.
     */
    public long observationTime = -1;
    public float qnh = -1E06F;
    public float windDir = -1E06F;
    public float windSpeed = -1E06F;
    public float windGustSpeed = -1E06F;
    public boolean isSpeci = false;
    public float visibility = -1E06F;
    public int layerNum = 0;
    public SkyCondition[] skyConditionArr = null;
    public float temperature = -1E06F;
    public float dewPoint = -1E06F;
    /**
     * 0 is the default until a category colour is assigned.
     */
    public int flightCategoryColor = 0;
}
