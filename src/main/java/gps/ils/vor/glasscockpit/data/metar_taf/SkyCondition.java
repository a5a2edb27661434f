package gps.ils.vor.glasscockpit.data.metar_taf;

import java.io.Serializable;

/**
 * Stores information on a cloud layer (sky condition).
 */
public class SkyCondition implements Serializable
{
    public String skyCover = "";
    public String cloudType = "";
    /**
     * -1E06 marks an unknown base; such layers are skipped when finding a ceiling.
     */
    public float cloudBase_ft = -1E06F;
}
