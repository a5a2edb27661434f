package gps.ils.vor.glasscockpit.data.metar_taf;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stores the raw TAF text, metadata and parsed forecast entries.
 */
public class TafReport implements Serializable
{
    public long timeStamp = 0;
    public String icao = "";
    public String raw = "";
    public float latitude = -1E06F;
    public float longitude = -1E06F;
    public long issueTime = 0;
    public long validFrom = 0;
    public long validTo = 0;
    public String remarks = "";

    /**
     * forecastList keeps the order of the TAF text, so index 0 is the base forecast.
     */
    public ArrayList<Forecast> forecastList = new ArrayList();

    public long primaryId = -1;
    public String airportName = "";

    public boolean wasSaved = true;

    /** Creates an empty TAF report. */
    public TafReport()
    {
    }

    /** Creates a TAF report with a specific timestamp. */
    public TafReport(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    /**
     * Marks the first forecast as INITIAL WX if it has no change indicator.
     */
    public final void setInitialWeatherIndicator()
    {
        // add "INITIAL WX" if first forecast has no change indicator
        if (forecastList.size() > 0)
        {
            Forecast firstForecast = forecastList.get(0);
            // Only an empty indicator is replaced, so calling this twice has no further effect.
            if (firstForecast.changeIndicator.isEmpty())
                firstForecast.changeIndicator = "INITIAL WX";
        }
    }
}
