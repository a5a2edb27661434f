/*
 * Holds four text fields for the nearest NDB, VOR and airport and for VHFs, each starting as an
 * empty string.
 */
package gps.ils.vor.glasscockpit.tools;

public final class NearestStrings {
    public String mNearestNDBString;
    public String mNearestVORString;
    public String mNearestAPTString;
    public String mVHFs;

    public NearestStrings(RouteXlsExporter exporter) {
    	mVHFs = "";
    	mNearestVORString = "";
    	mNearestAPTString = "";
    	mNearestNDBString = "";
    }
}
