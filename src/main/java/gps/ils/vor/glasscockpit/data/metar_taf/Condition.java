package gps.ils.vor.glasscockpit.data.metar_taf;

import java.io.Serializable;

/**
 * Class used to store information about turbulence and icing.
 */

public class Condition implements Serializable {

    // string will not be null:
    public String   intensity = "";

    /**
     * Heights in feet above ground; -1000000 means not reported.
     */
    public float    minAgl_ft = -1000000;
    public float    maxAgl_ft = -1000000;
}
