/*
 * Imports airport records from an XML file into an empty database folder, then offers a separate
 * consistency check. importAirports checks that the target path has no items or folders, then
 * opens the file and hands an XmlPullParser to parseAirports. parseAirports walks the start-tag,
 * end-tag and text events. Boolean section flags and the name of the last start tag send each text
 * value into one NavItem airport and into per-airport arrays of runway ends and radio frequencies;
 * these are all reset at each Airport start tag. At each Airport end tag, testAirport validates
 * the record, and insertAPT creates a folder named by the ICAO code and inserts the airport, its
 * runways and its frequencies. testAirportsThread runs on its own thread and only logs which
 * imported codes are also found under a second path.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AvioportolanoImport
{
    /**
     * Only testAirports uses this folder name, to list the items imported earlier.
     */
    private final String AVIO_FOLDER = "Avio";
    /**
     * Every imported airport (through getCountryCode) and every frequency (in insertVHF) gets this
     * fixed country code.
     */
    private final String COUNTRY_CODE = "LI";
    /**
     * parseAirports converts this once into the IssueDate stamped on airports, and from there on
     * runways and frequencies.
     */
    private final String AIRAC_CYCLE = "1801";

    /**
     * NO_ERR and the codes from -1001 to -1008 come only from testAirport and never leave
     * parseAirports, which logs them or skips silently. The small negative codes below are what
     * importAirports can return instead of an item count.
     */
    public final static int NO_ERR = -1000;
    public final static int ERR_FILE_READ_ERROR = -1;
    public final static int ERR_ICAO = -1001;
    public final static int ERR_NOTES = -1002;
    public final static int ERR_COUNTRY = -1003;
    public final static int ERR_DISMISSED = -1004;
    public final static int ERR_DETAIL = -1005;
    public final static int ERR_DETAIL_MILITARY = -1006;
    public final static int ERR_ELEV = -1007;
    public final static int ERR_COORD = -1008;
   public final static int ERR_DB_PATH_MUST_BE_EMPTY = -2;
   public final static int ERR_PARSE_ERR_1 = -3;
   public final static int ERR_PARSE_ERR_2 = -4;
   public final static int ERR_OTHER = -5;
   public final static int ERR_DB_WRITE = -6;

   /**
    * This sizes both runway-end arrays, but getRWYIndex only yields indexes 0 to 4, so slots 5 to
    * 9 stay default RWY objects that createRWY rejects for their empty name.
    */
   private final static int MAX_RWYS = 10;
    /**
     * At most this many frequencies per airport are filled in; text for later RadioFrequency
     * elements is ignored by the vhfPos guard in parseAirports.
     */
    private final static int MAX_VHFS = 20;

   // Airports with these ICAO codes are not imported
   private static String[] BLACK_ICAO_LIST = { "LIAF",
      "LIAQ",
      "LIBC",
      "LIBD",
      "LIBF",
      "LIBG",
      "LIBP",
      "LICA",
      "LICB",
      "LICC",
      "LICD",
      "LICJ",
      "LICT",
      "LIDA",
      "LIDB",
      "LIDE",
      "LIDF",
      "LIDG",
      "LIDH",
      "LIDL",
      "LIDP",
      "LIDR",
      "LIDT",
      "LIDU",
      "LIDV",
      "LIDW",
      "LIEE",
      "LIEO",
      "LIER",
      "LILA",
      "LILB",
      "LILC",
      "LILE",
      "LILG",
      "LILH",
      "LILI",
      "LILM",
      "LILO",
      "LILQ",
      "LILR",
      "LILV",
      "LIMA",
      "LIMB",
      "LIMC",
      "LIME",
      "LIMF",
      "LIMG",
      "LIMJ",
      "LIML",
      "LIMP",
      "LIMR",
      "LIMW",
      "LIPB",
      "LIPD",
      "LIPE",
      "LIPF",
      "LIPG",
      "LIPH",
      "LIPK",
      "LIPM",
      "LIPN",
      "LIPQ",
      "LIPR",
      "LIPU",
      "LIPV",
      "LIPX",
      "LIPY",
      "LIPZ",
      "LIQB",
      "LIQL",
      "LIQN",
      "LIQS",
      "LIRA",
      "LIRF",
      "LIRI",
      "LIRQ",
      "LIRU",
      "LIRZ",
      "LIVV"
    };

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public int importAirports(Context context, FIFDatabase database, String rootPath, String destination, String file)
    {
       // If either count is non-zero, the method returns before the file is opened, so an import
       // never adds to a folder that already has content.
       int vor_items = getNavItemNum(database, rootPath) + getFolderNum(database, rootPath);
       if( vor_items != 0 ) return ERR_DB_PATH_MUST_BE_EMPTY;
        InputStream is = null;
       try
       {
          File xmlFile = new File( destination + "/" + file );
          is = new FileInputStream(xmlFile);
          XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
          XmlPullParser parser = factory.newPullParser();
          // A null encoding lets the pull parser detect the encoding from the XML declaration.
          parser.setInput(is, null);

          // err is either the number of airports imported (zero or more) or one of the negative
          // parse codes, so callers can tell them apart by sign.
          int err = parseAirports(database, parser, rootPath);

          // parseAirports catches its own exceptions, so the catch below mostly sees failures to
          // open the file or create the parser. An IOException from this close also lands there
          // and turns a finished import into ERR_FILE_READ_ERROR.
          is.close();
          return err;
       }
       catch (Exception e)
       {
          if(is != null )
          {
             try{ is.close(); }
             catch (IOException ex){}
          }
       }

       return ERR_FILE_READ_ERROR;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private int getNavItemNum(FIFDatabase database, String rootPath)
    {
       // A null cursor counts as zero items, so a failed query does not block the import.
       Cursor cursor = database.GetVIItemsCursor( rootPath );
       if( cursor == null ) return 0;
       int items_in_path = cursor.getCount();
       cursor.close();
       return items_in_path;
    }

    private int getFolderNum( FIFDatabase database, String rootPath)
    {
       // As in getNavItemNum, a null cursor counts as zero folders.
       Cursor cursor = database.GetVIFolderListBoxCursor(rootPath);
       if( cursor == null ) return 0;
       int items_in_path = cursor.getCount();
       cursor.close();
       return items_in_path;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private int parseAirports(FIFDatabase database, XmlPullParser parser, String rootPath)
    {
       // Only airports for which insertAPT returns true are counted. Rejected, blacklisted or
       // failed inserts are not.
       int ItemsImported = 0;

       // Each flag is set by its start tag and cleared by the matching end tag. Nesting is not
       // checked, so text is routed by whichever flags are set at that moment.
       boolean isAirport=false;
       boolean isGeneralData=false;
       boolean isTechData=false;
       boolean isVHFData=false;
       boolean isRWYData=false;
       // This is cleared at every end tag, so whitespace text between closing and opening tags
       // matches no property and changes nothing.
       String currentPropertyNode="";
       NavItem apt = null;
       // Each runway index has two ends: a slot in aRWYs when the property name contains the digit
       // followed by 'a', otherwise in bRWYs. Width and surface are written to both ends.
       RWY[] aRWYs = new RWY[MAX_RWYS];
       RWY[] bRWYs = new RWY[MAX_RWYS];
       VHF[] vhfs = new VHF[MAX_VHFS];
       int issueDate = NavItem.GetIntDateFromAiracCycle(AIRAC_CYCLE);

       try
       {
          // Filling the arrays with fresh objects before the loop means no lookup hits a null
          // slot, even before the first Airport tag.
          cleanRWYs(aRWYs, bRWYs);
          cleanVHFs(vhfs);

          int vhfPos = 0;

          int eventType = parser.getEventType();
          while(eventType != XmlPullParser.END_DOCUMENT)
          {
             String name;
             switch (eventType)
             {
                case XmlPullParser.START_TAG:
                   currentPropertyNode = parser.getName();

                   // Coordinate is matched but sets no flag. Latitude and Longitude text is routed
                   // through the TechnicalInformation flag instead.
                   if( currentPropertyNode.equalsIgnoreCase("Airport") ) isAirport = true;
                   else if( currentPropertyNode.equalsIgnoreCase("GeneralInformation") ) isGeneralData = true;
                   else if( currentPropertyNode.equalsIgnoreCase("TechnicalInformation") ) isTechData = true;
                   else if( currentPropertyNode.equalsIgnoreCase("Coordinate") ) ;
                   else if( currentPropertyNode.equalsIgnoreCase("Rwys") ) isRWYData = true;
                   else if( currentPropertyNode.equalsIgnoreCase("RadioFrequencies") ) isVHFData = true;

                   // Resetting the arrays and the frequency counter here stops runway and
                   // frequency data from the previous airport leaking into this one. Detail starts
                   // at 100, which testAirport rejects, so an airport with no recognised Typology
                   // is never imported.
                   if( currentPropertyNode.equalsIgnoreCase("Airport") )
                   {
                      cleanRWYs(aRWYs, bRWYs);
                      cleanVHFs(vhfs);
                      vhfPos = 0;

                      apt = new NavItem();
                      apt.ItemType = 8;
                      apt.Detail = 100;
                      apt.IssueDate = issueDate;
                      apt.IssueType = 1;
                   }
                   break;

                case XmlPullParser.END_TAG:
                   name = parser.getName();

                   if( name.equalsIgnoreCase("Airport") ) isAirport = false;
                   else if( name.equalsIgnoreCase("GeneralInformation") ) isGeneralData = false;
                   else if( name.equalsIgnoreCase("TechnicalInformation") ) isTechData = false;
                   else if( name.equalsIgnoreCase("Coordinate") ) ;
                   else if( name.equalsIgnoreCase("Rwys") ) isRWYData = false;
                   else if( name.equalsIgnoreCase("RadioFrequencies") ) isVHFData = false;

                   // This counter also bounds how many slots insertVHFs reads; it can exceed
                   // MAX_VHFS when an airport lists more than 20 frequencies.
                   if( name.equalsIgnoreCase("RadioFrequency") ) vhfPos++;

                   // Name is copied from whichever ICAO value won among the text events below,
                   // just before validation.
                   if( name.equalsIgnoreCase("Airport") )
                   {
                      apt.Name=apt.ICAOCode;
                      int err = testAirport( apt );
                      // Dismissed and military-detail airports are skipped silently. Any other
                      // validation failure is logged. Neither case stops the parse.
                      if( err == NO_ERR )
                      {
                         if( insertAPT(database, rootPath, apt, aRWYs, bRWYs, vhfs, vhfPos) ) ItemsImported++;
                      }
                      else if( err == ERR_DISMISSED || err == ERR_DETAIL_MILITARY ) ;
                      else
                      {
                         Log.d("AAA", "Error " + err + ", icao = " + apt.ICAOCode + ", Notes = " +apt.Notes);
                      }
                      // Clearing apt means text outside an Airport element can't change the
                      // finished record.
                      apt = null;
                   }
                   currentPropertyNode = "";
                   break;

                case XmlPullParser.TEXT:
                   // After trimming, whitespace-only text becomes empty. IcaoCode, addThrName and
                   // the Frequency/CallSign checks in insertVHF treat empty text as missing.
                   String text = parser.getText().trim();

                   // Both AvioportolanoCode and IcaoCode write ICAOCode, and the one processed
                   // later wins. The exception is an empty IcaoCode, which never overwrites.
                   if( isAirport && currentPropertyNode.equalsIgnoreCase("AvioportolanoCode") ) apt.ICAOCode = text;

                   if( isAirport && isGeneralData )
                   {
                      if( currentPropertyNode.equalsIgnoreCase("IcaoCode"))
                      {
                         if( !text.isEmpty() ) apt.ICAOCode = text;
                      }
                      // The Name text goes to Notes, which testAirport requires to be non-empty
                      // and insertAPT passes to InsertNewVIFolder.
                      if( currentPropertyNode.equalsIgnoreCase("Name")) apt.Notes = text;
                      // Dismissed is kept in ItemID as 1 or 0. testAirport rejects any non-zero
                      // ItemID.
                      if( currentPropertyNode.equalsIgnoreCase("Dismissed")) apt.ItemID = getDismissed(text);
                      if( currentPropertyNode.equalsIgnoreCase("AvioportolanoNote")) apt.Description = text;
                      if( currentPropertyNode.equalsIgnoreCase("Country")) apt.countryCode = getCountryCode(text);
                      // Typology also overwrites Description, so whichever of AvioportolanoNote
                      // and Typology comes later stays in Description.
                      if( currentPropertyNode.equalsIgnoreCase("Typology")) { apt.Detail = getDetail(text); apt.Description = text;}
                   }

                   if( isAirport && isTechData )
                   {
                      // getElev converts to feet, or returns the -1000000 sentinel that
                      // testAirport rejects as ERR_ELEV.
                      if( currentPropertyNode.equalsIgnoreCase("Elevation")) apt.Elev = getElev(text);
                      // When TestLatitude or TestLongitude returns true, the coordinate is
                      // overwritten with the -1000000 sentinel, which makes testAirport return
                      // ERR_COORD.
                      if( currentPropertyNode.equalsIgnoreCase("Latitude") && apt.TestLatitude( text ) ) apt.Latitude = -1000000d;
                      if( currentPropertyNode.equalsIgnoreCase("Longitude") && apt.TestLongitude( text ) ) apt.Longitude = -1000000d;
                   }

                   if( isAirport && isRWYData )
                   {
                      // Surface and width are matched by prefix and the threshold and end fields
                      // by suffix. The runway slot itself comes from the digit found in the
                      // property name.
                      if( currentPropertyNode.startsWith("SurfaceRwy") )
                      {
                         if( !addSurfaceToRWY( currentPropertyNode, text, aRWYs, bRWYs) )
                         {
                            Log.d("AAA", apt.ICAOCode + ", " + "Unknown surface = " + text);
                         }
                      }

                      if( currentPropertyNode.startsWith("WidthRwy") )
                      {
                         if( !addRWYWidth(currentPropertyNode, text, aRWYs, bRWYs) )
                         {
                            Log.d("AAA", apt.ICAOCode + ", " + "Unknown width = " + text);
                         }
                      }

                      if( currentPropertyNode.endsWith("ThrName") )
                      {
                         // "NIL" is accepted as a placeholder and not logged. The add methods
                         // still reject it, so that field keeps its sentinel.
                         if( !addThrName(currentPropertyNode, text, aRWYs, bRWYs) &&
                             !text.equalsIgnoreCase("NIL") )
                         {
                            Log.d("AAA", apt.ICAOCode + ", " + "Bad Thr Name = " + text);
                         }
                      }
                      if( currentPropertyNode.endsWith("ThrLat") )
                      {
                         if( !addThrLat(currentPropertyNode, text, aRWYs, bRWYs) &&
                             !text.equalsIgnoreCase("NIL") )
                         {
                            Log.d("AAA", apt.ICAOCode + ", " + "Bad Thr Lat = " + text);
                         }
                      }
                      if( currentPropertyNode.endsWith("ThrLon") )
                      {
                         if( !addThrLon(currentPropertyNode, text, aRWYs, bRWYs) &&
                             !text.equalsIgnoreCase("NIL") )
                         {
                            Log.d("AAA", apt.ICAOCode + ", " + "Bad Thr Lon = " + text);
                         }
                      }
                      if( currentPropertyNode.endsWith("EndLat") )
                      {
                         if( !addEndLat(currentPropertyNode, text, aRWYs, bRWYs) &&
                             !text.equalsIgnoreCase("NIL") )
                         {
                            Log.d("AAA", apt.ICAOCode + ", " + "Bad End Lat = " + text);
                         }
                      }
                      if( currentPropertyNode.endsWith("EndLon") )
                      {
                         if( !addEndLon(currentPropertyNode, text, aRWYs, bRWYs) &&
                             !text.equalsIgnoreCase("NIL") )
                         {
                            Log.d("AAA", apt.ICAOCode + ", " + "Bad End Lon = " + text);
                         }
                      }

                   }
                   // The vhfPos bound keeps the array index in range. vhfPos moves on at each
                   // RadioFrequency end tag, so each frequency element fills its own slot. These
                   // three names are matched case-sensitively, unlike the other tags.
                   if( isAirport && isVHFData && vhfPos < MAX_VHFS)
                   {
                      if( currentPropertyNode.contentEquals("Service") ) vhfs[vhfPos].mType = VHF.GetCommType(text);
                      if( currentPropertyNode.contentEquals("CallSign") ) vhfs[vhfPos].mName = text;
                      if( currentPropertyNode.contentEquals("Frequency") ) vhfs[vhfPos].mFrequency = text;
                   }


                   break;
             }

             eventType = parser.next();
          }
       }
       catch (XmlPullParserException e)
       {
          // A parse error ends the import with a code in place of the count. Airports already
          // inserted stay in the database.
          e.printStackTrace();
          return ERR_PARSE_ERR_1;
       }
       catch (IOException e)
       {
          e.printStackTrace();
          return ERR_PARSE_ERR_2;
       }
       catch( Exception e )
       {
          // Any other runtime exception from the helpers, such as a null runway lookup or a -1
          // index, ends the parse with ERR_OTHER.
          e.printStackTrace();
          return ERR_OTHER;
       }

       return ItemsImported;
    }

    //---------------------------------------------------------------------------------------------------------------

    private String getCountryCode(String s)
    {
       // The argument is ignored: any Country element gives the fixed COUNTRY_CODE.
       return COUNTRY_CODE;
    }

    private int getDismissed(String s)
    {
       // Only "True", in any case, gives 1. Any other text, including empty, gives 0.
       return s.equalsIgnoreCase("True") ? 1 : 0;
    }

    private int getDetail( String s )
    {
       // 100 means unrecognised and 4 is rejected as military in testAirport, so AeroportoMisto
       // and AeroportoMilitare typologies are never imported. For example, "CampoVolo" gives 5 and
       // passes.
       if( s.equalsIgnoreCase("Aviosuperficie") ) return 5;
       else if( s.equalsIgnoreCase("CampoVolo") ) return 5;
       else if( s.equalsIgnoreCase("AeroportoMisto") ) return 4;
       else if( s.equalsIgnoreCase("AeroportoCivile") ) return 2;
       else if( s.equalsIgnoreCase("AeroportoMilitare") ) return 4;
       else if( s.equalsIgnoreCase("Idrosuperficie") ) return 9;
       else return 100;
    }

    private float getElev(String s)
    {
       float elev;
       // Converts metres to feet: "100" becomes about 328.08. Empty or non-numeric text throws and
       // yields the sentinel.
       try { elev = Float.valueOf( s ) / 0.3048f; }
       catch (NumberFormatException ex){ elev = -1000000f; }
       return elev;
    }

    //---------------------------------------------------------------------------------------------------------------

    private int testAirport( NavItem apt )
    {
       // Checks run in this order and the first failure is returned. For example, a dismissed
       // military airport reports ERR_DISMISSED, which the caller skips without logging.
       if( apt.ICAOCode.isEmpty()) return ERR_ICAO;
       if( apt.Notes.isEmpty()) return ERR_NOTES;
       if( apt.countryCode.isEmpty()) return ERR_COUNTRY;
       if( apt.ItemID != 0 )return ERR_DISMISSED;
       if( apt.Detail == 100 )return ERR_DETAIL;
       if( apt.Detail == 4 )return ERR_DETAIL_MILITARY;
       if( apt.Elev == -1000000f) return ERR_ELEV;
       if( apt.Latitude == -1000000d || apt.Longitude == -1000000d) return ERR_COORD;

       return NO_ERR;
    }

    //---------------------------------------------------------------------------------------------------------------

    private boolean getMainRWYDir(NavItem apt, RWY[] RWYs)
    {
       // Only the 'a' ends are scanned, in index order. The first one that createRWY accepts sets
       // the main true direction, and the rest are ignored.
       for( int i=0;i<MAX_RWYS;++i )
       {
          NavItem ni = createRWY(apt, RWYs[i]);
          if (ni != null)
          {
             apt.RWYMainTrueDirection = ni.TrueDirection;
             return true;
          }
       }
     return false;
    }

    //---------------------------------------------------------------------------------------------------------------

    private boolean insertAPT(FIFDatabase database, String rootPath, NavItem apt, RWY[] aRWYs, RWY[] bRWYs, VHF[] vhfs, int vhfPos)
    {
       // A blacklisted airport returns false before anything is written, so it is neither stored
       // nor counted.
       if( isInBlackList(apt.ICAOCode) ) return false;

       boolean err;

       // The result is ignored. With no valid 'a' runway, RWYMainTrueDirection keeps whatever
       // value NavItem gave it.
       getMainRWYDir(apt, aRWYs);

       // A return of -1 means the folder insert failed, and nothing else is written for this
       // airport.
       long row_id = database.InsertNewVIFolder(rootPath, apt.ICAOCode, false, -1, apt.Notes, (int)FIFLicence.GetMobileNum(), 1);
       if( row_id == -1 ) return false;

       // This must match the path that insertRWYs builds, so that the runways land in the same
       // folder as the airport.
       String newPath = rootPath + "/" + apt.ICAOCode;

       // If this insert fails, the folder created above is not removed here.
       err = database.InsertVItoTable(newPath, apt);
       if( err == false ) return false;

       // the airport counts as imported even if runways or frequencies fail
       insertRWYs( database, rootPath, apt, aRWYs );
       // The two ends of each runway are stored as separate items, 'a' ends first.
       insertRWYs( database, rootPath, apt, bRWYs );
       insertVHFs( database, apt, vhfs, vhfPos);

       return true;
    }

    //---------------------------------------------------------------------------------------------------------------

    private boolean insertVHFs(FIFDatabase database, NavItem apt, VHF[] vhfs, int vhfPos)
    {
       boolean err = true;

       // Both bounds are needed, because vhfPos counts every RadioFrequency element and can exceed
       // the array size. A failed frequency makes the result false, but the loop goes on with the
       // rest.
       for(int i=0;i<vhfPos && i<MAX_VHFS;++i)
       {
          if( !insertVHF(database, apt, vhfs[i]) ) err = false;
       }

       return err;
    }

    //---------------------------------------------------------------------------------------------------------------

    private boolean insertVHF(FIFDatabase database, NavItem apt, VHF vhf)
    {
       // Incomplete entries are logged and skipped, including slots never filled by the parser,
       // whose fields stay at their defaults.
       if( vhf.mType == 0 || vhf.mFrequency.isEmpty() || vhf.mName.isEmpty() || apt.ICAOCode.isEmpty())
       {
          Log.d("AAA", apt.ICAOCode + ", " + "type: " + VHF.GetAbbreviation(vhf.mType) + ", CS:" + vhf.mName + ", " + vhf.mFrequency);
          return false;
       }

       vhf.mCountryCode = COUNTRY_CODE;
       vhf.mICAOCode = apt.ICAOCode;
       vhf.mIssueDate = apt.IssueDate;
       vhf.mIssueType = apt.IssueType;
       vhf.mPriority = -1;
       // An unparseable frequency still gets stored, with a two-space info placeholder instead of
       // computed info.
       try { vhf.mFrequencyInfo = VHF.getFrequencyInfo(vhf.mFrequency); }
       catch (IllegalArgumentException e)
       {
          Log.d("AAA", "VHF is bad: " + apt.ICAOCode + ", " + vhf.mFrequency);
          vhf.mFrequencyInfo = "  ";
       }

       // Used for logging only; a non-empty spacing never changes what is stored.
       if( !VHF.getSpacing( vhf.mFrequencyInfo).isEmpty() ) Log.d("AAA", "8.333 " + apt.ICAOCode + ", " + vhf.mFrequency);
       
       // An existing entry with the same country, ICAO code, frequency and type is skipped. It
       // reports false, so insertVHFs counts it as a failure.
       if( database.checkIfCommExists( vhf.mCountryCode, vhf.mICAOCode, vhf.mFrequency, vhf.mType, null) > 0 ) return false;
       return database.insertCommToTable( vhf );
    }

    //---------------------------------------------------------------------------------------------------------------

    private boolean insertRWYs(FIFDatabase database, String rootPath, NavItem apt, RWY[] RWYs)
    {
       // The first failed insert stops the remaining runways of this array. Slots that createRWY
       // rejects are skipped without error.
       for( int i=0;i<MAX_RWYS;++i )
       {
          NavItem ni = createRWY(apt, RWYs[i]);
          if( ni != null )
          {
             boolean err = database.InsertVItoTable(rootPath + "/" + apt.ICAOCode, ni);
             if (!err) return false;
          }
       }
       return true;
    }

    //---------------------------------------------------------------------------------------------------------------

    private NavItem createRWY(NavItem apt, RWY rwy)
    {
       // Every field must have been set by the parser. Default slots fail at the empty name, and a
       // runway missing any coordinate is dropped.
       if( rwy.mName.isEmpty() ) return null;
       if( rwy.mWidth_m < 0 ) return null;
       if( rwy.mThrLat == -1000000d ) return null;
       if( rwy.mThrLon == -1000000d ) return null;
       if( rwy.mEndLat == -1000000d ) return null;
       if( rwy.mEndLon == -1000000d ) return null;

       NavItem ni = new NavItem();

       ni.ItemType = 7;
       ni.countryCode = apt.countryCode;
       ni.ICAOCode = apt.ICAOCode;
       ni.IssueDate = apt.IssueDate;
       ni.IssueType = 1;
       ni.Name = rwy.mName;
       ni.Notes = rwy.mNotes;
       ni.Detail = rwy.mDetail;
       // For example, 30 m gives about 98.4 ft.
       ni.RWYWidth = rwy.mWidth_m / 0.30480000376701355d; // width in ft
       ni.Latitude = rwy.mThrLat;
       ni.Longitude = rwy.mThrLon;
       ni.RWYEndLatitude = rwy.mEndLat;
       ni.RWYEndLongitude = rwy.mEndLon;

       // Terrain elevation at the threshold is preferred. If it is missing, the airport elevation
       // is used, which is already in feet and needs no conversion.
       float altitude = ElevationData.getOnePointElevation3( ni.Latitude, ni.Longitude );
       if( altitude == -1000000f ) altitude = apt.Elev;
       else altitude /= 0.3048f; // metres to feet

       // This is reached only when the terrain lookup and the airport elevation are both missing.
       if( altitude == -1000000f )
       {
          Log.d("AAA", apt.ICAOCode + ", " + "Bad elev");
          return null;
       }
       // Adding 0.98 before truncation rounds up any fraction above 0.02: 328.08 gives 329, while
       // 328.01 gives 328.
       ni.Elev = (int)(altitude + 0.98);
       // This runs only after both the threshold and the end coordinates have been set above.
       ni.calculateRWYLengthAndDirections();

       return ni;
    }

    //---------------------------------------------------------------------------------------------------------------

    private void cleanRWYs(RWY[] aRWYs, RWY[] bRWYs)
    {
       // New objects, not reset fields, so each airport starts from the RWY defaults.
       for (int i = 0; i< MAX_RWYS;++i)
       {
          aRWYs[i] = new RWY();
          bRWYs[i] = new RWY();
       }
    }

    private void cleanVHFs(VHF[] vhfs)
    {
       for (int i = 0; i< MAX_VHFS;++i)
       {
          vhfs[i] = new VHF();
       }
    }

    //---------------------------------------------------------------------------------------------------------------

    private int getRWYIndex(String property)
    {
       // The digits are tested from 1 to 5, and the first one found anywhere in the name wins. For
       // example, "Rwy2aThrLat" gives 1, and a name with none of these digits gives -1.
       if( property.contains("1") ) return 0;
       if( property.contains("2") ) return 1;
       if( property.contains("3") ) return 2;
       if( property.contains("4") ) return 3;
       if( property.contains("5") ) return 4;
       return -1;
    }

    private boolean getIsA(String property, int i)
    {
       // For index 1 this builds "2a", so "Rwy2aThrLat" selects the 'a' end and "Rwy2bThrLat"
       // selects the 'b' end.
       String guess = String.format("%da", (i+1) );
       return  property.contains(guess);
    }

    /**
     * This returns null for index -1, and the add methods then dereference it. The
     * NullPointerException is not a NumberFormatException, so it reaches parseAirports.
     */
    private RWY getRWY(String property, RWY[] aRWYs, RWY[] bRWYs)
    {
       int i = getRWYIndex(property);
       if( i >= 0 && i < MAX_RWYS )
       {
          boolean A = getIsA(property, i);
          if (A) return aRWYs[i];
          else   return bRWYs[i];
       }
       else return null;
    }

    //---------------------------------------------------------------------------------------------------------------

    private boolean addThrLat(String property, String value, RWY[] aRWYs, RWY[] bRWYs)
    {
       try
       {
          // Parsing comes before the runway lookup, so "NIL" or other non-numeric text returns
          // false without touching any runway.
          double lat = Double.valueOf( value );
          RWY rwy = getRWY( property, aRWYs, bRWYs );
          rwy.mThrLat = lat;
          return true;
       }
       catch (NumberFormatException e) { }

       return false;
    }

    private boolean addThrLon(String property, String value, RWY[] aRWYs, RWY[] bRWYs)
    {
       try
       {
          double lon = Double.valueOf( value );
          RWY rwy = getRWY( property, aRWYs, bRWYs );
          rwy.mThrLon = lon;
          return true;
       }
       catch (NumberFormatException e) { }

       return false;
    }

    private boolean addEndLat(String property, String value, RWY[] aRWYs, RWY[] bRWYs)
    {
       try
       {
          double lat = Double.valueOf( value );
          RWY rwy = getRWY( property, aRWYs, bRWYs );
          rwy.mEndLat = lat;
          return true;
       }
       catch (NumberFormatException e) { }

       return false;
    }

    private boolean addEndLon(String property, String value, RWY[] aRWYs, RWY[] bRWYs)
    {
       try
       {
          double lon = Double.valueOf( value );
          RWY rwy = getRWY( property, aRWYs, bRWYs );
          rwy.mEndLon = lon;
          return true;
       }
       catch (NumberFormatException e) { }

       return false;
    }

    private boolean addThrName(String property, String value, RWY[] aRWYs, RWY[] bRWYs)
    {
       // The caller logs only the empty case, since NIL is an expected placeholder.
       if( value.isEmpty() ) return false;
       if( value.equalsIgnoreCase("NIL") ) return false;

       RWY rwy = getRWY(property, aRWYs, bRWYs);
       // "09" is stored as "RWY 09". createRWY treats a non-empty name as proof that the slot was
       // filled.
       rwy.mName = "RWY " + value;
       return true;
    }

    private boolean addRWYWidth(String property, String value, RWY[] aRWYs, RWY[] bRWYs)
    {
       try
       {
          // One width is shared by both ends of the runway. A -1 index raises an exception that is
          // not caught here.
          double w = Double.valueOf( value );
          int i = getRWYIndex(property);
          aRWYs[i].mWidth_m = w;
          bRWYs[i].mWidth_m = w;
          return true;
       }
       catch (NumberFormatException e) { e.printStackTrace(); }

       return false;
    }

    private boolean addSurfaceToRWY(String property, String value, RWY[] aRWYs, RWY[] bRWYs)
    {
       int surface = 0;

       // An unknown surface gets detail 0 but is still written, with its raw text in Notes, and
       // the false return makes the caller log it.
       if( value.equalsIgnoreCase("asfalto")) surface = 1;
       else if( value.equalsIgnoreCase("cemento") ) surface = 1;
       else if( value.equalsIgnoreCase("tarmac") ) surface = 1;
       else if( value.equalsIgnoreCase("terra") ) surface = 5;
       else if( value.equalsIgnoreCase("erba") ) surface = 2;
       else if( value.equalsIgnoreCase("sabbia") ) surface = 2;
       else if( value.equalsIgnoreCase("pietrisco") ) surface = 2;
       else if( value.equalsIgnoreCase("stabilizzato") ) surface = 5;
       else if( value.equalsIgnoreCase("acqua") ) surface = 3;
       // mixed surfaces
       else if( value.equalsIgnoreCase("erba-sabbia") ) surface = 2;
       else if( value.equalsIgnoreCase("terra-erba") ) surface = 2;
       else if( value.equalsIgnoreCase("asfalto-terra") ) surface = 1;
       else if( value.equalsIgnoreCase("asfalto-erba") ) surface = 1;

       // The surface applies to both ends of the runway at this index.
       int i = getRWYIndex(property);
       aRWYs[i].mDetail = surface;
       bRWYs[i].mDetail = surface;
       aRWYs[i].mNotes = value;
       bRWYs[i].mNotes = value;

       return surface != 0;
    }

    //---------------------------------------------------------------------------------------------------------------

    public class RWY
    {
       int mDetail = 0;
       String mName = "";
       String mNotes = "";
       double mWidth_m = -1000000d;

       double mThrLat = -1000000d;
       double mThrLon = -1000000d;
       double mEndLat = -1000000d;
       double mEndLon = -1000000d;
    }

    //---------------------------------------------------------------------------------------------------------------

    public void testAirportsThread(final Context context)
    {
       // The toast runs on the calling thread, while the check sleeps for two seconds on a new
       // thread before opening the database.
       InfoEngine.Toast(context, "Test Avioportolano", 0);
       Thread th = new Thread()
       {
          public void run()
          {
             try { sleep( 2000 ); }
             catch (InterruptedException e) { }

             // The thread opens and closes its own read-only database instance, so it does not
             // share the caller's instance.
             FIFDatabase database = new FIFDatabase();
             database.OpenForReadOnly();
             testAirports(context, database);
             database.Close();

             Log.d("AAA", "Avioportolano check finishedAvio");
          }
       };
       th.start();
    }

    private void testAirports( final Context context, FIFDatabase database )
    {
       // The first column of each row is read as an ICAO code of an item under AVIO_FOLDER.
       Cursor cursorAvio = database.GetVIItemsListBoxCursorWithSubfolders(AVIO_FOLDER, "SELECT text_res1", 8,
               -1, "", "", "", true, true, "");
       if (cursorAvio != null)
       {
          Log.d("AAA", "Avioportolano Items = " + cursorAvio.getCount());

          cursorAvio.moveToFirst();
          while( !cursorAvio.isAfterLast() )
          {
             String icaoAvio = cursorAvio.getString(0);

             // Each code is looked up under this fixed path. Any match, and any failed query, is
             // logged only; nothing is changed.
             String searchPath = "World database/Italy/Airports/" + icaoAvio;
             Cursor cursorWD = database.GetVIItemsListBoxCursorWithSubfolders( searchPath, "SELECT text_res1", 8,
                     -1, "", "", "", true, true, "");
             if( cursorWD != null )
             {
                int founded = cursorWD.getCount();
                if( founded > 0 )
                {
                   Log.d("AAA", icaoAvio + ", founded = " + cursorWD.getCount());
                }

                cursorWD.close();
             }
             else
             {
                Log.d("AAA", "Cursor error = " + icaoAvio );
             }

             // The cursor must advance at the end of each pass, or the loop would never reach
             // isAfterLast.
             cursorAvio.moveToNext();
          }
          cursorAvio.close();
       }
       else
       {
          Log.d("AAA", "Error finding Avio" );
       }
    }

    private boolean isInBlackList( String icao )
    {
       // A linear scan with a case-insensitive match, so "liaf" is blacklisted too.
       for( int i=0;i<BLACK_ICAO_LIST.length;++i )
       {
          if( BLACK_ICAO_LIST[i].equalsIgnoreCase(icao) ) return true;
       }

       return false;
    }
}
