/*
 * Plain data holder for one navigation list row. Unset strings are empty. iconType and pathId
 * start at -1, showOnMap starts at 1, and trueDirection, elev and thrCrossAlt start at -1000000,
 * so each field has a value before it is filled.
 */
package gps.ils.vor.glasscockpit.data.navitem;

public class NavListItem
{
  public double longitude;
  public double latitude;
  public int itemId;
  public int itemType;
  public int       iconType      = -1 ;
  public String    name          = "" ;
  public String    notes         = "" ;
  public String    country       = "" ;
  public String    icao          = "" ;
  public String    info          = "" ;
  public float     rwyLength     = 0f ;
  public int       detail        = 0 ;
  public float     descentAngle  = 0f ;
  public float     trueDirection = -1000000f ;
  public float     elev          = -1000000f ;
  public float     thrCrossAlt   = -1000000f ;
  public int       showOnMap     = 1 ;
  public int  pathId 	  = -1;
  public String   path		= "";

  public int         issueDate;
  public int         issueType;
}
