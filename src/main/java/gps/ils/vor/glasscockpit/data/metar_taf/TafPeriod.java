package gps.ils.vor.glasscockpit.data.metar_taf;

import java.io.Serializable;

/**
 * Represents weather of a TAF period with colour information.
 */
public class TafPeriod implements Serializable
{
    public long timeFrom = 0;
    public long timeTo = 0;
    /**
     * -1 means no rule matched. Times bound the period; -1E06 marks missing wind values.
     */
    public int ruleOrder = -1;
    public float windSpeed = -1E06F;
    public float windDir = -1E06F;
    public float windGustSpeed = -1E06F;
}
