/*
 * Holds a runway's detail value, name, notes, width in metres and the latitude and longitude of
 * its threshold and end.
 */
package gps.ils.vor.glasscockpit.tools;

public final class Runway {
    int mDetail;
    String mName;
    String mNotes;
    double mWidth_m;
    double mThrLat, mThrLon, mEndLat, mEndLon;

    public Runway(AirportXmlParser parser) {
        this.mDetail = 0;
        this.mName = "";
        this.mNotes = "";
        // -1000000 marks the width and all four coordinates as not yet set, unlike the zero detail
        // and empty strings.
        this.mWidth_m = -1000000.0D;
        this.mThrLat = -1000000.0D;
        this.mThrLon = -1000000.0D;
        this.mEndLat = -1000000.0D;
        this.mEndLon = -1000000.0D;
    }
}
