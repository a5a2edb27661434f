/*
 * Mutable data holder for one list entry; other code sets and reads its public fields directly.
 * TrueDirection, Elev and ThresholdCrossAltitude start at -1E06F, and IconType and pathID start at
 * -1.
 */
package gps.ils.vor.glasscockpit.tools;


public class VORILSListItem
{

    public int IconType=-1;
    public String Name="";

    public String Notes="";
    public int ItemID;
    public int ItemType;
    public double Longitude,Latitude;
    public String CountryCode="";
    public String ICAO="";
    public String Info="";
    public float RWYLength=0;
    public int Detail=0;
    public float DescentAngle=0;
    public float TrueDirection=-1E06F;
    public float Elev=-1E06F;
    public float ThresholdCrossAltitude=-1E06F;
    public int IssueDate,IssueType;
    public int ShowOnMap=1;
    public int mSelected=0;
    public int pathID=-1;
    public String path="";

}
