/*
 * Imports airspace outlines from a fixed set of KML files in the temp directory into the
 * navigation database. ImportAirspaces reopens the database and then calls ImportKMLFile once per
 * file, passing a numeric airspace type. It stops at the first failure or as soon as the shared
 * ImportNavDatabase.mFinishImportThread flag is seen. ImportKMLFile collects each Placemark's
 * name, description and coordinates, fills an AirspaceItem, adjusts its altitude references and
 * class, and inserts it, reporting progress through the Handler. Counts are kept in iChecked, and
 * a failure leaves a numeric code in iErr[0].
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//******************************************************************************
//***    Airspace
//******************************************************************************

public class Airspace
{

/**
 * Closes and reopens the database, sending a type 3 message on failure; it does not touch iErr, so
 * each caller sets its own code.
 */
static private boolean ReopenDatabase( FIFDatabase database, Handler handlerProgress, int[] iErr )
{
database.Close();
boolean iRes = true;
if ( !database.Open(true, null) )
   { MyPrefs.SendMessage(3, 0, handlerProgress, "Unable to reopen database");
   iRes = false;
   }
return iRes;
}

//********************************************************

static public boolean ImportAirspaces( FIFDatabase database, ArrayList<CountryStringItem> arrayCountries,
                                       int[] iChecked, Handler handlerProgress, int[] iErr, Context context )
{
// Starting from a fresh open means every file import begins with the same database state; failure
// here is reported as code 4.
if ( !ReopenDatabase(database,handlerProgress,iErr) )
   { iErr[0] = 4; //error opening database
     return false;
   }

MyPrefs.SendMessage( 4,0,handlerProgress, "Importing Airspaces" + "\n" + "please wait...");

CountryCodeFromICAO ccfi = new CountryCodeFromICAO(context);

// Files are imported in a fixed order with types 2, 1, 3, 4, 6, 7, 8 and 10. A false result
// already carries its iErr code, while a true result is still checked against the stop flag, since
// the flag may be set after the last parse event.
if ( ImportKMLFile(database,arrayCountries,iChecked,handlerProgress,ZONE_CONTROLE_FILE_NAME,2,iErr, ccfi) )
   { if ( ImportNavDatabase.mFinishImportThread ) 
        { iErr[0] =  5;  //FINISHED_BY_USER  
          return false;  }      
   }
else 
   return false;

if ( ImportKMLFile(database,arrayCountries,iChecked,handlerProgress,ZODAN_FILE_NAME,1,iErr, ccfi) )
   { if ( ImportNavDatabase.mFinishImportThread ) 
        { iErr[0] =  5;  //FINISHED_BY_USER  
          return false;  }      
   }
else 
   return false;

if ( ImportKMLFile(database,arrayCountries,iChecked,handlerProgress,PATTERNS_FILE_NAME,3,iErr, ccfi) )
   { if ( ImportNavDatabase.mFinishImportThread ) 
        { iErr[0] =  5;  //FINISHED_BY_USER  
          return false;  }      
   }
else 
   return false;

if ( ImportKMLFile(database,arrayCountries,iChecked,handlerProgress,TMZ_FILE_NAME,4,iErr, ccfi) )
   { if ( ImportNavDatabase.mFinishImportThread ) 
        { iErr[0] =  5;  //FINISHED_BY_USER  
          return false;  }      
   }
else 
   return false;

if ( ImportKMLFile(database,arrayCountries,iChecked,handlerProgress,PARK_FILE_NAME,6,iErr, ccfi) )
   { if ( ImportNavDatabase.mFinishImportThread ) 
        { iErr[0] =  5;  //FINISHED_BY_USER  
          return false;  }      
   }
else 
   return false;

if ( ImportKMLFile(database,arrayCountries,iChecked,handlerProgress,FIR_FILE_NAME,7,iErr, ccfi) )
   { if ( ImportNavDatabase.mFinishImportThread ) 
        { iErr[0] =  5;  //FINISHED_BY_USER  
          return false;  }      
   }
else 
   return false;

if ( ImportKMLFile(database,arrayCountries,iChecked,handlerProgress,PARA_FILE_NAME,8,iErr, ccfi) )
   { if ( ImportNavDatabase.mFinishImportThread ) 
        { iErr[0] =  5;  //FINISHED_BY_USER  
          return false;  }      
   }
else 
   return false;

if ( ImportKMLFile(database,arrayCountries,iChecked,handlerProgress,ARA_FILE_NAME,10,iErr, ccfi) )
   { if ( ImportNavDatabase.mFinishImportThread ) 
        { iErr[0] =  5;  //FINISHED_BY_USER  
          return false;  }      
   }
else 
   return false;

// Reached only when all eight files were parsed and no stop was requested.
return true;
}

//*************************************************************************************************

static public boolean ImportKMLFile( FIFDatabase database, ArrayList<CountryStringItem> arrayCountries,
                                     int[] iChecked, Handler handlerProgress, String kmlFileName, int airspaceType, int[] iErr, 
                                     CountryCodeFromICAO ccfi )
{
File file = new File( DataFolderDlg.GetTempDirectory() + "/" + kmlFileName );
String desc = "";
String coords = "";
String name = "";
boolean inPlacemark = false;

// Stack of currently open tag names; the top is the element whose text arrives next and the entry
// below is its parent, which decides which field the text belongs to.
ArrayList<String> list = new ArrayList<String>();

InputStream inputStream;
try
{
// A missing file gives code 1, and because ImportAirspaces stops on false, one missing file ends
// the whole import.
inputStream = new FileInputStream(file);
}
catch ( FileNotFoundException e )
{ iErr[0] = 1; //file not found error
  e.printStackTrace();
  return false; }

boolean iRetVal = false;

try
{
XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
XmlPullParser parser = factory.newPullParser();

parser.setInput( inputStream, null );

int eventType = parser.getEventType();

while ( eventType != XmlPullParser.END_DOCUMENT )
   { if ( ImportNavDatabase.mFinishImportThread ) 
        { iErr[0] =  5;  //FINISHED_BY_USER  
          return false;  }      

     switch ( eventType )
     {
     case XmlPullParser.START_DOCUMENT:
          break;

     case XmlPullParser.START_TAG:
          String strStartTag = parser.getName();
          list.add(strStartTag);
          // Clearing the fields at every Placemark start keeps values from the previous Placemark
          // from leaking into this one.
          if ( strStartTag.compareToIgnoreCase("Placemark") == 0 )
             { inPlacemark = true;
               desc = "";
               name = "";
               coords = ""; } 
          break;

     case XmlPullParser.END_TAG:
          String strEndTag = parser.getName();

          if ( strEndTag.compareToIgnoreCase("Placemark") == 0 )
             { AirspaceItem airspace = new AirspaceItem();
               // Placemarks without coordinates are neither counted nor inserted; iChecked[0]
               // counts processed placemarks and iChecked[1] successful inserts.
               if ( coords.length() != 0 )
                  { iChecked[0]++;
                    boolean iFilled = airspace.Fill(name, desc, coords, airspaceType, arrayCountries, ccfi);
                    if ( iFilled )
                       { if ( airspace.mType == 1 || airspace.mType == 2 ||
                              airspace.mType == 5 )
                            if ( !airspace.mCountryCode.equalsIgnoreCase("OI") ||
                                 !airspace.mCode.equalsIgnoreCase("R56") )
                                 { // switch altitude reference depending on the altitude value
                                   // Applies only to types 1, 2 and 5, minus the OI R56 pair.
                                   // Reference 1 below 1001 becomes 3 and reference 3 at 1500 or
                                   // more becomes 1, while 1001 to 1499 keep their reference; e.g.
                                   // a bottom of 500 with type 1 becomes type 3, and 1200 stays
                                   // unchanged.
                                   if ( airspace.mBottom < 1001  && airspace.mBottomType == 1 )
                                         airspace.mBottomType = 3;
                                   if ( airspace.mBottom >= 1500 && airspace.mBottomType == 3 )
                                         airspace.mBottomType = 1;
                                   if ( airspace.mTop < 1001 && airspace.mTopType == 1 )
                                         airspace.mTopType = 3;
                                   if ( airspace.mTop >= 1500 && airspace.mTopType == 3 )
                                         airspace.mTopType = 1;
                                 }
                         // For LK, codes containing TSA or TRA get classes 28 or 29 and lose the
                         // prefix from the name, e.g. "TSA 21A" becomes "21A"; a code containing
                         // both ends with class 29.
                         if ( airspace.mCountryCode.equalsIgnoreCase("LK") )
                            { if ( airspace.mCode.contains("TSA") )
                                 { airspace.mClass = 28; //TSA
                                   airspace.mName = airspace.mName.replaceAll("TSA ","").trim(); }
                              if ( airspace.mCode.contains("TRA") )
                                 { airspace.mClass = 29; //TRA
                                   airspace.mName = airspace.mName.replaceAll("TRA ","").trim(); }
                            }
                       // May turn the item into class 8 before insertion; its return value is not
                       // needed here.
                       CheckATZ(airspace);                 
                       boolean iInserted = database.InsertAirspaceToTable(airspace,true);
                       if ( iInserted ) iChecked[1]++;
                       }
                    // Progress is sent once every 17 processed placemarks, e.g. at the 17th and
                    // 34th.
                    if ( iChecked[0] % 17 == 0 )
                       MyPrefs.SendMessage( 4,0,handlerProgress, "Importing airspaces" + "\n" + "checked/imported: " + iChecked[0] + "/" + iChecked[1] + "\n" + "please wait...");
                    // The database is reopened whenever the insert count sits on a multiple of
                    // 400; if that fails, parsing ends with false.
                    if ( iChecked[1] % 400 == 0 )
                       { if ( !ReopenDatabase(database,handlerProgress,iErr) )
                            return false;
                       }
                  }
               inPlacemark = false; }

          // Pops on every end tag, matching the push in START_TAG, so the stack top stays the
          // innermost open element.
          list.remove( list.size()-1 );
          break;

     case XmlPullParser.TEXT:
          if ( inPlacemark == true )
             { String strA = parser.getText();
               String strB = list.get(list.size()-1);
               String strC = "";
               // The parent is read only when more than two tags are open; otherwise strC stays
               // empty and none of the matches below apply.
               if ( list.size() > 2 ) strC = list.get(list.size()-2);

               if ( strC.compareToIgnoreCase("Placemark") == 0 && 
                    strB.compareToIgnoreCase("name") == 0 ) name = strA;
               if ( strC.compareToIgnoreCase("Placemark") == 0 &&
                    strB.compareToIgnoreCase("description") == 0 ) desc = strA;
               // Coordinates are taken only when their parent element is LineString; if text
               // arrives in several events for one element, the last one wins.
               if ( strC.compareToIgnoreCase("LineString") == 0 && 
                    strB.compareToIgnoreCase("coordinates") == 0 ) coords = strA;
             }
          break;
     }

     eventType = parser.next();
   }

// Set only after END_DOCUMENT is reached without an exception.
iRetVal = true;
}
catch ( XmlPullParserException e )
{ e.printStackTrace();
  iErr[0] = 3;  //xml error
  iRetVal = false;
}
catch ( IOException e )
{ iErr[0] = 2;  //read error
  iRetVal = false;
  e.printStackTrace();
}
catch ( Exception e)
{
// Catches anything else raised while parsing, such as a failure inside Fill or the insert, and
// reports code 7.
iErr[0] = 7;  //other error
iRetVal = false;
}

return iRetVal;
}

//********************************************************************************************

static private boolean CheckATZ( AirspaceItem asi )
{
// Only type 2 items with class 7 or 0 qualify. " ATZ" in the name sets class 8 and is removed from
// the name ("FOO ATZ" becomes "FOO"), while " MATZ", which does not contain " ATZ", sets class 8
// and keeps the name. The result tells whether the class changed.
boolean isATZ = false;

if ( asi.mType == 2 && 
   ( asi.mClass == 7 || asi.mClass == 0 ) &&
     asi.mName.contains(" ATZ") )
   { asi.mClass = 8; //ATZ
     asi.mName = asi.mName.replace(" ATZ","");
     isATZ = true; }
else
if ( asi.mType == 2 && 
   ( asi.mClass == 7 || asi.mClass == 0 ) &&
     asi.mName.contains(" MATZ") )
   { asi.mClass = 8; //ATZ
     isATZ = true; }

return isATZ;
}
//***********************************************************************************************

static public void RemoveBadPoints( ArrayList<LatLon> arrayLatLon )
{
// Walks backwards so removing index j never shifts points not yet visited. Each point is compared
// with its predecessor, and point 0 with the current last point, closing the ring. A squared
// degree distance below 1e-7 (closer than about 0.000316 degrees) removes the point, and a
// single-point list compares with itself and ends up empty.
int iSize = arrayLatLon.size();
if ( iSize < 1 ) return;
//remove points that are too close
for ( int j=iSize-1; j>=0; j-- )
    { LatLon latLon1 = arrayLatLon.get(j);
      LatLon latLon2;
      if ( j == 0 )
           latLon2 = arrayLatLon.get(arrayLatLon.size()-1); //last point
      else latLon2 = arrayLatLon.get(j-1);
      if ( (latLon2.mLatitude-latLon1.mLatitude)*(latLon2.mLatitude-latLon1.mLatitude) +
           (latLon2.mLongitude-latLon1.mLongitude)*(latLon2.mLongitude-latLon1.mLongitude) < 0.0000001f )
           arrayLatLon.remove(j);
    }
}

//*************************************************

static public final String ZODAN_FILE_NAME = "zodan.kml";
/**
 * Each name is joined to DataFolderDlg.GetTempDirectory() in ImportKMLFile to locate the file to
 * parse.
 */
static public final String FIR_FILE_NAME = "fir.kml";
static public final String ZONE_CONTROLE_FILE_NAME = "zonecont.kml";
static public final String PATTERNS_FILE_NAME = "patterns.kml";
static public final String TMZ_FILE_NAME = "tmz.kml";
static public final String GOLF_FILE_NAME = "golf.kml";
static public final String PARA_FILE_NAME = "para.kml";
static public final String ARA_FILE_NAME = "ara.kml";
static public final String PARK_FILE_NAME = "park.kml";  

}
