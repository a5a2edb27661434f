/*
 * Holds the position and precomputed drawing data of one airport, built from either a METAR or a
 * TAF together with a WeatherCondColorScheme. The METAR constructor asks the scheme for a rule
 * order based on visibility, sky layers and vertical visibility, and copies the wind. The TAF
 * constructor hands the whole forecast to the scheme to produce per-period entries. Whichever part
 * is not built keeps its defaults.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

/**
 * Class used to store METAR and TAF information for airport
 * drawing.
 */

public class AirportWeather {

    /**
     * The no-arg constructor leaves both coordinates at -1000000; only the two source constructors
     * overwrite them.
     */
    public double   latitude = -1000000;
    public double   longitude = -1000000;

    /**
     * A scheme id of -1 or a null metarData means no METAR part was built, and isMetarDrawPossible
     * checks both.
     */
    public int      metarColorSchemeId = -1;
    public long     metarObservationTime = 0;
    public AptMetarData metarData = null;

    public int      tafColorSchemeId = -1;
    public long     tafTimeStamp = 0, tafValidFrom = 0, tafValidTo = 0;
    public AptTafData[] tafDataArr = null;

    public AirportWeather() {
    }

    public AirportWeather(WeatherCondColorScheme colorScheme, Metar metar) {
        this.latitude = metar.latitude;
        this.longitude = metar.longitude;
        this.metarColorSchemeId = colorScheme.getColorSchemeId();
        this.metarObservationTime = metar.observationTime;

        metarData = new AptMetarData();
        // The scheme turns visibility, the sky layer array and vertical visibility into the single
        // int kept as ruleOrder.
        metarData.ruleOrder = colorScheme.getRuleOrder(
                metar.visibility, metar.skyConditionArr, metar.verticalVisibility);
        metarData.windSpeed = metar.windSpeed;
        metarData.windDir = metar.windDir;
    }

    public AirportWeather(WeatherCondColorScheme colorScheme, Taf taf) {
        this.latitude = taf.latitude;
        this.longitude = taf.longitude;
        this.tafColorSchemeId = colorScheme.getColorSchemeId();
        this.tafTimeStamp = taf.timeStamp;
        this.tafValidFrom = taf.validFrom;
        this.tafValidTo = taf.validTo;

        // Each TAF period's drawing data comes from the scheme, not from fields copied here.
        tafDataArr = colorScheme.getAptTafDataArr(taf);
    }

    public boolean isDrawPossible() {
        return isMetarDrawPossible() || isTafDrawPossible();
    }

    public boolean isMetarDrawPossible() {
        return metarColorSchemeId != -1 && metarData != null;
    }

    public boolean isTafDrawPossible() {
        return false;
    }
}
