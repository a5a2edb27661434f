/*
 * Plain holder for one navaid list row whose public fields are filled in by callers.
 */
package gps.ils.vor.glasscockpit;

class VORILSListItem {
   public int Detail;
   public double Latitude;
   public double Longitude;
   public int IconType;
   public String Name;
   public String Notes;
   public String CountryCode;
   public String ICAO;
   public String Info;
   public float RWYLength;
   public int ItemType;
   public int ItemID; 
   public float DescentAngle; // ILS descent angle
   public float TrueDirection;  // VOR true direction, ILS runway true direction
   public float Elev; // ILS transmitter elevation
   public float ThresholdCrossAltitude; // ILS threshold crossing altitude
   public int ShowOnMap;
   public int IssueDate;
   public int IssueType;
   public int mSelected;
   public int pathID;
   public String path;
   
   /**
    * Every String field starts empty and ShowOnMap starts at 1. TrueDirection, Elev and
    * ThresholdCrossAltitude start at -1E06, and IconType and pathID start at -1. All other numeric
    * fields are 0.
    */
   public VORILSListItem() 
   {
    Name = ""; Notes = ""; ICAO = ""; Info = ""; RWYLength = 0; Detail = 0; 
    Latitude = Longitude = 0; IconType = -1; CountryCode = ""; 
    DescentAngle = 0; TrueDirection = -1E06F;
    Elev = -1E06F; ThresholdCrossAltitude = -1E06F;
    IssueType = IssueDate = 0;
    ShowOnMap = 1;
    mSelected = 0;
    pathID = -1;
    path = "";
   }

}
