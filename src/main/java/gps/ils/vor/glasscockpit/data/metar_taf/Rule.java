/*
 * Describes one flight rule category: minimum visibility and ceiling, a display color given as
 * RGB, a short and a full name, and the cloud cover codes it takes into account. The isXxxUsed
 * methods answer whether a given cover code is in that list.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import android.graphics.Color;

/**
 * Class storing flight rule specific information for drawing
 * of airport metar/taf icons and weather.
 */

public class Rule {

    public float    minVisibility_km = -1000000;
    public float    minCeiling_ft = -1000000;
    public String   name = "";
    public String   fullName = "";
    public int      r = 0, g = 0, b = 0;
    /**
     * The constructor always replaces this default with its argument, so the array passed in must
     * not be null or the cover checks throw.
     */
    public String[] cloudTypes = {"BKN", "OVC"};

    public Rule(float minVisibility_km, float minCeiling_ft,
                int r, int g, int b, String[] cloudTypes, String name, String fullName) {
        this.minVisibility_km = minVisibility_km;
        this.minCeiling_ft = minCeiling_ft;
        this.name = name;
        this.fullName = fullName;
        this.r = r;
        this.g = g;
        this.b = b;
        this.cloudTypes = cloudTypes;
    }

    private boolean isCloudCoverUsed(String cloudCover) {

        // The comparison ignores case, so "ovc" matches "OVC". The loop stops at the first match,
        // and an empty array gives false.
        for (int i = 0; i < cloudTypes.length; i++) {
            if (cloudTypes[i].equalsIgnoreCase(cloudCover))
                return true;
        }

        return false;
    }

    public int getTextColor() {
        // Color.rgb sets alpha to 255, and each component is expected in 0 to 255.
        return Color.rgb(r, g, b);
    }

    public boolean isBknUsed() {
        return isCloudCoverUsed("BKN");
    }

    public boolean isFewUsed() {
        return isCloudCoverUsed("FEW");
    }

    public boolean isOvcUsed() {
        return isCloudCoverUsed("OVC");
    }

    public boolean isSctUsed() {
        return isCloudCoverUsed("SCT");
    }
}
