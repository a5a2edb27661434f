package gps.ils.vor.glasscockpit.data.metar_taf;

import java.io.Serializable;

/**
 * Represents the weather of a METAR report.
 */
public class MetarData implements Serializable
{
    /**
     * -1 means no colour scheme rule matched; wind fields use -1E06 for unknown.
     */
    public int ruleOrder = -1;
    public float windSpeed = -1E06F;
    public float windDir = -1E06F;
}
