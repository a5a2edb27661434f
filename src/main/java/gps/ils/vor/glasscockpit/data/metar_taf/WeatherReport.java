package gps.ils.vor.glasscockpit.data.metar_taf;

/**
 * Colour-coded summary of a METAR or a TAF report.
 */
public class WeatherReport
{
    /**
     * -1E06 marks "not set"; the constructors copy the position from the wrapped report.
     */
    public double latitude = -1E06;
    public double longitude = -1E06;

    /**
     * -1 means no METAR part. Only one constructor fills either the METAR or the TAF fields.
     */
    public int metarColorSchemeId = -1;
    public long metarObservationTime = 0;
    public MetarData metarData = null;

    public int tafColorSchemeId = -1;
    public long tafTimeStamp = 0;
    public long tafValidFrom = 0;
    public long tafValidTo = 0;
    public TafPeriod[] tafDataArr = null;


    /** Creates an empty weather report. */
    public WeatherReport()
    {
    }

    /**
     * Creates a new weather report wrapping a METAR report.
     */
    public WeatherReport(WeatherColorRules colorScheme, Metar metar)
    {
        latitude = metar.latitude;
        longitude = metar.longitude;
        metarColorSchemeId = colorScheme.getColorScheme();
        metarObservationTime = metar.observationTime;

        metarData = new MetarData();
        // The rule index is computed once here, so later changes to the colour scheme do not reach
        // this report.
        metarData.ruleOrder = colorScheme.findRuleIndex(metar.visibility, metar.skyConditionArr, metar.verticalVisibility);
        metarData.windSpeed = metar.windSpeed;
        metarData.windDir = metar.windDir;
    }

    /**
     * Creates a new weather report wrapping a TAF report.
     */
    public WeatherReport(WeatherColorRules colorScheme, TafReport taf)
    {
        latitude = taf.latitude;
        longitude = taf.longitude;
        tafColorSchemeId = colorScheme.getColorScheme();
        tafTimeStamp = taf.timeStamp;
        tafValidFrom = taf.validFrom;
        tafValidTo = taf.validTo;
        // The TAF is reduced to coloured periods by the colour scheme; the raw forecasts are not
        // kept.
        tafDataArr = colorScheme.buildSegments(taf);
    }
}
