package gps.ils.vor.glasscockpit.data.metar_taf;

import java.io.Serializable;

/**
 * Represents an intensity entry with its height range above ground.
 */
public class WxIntensityRange implements Serializable
{
    public String intensity = "";
    /**
     * -1E06 marks an unknown height bound; intensity stays empty when unset.
     */
    public float minAgl_ft = -1E06F;
    public float maxAgl_ft = -1E06F;
}
