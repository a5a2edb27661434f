package gps.ils.vor.glasscockpit.tools;

/**
 * Texts written for one alternate airport into the flight log sheet: its VHF frequencies and the
 * notes about the nearest airport, NDB and VOR. All start empty, so an alternate without a name
 * writes empty cells.
 */
public final class AlternateInfo
{
    final RouteXlsExporter exporter;
    public String mVHFs = "";
    public String mNearestAPTString = "";
    public String mNearestNDBString = "";
    public String mNearestVORString = "";

    public AlternateInfo(RouteXlsExporter exporter)
    {
        this.exporter = exporter;
    }
}
