package gps.ils.vor.glasscockpit.data.metar_taf;

import android.graphics.Color;

/**
 * Contains thresholds and colour information for a flight category.
 */
public final class FlightCategory
{
    /**
     * Thresholds are minimums: conditions at or above them fit this category.
     */
    public float minCeiling_ft = 0;
    public float minVisibility_km = 0;
    public String name = "";
    public String fullName = "";
    public int r = 0;
    public int g = 0;
    public int b = 0;
    public String[] cloudTypes;

    /**
     * Creates a new flight category.
     *
     * @param visibilityKm minimum visibility in km
     * @param ceilingFt minimum ceiling in feet
     * @param red red component of the colour
     * @param green green component of the colour
     * @param blue blue component of the colour
     * @param clouds associated cloud types
     * @param name short name
     * @param fullName descriptive name
     */
    public FlightCategory(float visibilityKm, float ceilingFt, int red, int green, int blue, String[] clouds, String name, String fullName)
    {
        this.minVisibility_km = visibilityKm;
        this.minCeiling_ft = ceilingFt;
        this.name = name;
        this.fullName = fullName;

        this.r = red;
        this.g = green;
        this.b = blue;

        this.cloudTypes = clouds;
    }

    /** Returns the RGB colour of the category. */
    public final int getColor()
    {
        // Colour components are expected in the range 0 to 255.
        return Color.rgb(r, g, b);
    }

    /**
     * Returns true if the given string matches one of the cloud types associated with the category.
     */
    public final boolean hasCloudType(String cloudType)
    {
        // cloudTypes must be non-null; it is compared without regard to case.
        for (int i=0; i<cloudTypes.length; i++)
        {
            if (cloudTypes[i].equalsIgnoreCase(cloudType))
                return true;
        }
        return false;
    }
}
