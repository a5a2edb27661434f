/*
 * Exports navigation items from the app database to KML, GPX or the KML-based GIW format, writes
 * semicolon-separated correction lines for airports, runways, navaids and related items, and
 * imports GPX, KML/GIW, WPT and one named XML file back into the database. The public entry points
 * export, exportCorrectionCsv and importFile each open their own FIFDatabase, then either walk the
 * folder tree recursively through cursors or stream-parse the input file, and close the database
 * before returning a Result. The NavItem list passed to the constructor is the list shown in the
 * UI; its indexes and isSelected flags drive the single-item and selected-items export modes.
 * Progress text goes to an optional dialog and is posted to the UI thread, because these loops can
 * run on a background thread.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookList;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.Vhf;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AvioportolanoImport;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Helper for export and import of NavItems
 */

public class ExportImportHelper
{
    //******************** Fields ********************//
    private ProgressDlg progressDlg;                // Progress dialog
    /**
     * Read by index in the export modes: itemIndex >= 0 picks one entry, -2 picks every entry
     * whose isSelected is true. Entries are only used for itemType, name, itemId and notes; full
     * item data is reloaded from the database before it is written.
     */
    private ArrayList<NavItem> navItemList;         // List of displayed NavItems

    /**
     * Used for string resources and, in setProgressMessageAsync, cast to Activity to reach the UI
     * thread, so a dialog-backed helper needs an Activity context.
     */
    private Context context;

    // VRP imports
    private static final String POLAND_VRP_IMPORT = "PolandVRP_UTF.gpx";
    /**
     * File names compared case-insensitively with the imported file name. A match switches on
     * per-source checks and rewrites of each item before it is saved (checkPolandVRPs, the
     * Australia block in importGpxFile, checkAustriaVRP).
     */
    private static final String AUSTRALIA_IMPORT = "AustraliaFIF.gpx";
    private static final String AUSTRIA_VRP = "AustriaVRPs_FIF.kml";

    // KML exports
    private static final String KML_RWY_STYLE0 = "rwystyle0";       // mag dir < 180
    /**
     * Style ids defined once in the KML Document header and referenced from runway Placemarks as
     * "#" + id, so the two directions get different line colours.
     */
    private static final String KML_RWY_STYLE1 = "rwystyle1";       // mag dir >= 180


    //******************** Constructor ********************//

    public ExportImportHelper( Context context1, ProgressDlg progressDlg1, ArrayList<NavItem> navItemList1)
    {
        // Only stores references. The list is not copied, so later changes to the UI list,
        // including selection flags, are seen by later export calls.
        context = context1;
        progressDlg = progressDlg1;
        navItemList = navItemList1;
    }

    //******************** Export methods ********************//

    // Test validity and return airport definition string followed by its VHF lines
    private String GetCorrectionAptString( FIFDatabase db, NavItem navItem, String countryCode )
    {
        // Derives the airport ICAO from the first four characters of the name, checks it, then
        // builds one "A" line followed by one "V" line per VHF frequency of that airport. An empty
        // string means the airport is skipped, and in that case no VHF lines are written either.
        String ret = "";

        // Overwrites navItem.icao. Example: name "LKPR Praha" gives icao "LKPR"; a three-letter
        // name "ABC" becomes the ICAO as is. getAptRestName depends on this value, so this step
        // must come first.
        navItem.icao = (navItem.name.length() > 4) ? navItem.name.substring(0, 4) : navItem.name;

        // Test validity
        if ( !testIcaoAndCountryCode( navItem.icao, countryCode ) )
            return "";

        // Field order: ICAO, country, "A", name without ICAO, latitude, longitude (five decimals),
        // declination such as "E0035", elevation cut to an int, notes, a fixed code, detail, main
        // runway true direction. Each line ends with CR LF.
        ret = ret+navItem.icao+";"+countryCode+";"+"A;"+getAptRestName(navItem)+";"+getCoordStr( navItem.latitude )+";"+getCoordStr( navItem.longitude )+";"+getDeclinationStr( navItem )+
                ";"+(int)navItem.elev+";"+navItem.notes+";"+"2604"+";"+navItem.detail+";"+navItem.rwyMainTrueDir+"\r\n";

        // Append VHF frequencies
        ret = ret+ getVhfCorrectionString( db, navItem.country, navItem.icao );

        // Returns the airport line plus any VHF lines. getVhfCorrectionString gives "" when the
        // VHF cursor is null or empty.
        return ret;
    }

    // Save one NavItem parsed from KML file to database
    // Returns 1 if one item was saved correctly, otherwise 0
    private int SaveNavItemFromKml( FIFDatabase db, String path, NavItem navItem, boolean insertNew, Folders folders, String parentPath )
    {
        // Check coordinates and name
        if (navItem.latitude == -1E06 ||  navItem.longitude == -1E06)
            return 0;
        // -1E06 is the marker that the coordinate translators set before parsing and keep when
        // parsing fails, so a Placemark without usable coordinates or a name is dropped here and
        // counts 0 toward importedCount.
        if (navItem.name.length() == 0)
            return 0;

        // Write folder to database if necessary
        String folderPath = FIFDatabase.addFolderToPath(parentPath,path);
        // Creates every folder level of parentPath + path before the insert. The Folders stack
        // gives the notes collected from the KML Folder elements. A failure here drops the item
        // instead of saving it outside its folder.
        if (!db.createNavItemPath(folderPath, true, -1, folders))
            return 0;

        // Add new NavItem to database
        boolean result = db.insertOrUpdateNavItem(folderPath, navItem, insertNew);

        // The return value is added straight to importedCount by importKmlFile, which is why it is
        // 1 or 0 and not a boolean.
        return (result) ? 1: 0;
    }

    // Translate LineString KML line coordinates string into NavItem instance
    // Returns true if coordinates are valid for runway, otherwise false
    // Example: <coordinates>-121.10,37.37,0 -121.10,37.38,0</coordinates>
    private boolean TranslateKmlLineCoordinates( NavItem navItem, String kmlCoordinates )
    {
        // Parses two KML points "lon,lat,ele lon2,lat2" into a runway threshold and end, then
        // derives length, true and magnetic direction, and default approach values. Every failure
        // path resets latitude and longitude to -1E06 so that SaveNavItemFromKml later rejects the
        // item. Number format errors are caught and give false, but in that case the coordinates
        // may keep a partly parsed value.
        try
        {
            double rwyEndLongitude;
            double rwyEndLatitude;

            // len is the original length. The scan loops stop before the appended comma, while
            // indexOf can still find that comma as the end of the last number.
            int len = kmlCoordinates.length();
            navItem.latitude = -1E06;
            navItem.longitude = -1E06;
            // With the trailing comma, the end latitude in "...,37.38" is still followed by a
            // comma even when the second point has no altitude, e.g. "-121.10,37.37,0
            // -121.10,37.38" becomes "...,37.38,".
            String str = kmlCoordinates+",";        // the last comma is for correct working this method

            // Find first digit or sign or finish string if not found
            int pos = 0;                            // Find begin of coordinates
            // Skips leading whitespace or text up to the first sign or digit. A string with
            // neither returns false at once, and the coordinates stay at -1E06.
            for (; pos < len; pos++)
            {
                char ch = str.charAt(pos);
                if (ch == '+' || ch == '-' || ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' ||
                        ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9')
                    break;
            }
            if (pos == len)
            {
                return false;
            }

            // Find separator and longitude
            int posComma = str.indexOf(",",pos);
            if (posComma == -1)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }
            // The first number is the longitude, because KML lists longitude before latitude.
            // Example: "-121.10,37.37,0 ..." gives longitude -121.10; a value outside ±180 rejects
            // the runway.
            navItem.longitude = Double.valueOf(str.substring(pos, posComma));
            if (navItem.longitude > 180.0 || navItem.longitude < -180.0)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }

            pos = posComma + 1;

            // Find separator and latitude
            if (pos > len-1)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }
            posComma = str.indexOf(",",pos);
            if (posComma == -1)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }
            navItem.latitude = Double.valueOf(str.substring(pos, posComma));
            if (navItem.latitude > 90.0 || navItem.latitude < -90.0)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }

            pos = posComma + 1;

            // Find separator and elevation
            if (pos > len-1)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }
            // The elevation must end with a space that separates it from the second point. A
            // single point, or two points separated only by a newline, fails here.
            int posSpace = str.indexOf(" ",pos);
            if (posSpace == -1)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }
            // KML altitude is in metres and is stored in feet. Example: "100" → 100 / 0.3048 =
            // 328.08 → 328 ft. Values outside -1000..30000 ft reject the runway.
            navItem.elev = Float.valueOf(str.substring(pos, posSpace));
            navItem.elev = Math.round(navItem.elev / 0.3048F);    // meters -> feet
            if (navItem.elev > 30000.0f || navItem.elev < -1000.0f)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }

            pos = posSpace + 1;

            // Find separator and runway end longitude
            posComma = str.indexOf(",",pos);
            if (posComma == -1)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }
            // The second point is the runway end. Its own altitude is not read: the search for the
            // end latitude stops at the next comma.
            rwyEndLongitude = Double.valueOf(str.substring(pos, posComma));
            if (rwyEndLongitude > 180.0 || rwyEndLongitude < -180.0)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }

            pos = posComma + 1;

            // Find separator and runway end latitude
            if (pos > len-1)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }
            posComma = str.indexOf(",",pos);
            if (posComma == -1)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }
            rwyEndLatitude = Double.valueOf(str.substring(pos, posComma));
            if (rwyEndLatitude > 90.0 || rwyEndLatitude < -90.0)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }

            // Compute other NavItem properties
            navItem.rwyEndLatitude = rwyEndLatitude;
            navItem.rwyEndLongitude = rwyEndLongitude;

            // Try to calculate runway length and directions from item data
            boolean result = navItem.calculateRWYLengthAndDirections();

            // If not possible, then use coordinates
            if (!result)
            {
                // Fallback when the item cannot compute these values from its own fields: the
                // length is the great-circle distance between the two points divided by 0.3048,
                // and the direction is the bearing from threshold to end, moved into 0..360 when
                // negative.
                navItem.rwyLength = Math.round(NavigationEngine.getDistanceBetween(navItem.latitude, navItem.longitude, rwyEndLatitude, rwyEndLongitude) / 0.3048F);	// m -> ft
                navItem.trueDirection = (float)NavigationEngine.getBearingTo(navItem.latitude, navItem.longitude, rwyEndLatitude, rwyEndLongitude);
                if (navItem.trueDirection < 0) navItem.trueDirection += 360;
            }

            // Accepts runways from 100 to 15000 ft only. Shorter segments and longer lines are
            // treated as something other than a runway and are rejected like bad coordinates.
            if (navItem.rwyLength > 15000.0f || navItem.rwyLength < 100.0f)
            {
                navItem.latitude = -1E06;
                navItem.longitude = -1E06;
                return false;
            }

            // Calculate declination and magnetic direction
            navItem.magVar = navItem.calculateMagVar();
            // Magnetic = true minus variation, wrapped into 0..360. Example: true 10°, variation
            // +15° → -5 → 355°; true 355°, variation -10° → 365 → 5°.
            navItem.magDir = navItem.trueDirection-navItem.magVar;
            if (navItem.magDir > 360)
                navItem.magDir -= 360;
            if (navItem.magDir < 0)
                navItem.magDir += 360;

            // Threshold altitude, angle
            navItem.thrCrossAltitude = 50.0f;
            // Fixed approach defaults, since a KML line holds no threshold crossing height or
            // glide angle.
            navItem.descentAngle = 3.0f;

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // Test Vrp Austria item symbols
    // Returns true if the item is valid and NavItem is updated, otherwise false
    private boolean checkAustriaVRP( NavItem navItem )
    {
        // Splits Austrian VRP names of the form two capital letters plus point name into ICAO "LO"
        // + letters and the point name, and marks the item with type 6, detail 1, flight rule 1.
        // Names shorter than three characters, or not starting with two ASCII capitals, are logged
        // and skipped.
        if (navItem.name.length() < 3)
        {
            Log.d("AAA", "Excluded1: "+navItem.name+"   /    "+navItem.notes);
            return false;
        }

        char ch0 = navItem.name.charAt(0);
        char ch1 = navItem.name.charAt(1);
        if (ch0 < 'A' || ch0 > 'Z' || ch1 < 'A' || ch1 > 'Z')
        {
            Log.d("AAA", "Excluded2: "+navItem.name+"   /    "+navItem.notes);
            return false;
        }

        // Example: name "SBNOVEMBER" → icao "LOSB", name "NOVEMBER". The upper-casing is needed
        // only for the rest of the name, because the first two characters were already checked to
        // be capitals.
        navItem.icao = "LO"+navItem.name.substring(0,2).toUpperCase().trim();
        navItem.name = navItem.name.substring(2).toUpperCase().trim();
        navItem.itemType = 6;
        navItem.detail = 1;
        navItem.flightRule = 1;
        // Removes the ICAO from the notes (replaceAll treats it as a pattern, and four capital
        // letters match only themselves), then tidies capitalisation with firstLetterUpperCase.
        navItem.notes = navItem.notes.replaceAll(navItem.icao,"").trim();
        navItem.notes = firstLetterUpperCase( navItem.notes );

        return true;
    }

    // Test and correct Poland VRP item
    // Returns true if the item is valid and NavItem is updated, otherwise false
    private boolean checkPolandVRPs( NavItem navItem )
    {
        // Poland VRP entries whose notes mention an NDB or VOR are excluded, so only visual
        // reporting points are kept.
        if (navItem.notes.contains("NDB ") || navItem.notes.contains("VOR "))
        {
            Log.d("AAA", "Excluded1: "+navItem.name+" / "+navItem.notes);
            return false;
        }
        // Expects "ICAO NAME": a four-character code, a space at index 4, and at least one more
        // character. Example: "EPWA CHARL" → icao "EPWA", name "CHARL".
        if (navItem.name.length() < 6 || navItem.name.charAt(4) != ' ')
        {
            Log.d("AAA", "Excluded2: "+navItem.name+" / "+navItem.notes);
            return false;
        }

        // trim on the ICAO part handles codes shorter than four characters padded with spaces; the
        // name keeps everything after index 4.
        navItem.icao = navItem.name.substring(0,4).trim();
        navItem.name = navItem.name.substring(4).trim();

        navItem.itemType = 6;
        navItem.detail = 1;
        navItem.flightRule = 1;

        // Expands names cut to five characters back to the full spelling-alphabet words, e.g.
        // "CHARL" → "CHARLIE", which firstLetterUpperCase then turns into "Charlie". "ALPHA" is
        // rewritten as "ALFA".
        if (navItem.name.equalsIgnoreCase("ALPHA"))
            navItem.name = "ALFA";
        else if (navItem.name.equalsIgnoreCase( "CHARL"))
            navItem.name = "CHARLIE";
        else if (navItem.name.equalsIgnoreCase( "FOXTR"))
            navItem.name = "FOXTROT";
        else if (navItem.name.equalsIgnoreCase( "JULIE"))
            navItem.name = "JULIETT";
        else if (navItem.name.equalsIgnoreCase( "NOVEM"))
            navItem.name = "NOVEMBER";
        else if (navItem.name.equalsIgnoreCase( "SIERR"))
            navItem.name = "SIERRA";
        else if (navItem.name.equalsIgnoreCase( "UNIFO"))
            navItem.name = "UNIFORM";
        else if (navItem.name.equalsIgnoreCase( "WHISK"))
            navItem.name = "WHISKY";

        // Both fields go through the same title-casing, so known abbreviations such as CTR or ATZ
        // in the notes stay upper case.
        navItem.name = firstLetterUpperCase( navItem.name );
        navItem.notes = firstLetterUpperCase( navItem.notes );

        return true;
    }

    /**
     * Depth-first walk of the folder tree under path: all subfolders (itemType 100) are written
     * before the items of the folder itself. Returns false when a cursor cannot be opened or a
     * subfolder fails; a single item that cannot be written does not stop the walk.
     */
    private boolean exportCorrectionFolder( FIFDatabase db, FileOutputStream fos, String path, String countryCode )
    {
        // The folder cursor holds only list-box data, enough to tell folders (itemType 100) by
        // name. Full item data comes from the second cursor.
        Cursor cursorFolders = db.getNavItemFolderListBoxCursor(path);
        if (cursorFolders != null)
        {
            cursorFolders.moveToFirst();
            while (cursorFolders.isAfterLast() == false)
            {
                NavItem navItem = new NavItem();
                db.fillNavItemFolderForListBox(navItem, cursorFolders);
                // Recursion builds the child path with addFolderToPath, so nested folders are
                // reached to any depth.
                if (navItem.itemType == 100)
                {
                    if (exportCorrectionFolder(db,fos,FIFDatabase.addFolderToPath(path,navItem.name),countryCode) == false)
                        return false;
                }
                cursorFolders.moveToNext();
            }
            cursorFolders.close();
        }
        else
        {
            return false;
        }

        // Items for correction come from their own cursor query, separate from the GPX/KML export
        // query, and each is filled fully with readNavItemFromCursor.
        Cursor cursorNavItems = db.getNavItemCursorForCorrection(path);
        if (cursorNavItems != null)
        {
            cursorNavItems.moveToFirst();
            while (cursorNavItems.isAfterLast() == false)
            {
                NavItem navItem = new NavItem();
                db.readNavItemFromCursor(navItem, cursorNavItems);
                exportCorrectionNavItem( db, fos, navItem, countryCode );
                cursorNavItems.moveToNext();
            }
            cursorNavItems.close();
        }
        else
        {
            return false;
        }
        return true;
    }

    // Export navaid to correction CSV
    private boolean exportCorrectionNavItem( FIFDatabase db, FileOutputStream fos, NavItem navItem, String countryCode )
    {
        // Sends each item type to its line builder: 0 ILS, 1 and 4 navaid, 5 waypoint, 6 turning
        // point, 7 runway, 8 airport with VHF, 9 obstacle. Other types return false and write
        // nothing. A builder that returns "" (failed ICAO or country check) writes nothing but
        // still returns true.
        String line = "";
        switch(navItem.itemType)
        {
            case 0:
                line = getCorrectionIlsString(navItem, countryCode);
                break;
            case 1:
                line = getCorrectionNavAidString(navItem, countryCode);
                break;
            case 4:
                line = getCorrectionNavAidString(navItem, countryCode);
                break;
            case 5:
                line = getCorrectionWptString(navItem, countryCode);
                break;
            case 6:
                line = getCorrectionTwptTString(navItem, countryCode);
                break;
            case 7:
                line = getCorrectionRwyString(navItem, countryCode);
                break;
            case 8:
                line = GetCorrectionAptString(db, navItem, countryCode);
                break;
            case 9:
                line = getCorrectionObstString(navItem, countryCode);
                break;
            default:
                return false;
        }

        // Lines are encoded with the platform default charset and written straight to the stream.
        // Each builder adds its own CR LF.
        if (line.length() != 0)
        {
            byte[] buffer = line.getBytes();
            try
            {
                fos.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }

    // Writes all NavItems in one folder in GPX format, including subfolders
    private boolean exportNavItemFolderGPX( FIFDatabase db, XmlSerializer serializer, String path, String folderName )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // For all subfolder of path
        Cursor cursorFolders = db.getNavItemFolderListBoxCursor(path);
        // GPX has no folder element, so subfolders are flattened: the waypoints of every subfolder
        // are written first, then those of this folder, all as siblings under <gpx>.
        if (cursorFolders != null)
        {
            cursorFolders.moveToFirst();
            while (cursorFolders.isAfterLast() == false)
            {
                NavListItem navItem = new NavListItem();
                db.fillNavItemFolderForListBox(navItem, cursorFolders);
                if (navItem.itemType == 100)
                {
                    if (!exportNavItemFolderGPX(db,serializer,FIFDatabase.addFolderToPath(path,navItem.name),navItem.name))
                        return false;
                }
                cursorFolders.moveToNext();
            }
            cursorFolders.close();
        }

        // Export all NavItems in current path
        Cursor cursorNavItems = db.getNavItemsCursor(path);
        // A null cursor is silently skipped here. Only a failed recursive call makes this method
        // return false.
        if (cursorNavItems != null)
        {
            cursorNavItems.moveToFirst();
            while (cursorNavItems.isAfterLast() == false)
            {
                NavItem navItem = new NavItem();
                db.readNavItemFromCursor(navItem, cursorNavItems);
                exportOneNavItemGPX(serializer, navItem);
                cursorNavItems.moveToNext();
            }
            cursorNavItems.close();
        }

        return true;
    }

    // Export all NavItem folders in KML and Garmin KML subtype GIW
    private boolean exportNavItemFoldersKmlGiw( FIFDatabase db, XmlSerializer serializer, String path, String folderName,
                                                int selectedFormatIndex, String description )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Show progress
        setProgressMessageAsync( path+"\n"+ context.getString(R.string.dialogs_PleaseWait) );

        // Start folder
        if (folderName.length() != 0)
        {
            // Opens a KML Folder only for named folders. The top-level call passes "", so those
            // items sit directly in the Document, and the Folder is closed after the recursion and
            // item loop.
            serializer.startTag("", "Folder");
            serializer.startTag("", "name");
            serializer.text(folderName);
            serializer.endTag("", "name");
            // Only the GIW format (6) writes the folder notes as a <notes> child. importKmlFile
            // reads that element back into the Folders stack.
            if (selectedFormatIndex == 6)
            {
                serializer.startTag("", "notes");
                serializer.text(description);
                serializer.endTag("", "notes");
            }
            // open=0 makes viewers show the folder collapsed.
            serializer.startTag("", "open");
            serializer.text("0");
            serializer.endTag("", "open");
        }

        // For all subfolder of path
        Cursor cursorFolders = db.getNavItemFolderListBoxCursor(path);
        if (cursorFolders != null)
        {
            cursorFolders.moveToFirst();
            while (cursorFolders.isAfterLast() == false)
            {
                NavListItem navItem = new NavListItem();
                db.fillNavItemFolderForListBox(navItem, cursorFolders);
                if (navItem.itemType == 100)
                {
                    // Passes the subfolder's own notes as its description, so each Folder gets its
                    // own notes when written as GIW.
                    if (!exportNavItemFoldersKmlGiw(db,serializer,FIFDatabase.addFolderToPath(path,navItem.name),navItem.name,selectedFormatIndex,navItem.notes))
                        return false;
                }
                cursorFolders.moveToNext();
            }
            cursorFolders.close();
        }

        // Export all NavItems in current path
        Cursor cursorNavItems = db.getNavItemsCursor(path);
        if (cursorNavItems != null)
        {
            cursorNavItems.moveToFirst();
            while (cursorNavItems.isAfterLast() == false)
            {
                NavItem navItem = new NavItem();
                db.readNavItemFromCursor(navItem, cursorNavItems);
                exportOneNavItemKmlGiw(serializer, navItem, selectedFormatIndex);
                cursorNavItems.moveToNext();
            }
            cursorNavItems.close();
        }

        // End folder
        if (folderName.length() != 0)
        {
            // Must match the startTag above under the same non-empty condition, or the
            // XmlSerializer would fail on the unbalanced tags.
            serializer.endTag("", "Folder");
        }

        return true;
    }

    // Exports one item selected by itemIndex from navItemList to GPX file
    private void exportNavItemFromListGPX( FIFDatabase db, XmlSerializer serializer, String path, int itemIndex )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Get item from navItemList, folders are exported whole
        NavItem navItem = navItemList.get(itemIndex);
        // A folder entry is exported with its whole subtree. Its path is built from the path of
        // the displayed list plus the folder name.
        if (navItem.itemType == 100)
        {
            exportNavItemFolderGPX(db,serializer,FIFDatabase.addFolderToPath(path,navItem.name),navItem.name);
            return;
        }

        // Load NavItem from database
        navItem = db.getNavItem(navItem.itemId);
        // The list entry is reloaded by itemId because it may hold only list fields. An item that
        // is gone from the database is skipped silently.
        if (navItem == null)
            return;

        exportOneNavItemGPX(serializer, navItem);
    }

    // Exports one item selected by itemIndex from navItemList to KML or GIW file
    private void exportNavItemFromListKmlGiw( FIFDatabase db, XmlSerializer serializer, int selectedFormatIndex, String path, int itemIndex ) throws Exception
    {
        // Get item from navItemList, folders are exported whole
        NavItem navItem = navItemList.get(itemIndex);
        // Same rule as the GPX variant. The folder's notes become the GIW folder description.
        if (navItem.itemType == 100)
        {
            exportNavItemFoldersKmlGiw(db,serializer,FIFDatabase.addFolderToPath(path,navItem.name),navItem.name,selectedFormatIndex,navItem.notes);
            return;
        }

        // Load NavItem from database
        navItem = db.getNavItem(navItem.itemId);
        if (navItem == null)
            return;

        exportOneNavItemKmlGiw(serializer, navItem, selectedFormatIndex);
    }


    // Export NavItem to Garmin KML subtype GIW format with FIF-specific fields
    // Result: true - successful, false - failed
    private boolean exportNavItemGiw( XmlSerializer serializer, NavItem navItem )
    {
        // Writes every stored field of the item as a <GPSILSVORWayPoint> element with vi*
        // children, so a GIW file keeps data that plain KML cannot. importKmlFile reads these same
        // tag names back, so names added or changed here must be changed there too.
        boolean ok = true;
        try
        {
            // Numbers are written with Java's default string form, e.g. "50.1" or "-1000000.0" for
            // a -1E06 marker, which Float.valueOf and Integer.valueOf on import read back.
            serializer.startTag("", "GPSILSVORWayPoint");

                serializer.startTag("", "viItemType");
                serializer.text("" + navItem.itemType);
                serializer.endTag("", "viItemType");

                serializer.startTag("", "viName");
                serializer.text("" + navItem.name);
                serializer.endTag("", "viName");

                serializer.startTag("", "viPath");
                serializer.text("" + navItem.path);
                serializer.endTag("", "viPath");

                serializer.startTag("", "viNotes");
                serializer.text("" + navItem.notes);
                serializer.endTag("", "viNotes");

                serializer.startTag("", "viDescription");
                serializer.text("" + navItem.description);
                serializer.endTag("", "viDescription");

                serializer.startTag("", "viURL");
                serializer.text("" + navItem.url);
                serializer.endTag("", "viURL");

                serializer.startTag("", "viCountryCode");
                serializer.text("" + navItem.country);
                serializer.endTag("", "viCountryCode");

                serializer.startTag("", "viLongitude");
                serializer.text("" + navItem.longitude);
                serializer.endTag("", "viLongitude");

                serializer.startTag("", "viLatitude");
                serializer.text("" + navItem.latitude);
                serializer.endTag("", "viLatitude");

                serializer.startTag("", "viElev");
                serializer.text("" + navItem.elev);
                serializer.endTag("", "viElev");

                serializer.startTag("", "viTrueDirection");
                serializer.text("" + navItem.trueDirection);
                serializer.endTag("", "viTrueDirection");

                serializer.startTag("", "viRWYLength");
                serializer.text("" + navItem.rwyLength);
                serializer.endTag("", "viRWYLength");

                serializer.startTag("", "viThresholdCrossAltitude");
                serializer.text("" + navItem.thrCrossAltitude);
                serializer.endTag("", "viThresholdCrossAltitude");

                serializer.startTag("", "viIssueDate");
                serializer.text("" + navItem.issueDate);
                serializer.endTag("", "viIssueDate");

                serializer.startTag("", "viRWYWidth");
                serializer.text("" + navItem.rwyWidth);
                serializer.endTag("", "viRWYWidth");

                serializer.startTag("", "viICAOCode");
                serializer.text("" + navItem.icao);
                serializer.endTag("", "viICAOCode");

                serializer.startTag("", "viIssueType");
                serializer.text("" + navItem.issueType);
                serializer.endTag("", "viIssueType");

                serializer.startTag("", "viLocLongitude");
                serializer.text("" + navItem.locLongitude);
                serializer.endTag("", "viLocLongitude");

                serializer.startTag("", "viLocLatitude");
                serializer.text("" + navItem.locLatitude);
                serializer.endTag("", "viLocLatitude");

                serializer.startTag("", "viLocTrueDirection");
                serializer.text("" + navItem.locTrueDir);
                serializer.endTag("", "viLocTrueDirection");

                serializer.startTag("", "viVFRIFR");
                serializer.text("" + navItem.flightRule);
                serializer.endTag("", "viVFRIFR");

                serializer.startTag("", "viDetail");
                serializer.text("" + navItem.detail);
                serializer.endTag("", "viDetail");

                serializer.startTag("", "viRWYMainDir");
                serializer.text("" + navItem.rwyMainTrueDir);
                serializer.endTag("", "viRWYMainDir");

            // Any serializer error is caught and turned into false, so one bad item does not abort
            // the whole document. Callers ignore the result.
            serializer.endTag("", "GPSILSVORWayPoint");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    // Export NavItem to KML format as Placemark with Point or runway LineString
    // Result: true - successful, false - failed
    private boolean exportNavItemKml( XmlSerializer serializer, NavItem navItem )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Writes a Placemark: a Point for ordinary items, or for localizer types with a known
        // runway length a LineString drawing the runway with an arrowhead at its end. Item types
        // that fail isThisValidNavItem are skipped and still report success.
        boolean ok = true;
        try
        {
            // Skipped items return true, so the caller cannot tell a skip from a write.
            if (!NavItem.isThisValidNavItem(navItem.itemType))
            {
                return ok;
            }

            serializer.startTag("", "Placemark");

            // Style
            if (NavItem.HasLocalizer(navItem.itemType))
            {
                // Localizer types get a colour by magnetic direction: below 180° style 0, else
                // style 1. Opposite runway ends then differ in colour.
                serializer.startTag("", "styleUrl");
                if (navItem.magDir < 180)
                    serializer.text("#" + KML_RWY_STYLE0);
                else
                    serializer.text("#" + KML_RWY_STYLE1);
                serializer.endTag("", "styleUrl");
            }

            // Name
            serializer.startTag("", "name");
            serializer.text(navItem.name);
            serializer.endTag("", "name");

            // Description
            serializer.startTag("", "description");
            serializer.text(navItem.notes);
            serializer.endTag("", "description");

            // Geographic position
            if (!NavItem.HasLocalizer(navItem.itemType) || navItem.rwyLength == -1E06F)
            {
                // A localizer item whose rwyLength is still -1E06 has no length to draw, so it is
                // written as a point like any other item.
                serializer.startTag("", "Point");
                serializer.startTag("", "coordinates");
                serializer.text(String.valueOf(navItem.longitude) + "," + String.valueOf(navItem.latitude)+",0");
                serializer.endTag("", "coordinates");
                serializer.endTag("", "Point");
            }
            else
            {
                if (NavItem.HasLocalizer(navItem.itemType))
                {
                    // Get runway end coordinates
                    double [] arrowPoints = new double[4];
                    // The end coordinates are computed first because the line and
                    // calculateEndArrow both need rwyEndLatitude/rwyEndLongitude.
                    navItem.calculateRunwayEndCoordinates();
                    navItem.calculateEndArrow(arrowPoints);

                    // Five points drawn: threshold, runway end, first arrow point, second arrow
                    // point, back to the end. KML coordinates are lon,lat,alt, with altitude in
                    // metres (feet × 0.3048), e.g. 1000 ft → 304.8 m.
                    serializer.startTag("", "LineString");
                    serializer.startTag("", "coordinates");

                    // Runway line with end arrow: begin, end, arrow points, end (elevation in meters)
                    serializer.text(String.valueOf(navItem.longitude)+","+String.valueOf(navItem.latitude)+","+String.valueOf(navItem.elev*0.3048F)+ " " +
                            String.valueOf(navItem.rwyEndLongitude)+","+String.valueOf(navItem.rwyEndLatitude)+","+String.valueOf(navItem.elev*0.3048F)+ " " +
                            String.valueOf(arrowPoints[0])+","+String.valueOf(arrowPoints[1])+","+String.valueOf(navItem.elev*0.3048F)+ " " +
                            String.valueOf(arrowPoints[2])+","+String.valueOf(arrowPoints[3])+","+String.valueOf(navItem.elev*0.3048F)+ " " +
                            String.valueOf(navItem.rwyEndLongitude)+","+String.valueOf(navItem.rwyEndLatitude)+","+String.valueOf(navItem.elev*0.3048F)
);

                    serializer.endTag("", "coordinates");
                    serializer.endTag("", "LineString");
                }
            }

            serializer.endTag("", "Placemark");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    // Export procedure start
    // Result depends on used export type: 0 = KML, 2 = GPX, 6 = GIW
    private Result exportNavItemsBegin(FIFDatabase db, String fileNavItemPath, String exportFileName, int selectedFormatIndex,
                                            String path, int itemIndex )
    {
        // Open local file
        File file = new File(FileOpenActivity.GetPath(fileNavItemPath, exportFileName, selectedFormatIndex));
        // Truncates or creates the target file, whose full path FileOpenActivity builds from
        // directory, name and format index. The stream is closed after the writers return, whether
        // they succeeded or not.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file, false);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result(2, context.getString(R.string.dialogs_FileOpenError));
        }

        // Process file in selected format and return
        Result messageResult = new Result(2, context.getString(R.string.error_Internal));
        // Format index 0 and 6 share the KML writer and differ only in how each item is written. 2
        // is GPX. Any other index returns the internal error Result.
        switch (selectedFormatIndex)
        {
            case 0:
            case 6:
                messageResult = exportNavItemsKmlGiw(db, fos, selectedFormatIndex, path, itemIndex);
                break;
            case 2:
                messageResult = exportNavItemsGpx(db, fos, path, itemIndex);
                break;
            default:
                break;
        }

        // A close failure is only logged, so the Result of the export stands even if the last
        // buffered bytes were not written.
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return messageResult;
    }

    // Export NavItems to the .gpx file
    private Result exportNavItemsGpx( FIFDatabase db, FileOutputStream fos, String path, int itemIndex )
    {
        // Writes a UTF-8 GPX document. LogbookList supplies the header inside <gpx>, then
        // waypoints are written in one of three modes by itemIndex. Any exception becomes an
        // internal error Result, and the file may be left partly written.
        XmlSerializer serializer = Xml.newSerializer();
        try
        {
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            // The indent feature makes the output readable; it does not change what is written.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // Write basic_item
            serializer.startTag("", "gpx");
            // The header must come after the opening gpx tag and before any wpt, as writeGpxHeader
            // is called while gpx is the open element.
            LogbookList.writeGpxHeader(serializer);

            // -1: all items in folder, -2: selected items, >= 0: one item
            if (itemIndex == -1)
            {
                exportNavItemFolderGPX(db, serializer, path, "");
            }
            else
            {
                if (itemIndex == -2)
                {
                    // Selected items are exported in list order. A selected folder exports its
                    // whole subtree, so an item selected on its own that also lies inside that
                    // folder is not duplicated, because list entries belong to the same displayed
                    // folder.
                    int itemCount = navItemList.size();
                    for( int i=0; i<itemCount; i++)
                    {
                        NavItem item = navItemList.get(i);
                        if (item.isSelected)
                        {
                            exportNavItemFromListGPX( db, serializer, path, i);
                        }
                    }
                }
                else
                {
                    if (itemIndex >= 0)
                        exportNavItemFromListGPX( db, serializer, path, itemIndex);
                }
            }
            serializer.endTag("", "gpx");
            serializer.endDocument();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new Result(2, context.getString(R.string.error_Internal));
        }

        return new Result(0);
    }

    // Save NavItems to the text file in KML or GIW format
    // Input: itemIndex - item position to export; -1 export all items in folder; -2 export selected items
    private Result exportNavItemsKmlGiw( FIFDatabase db, FileOutputStream fos, int selectedFormatIndex, String path, int itemIndex )
    {
        XmlSerializer serializer = Xml.newSerializer();

        // Use selected folder as document path if itemIndex points to it
        String folderPath = path;
        // When a single folder is exported, its full path becomes the Document name. Items are
        // still exported through exportNavItemFromListKmlGiw with the original path, which adds
        // the folder name itself.
        if (itemIndex >= 0)
        {
            NavItem selectedItem = navItemList.get(itemIndex);
            if (selectedItem.itemType == 100)
            {
                folderPath = FIFDatabase.addFolderToPath(path,selectedItem.name);
            }
        }

        try
        {
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Structure: kml > Document > name, two Style definitions, then items and folders. The
            // styles must come before any Placemark that refers to them by styleUrl.
            serializer.startTag("", "kml");
                serializer.startTag("", "Document");

                // Name
                serializer.startTag("", "name");
                if (folderPath.length() > 0)
                    serializer.text(folderPath);
                else
                    serializer.text("Root");
                serializer.endTag("", "name");

                // Styles
                serializer.startTag("", "Style");
                // Both styles draw 5-pixel lines. They are written in every export, including GIW
                // files, where no item refers to them.
                serializer.attribute("", "id", KML_RWY_STYLE0);

                serializer.startTag("", "LineStyle");
                serializer.startTag("", "color");
                // KML colours are aabbggrr hex, so "ffff0000" is opaque blue and the style 1
                // colour "ff0000aa" is opaque dark red.
                serializer.text("ffff0000");
                serializer.endTag("", "color");
                serializer.startTag("", "width");
                serializer.text("5");
                serializer.endTag("", "width");
                serializer.endTag("", "LineStyle");

                serializer.endTag("", "Style");

                serializer.startTag("", "Style");
                serializer.attribute("", "id", KML_RWY_STYLE1);

                serializer.startTag("", "LineStyle");
                serializer.startTag("", "color");
                serializer.text("ff0000aa");
                serializer.endTag("", "color");
                serializer.startTag("", "width");
                serializer.text("5");
                serializer.endTag("", "width");
                serializer.endTag("", "LineStyle");

                serializer.endTag("", "Style");

                // Items
                if (itemIndex == -1)
                {
                    // Mode -1 exports the whole current folder tree without an outer Folder
                    // element; mode -2 exports the selected list entries; mode >= 0 exports one
                    // entry.
                    exportNavItemFoldersKmlGiw(db, serializer, folderPath, "", selectedFormatIndex, "");  // Export all items in folder
                }
                else
                {
                    if (itemIndex == -2)
                    {
                        int itemCount = navItemList.size();
                        for( int i=0; i<itemCount; i++)
                        {
                            NavItem item = navItemList.get(i);
                            if (item.isSelected == true)
                                exportNavItemFromListKmlGiw( db, serializer, selectedFormatIndex, path, i);
                        }
                    }
                    else
                    {
                        if (itemIndex >= 0)
                            exportNavItemFromListKmlGiw( db, serializer, selectedFormatIndex, path, itemIndex);     // Export only one item
                    }
                }

            serializer.endTag("", "Document");
            serializer.endTag("", "kml");
            serializer.endDocument();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new Result(2, context.getString(R.string.error_Internal));
        }

        return new Result(0);
    }

    // Output one NavItem to .gpx file
    private void exportOneNavItemGPX(XmlSerializer serializer, NavItem navItem )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Writes one <wpt> with lat/lon attributes, optional <ele>, and name, comment and
        // description. Folders and runway geometry are not represented in GPX.
        serializer.startTag("", "wpt");

        serializer.attribute("", "lat", ""+navItem.latitude);
        serializer.attribute("", "lon", ""+navItem.longitude);

        // Elevation is stored in feet and GPX takes metres: 1000 ft → 304.8. The -1E06 marker
        // means unknown, and then <ele> is left out.
        if (navItem.elev != -1E06F)
        {
            serializer.startTag("", "ele");
            serializer.text("" + navItem.elev * 0.3048F);
            serializer.endTag("", "ele");
        }

        serializer.startTag("", "name");
        serializer.text(navItem.name);
        serializer.endTag("", "name");

        serializer.startTag("", "cmt");
        serializer.text(navItem.notes);
        serializer.endTag("", "cmt");

        serializer.startTag("", "desc");
        serializer.text(navItem.description);
        serializer.endTag("", "desc");

        serializer.endTag("", "wpt");
    }


    // Output one NavItem to KML or GIW file
    // Result: true - successful, false - failed or unknown format
    private boolean exportOneNavItemKmlGiw(XmlSerializer serializer, NavItem navItem, int selectedFormatIndex )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Unknown format indexes write nothing and return false. Only 0 (KML Placemark) and 6 (GIW
        // custom element) produce output.
        boolean ok = false;
        switch (selectedFormatIndex)
        {
            case 0:
                ok = exportNavItemKml(serializer, navItem);
                break;
            case 6:
                ok = exportNavItemGiw(serializer, navItem);
                break;
            default:
                break;
        }
        return ok;
    }


    // Convert each word to first letter upper case, known abbreviations to upper case
    public static String firstLetterUpperCase( String inStr )
    {
        // Splits on single spaces and rebuilds the string. Known aviation abbreviations are fully
        // upper-cased, other words of two or more characters get one capital and the rest lower
        // case, and one-character words are upper-cased. Example: "PRAHA ctr north" → "Praha CTR
        // North".
        String vystup = "";
        String [] arrayStr = inStr.split("[ ]");
        for(int i=0; i< arrayStr.length; i++)
        {
            String intVal2 = arrayStr[i];
            // The abbreviation check is case-insensitive, so "ctr", "Ctr" and "CTR" all come out
            // as "CTR".
            if (intVal2.equalsIgnoreCase("CTR") || intVal2.equalsIgnoreCase("MCTR") ||
                    intVal2.equalsIgnoreCase("ATZ") || intVal2.equalsIgnoreCase("RWY") ||
                    intVal2.equalsIgnoreCase("APP") || intVal2.equalsIgnoreCase("ARR") ||
                    intVal2.equalsIgnoreCase("MGTR"))
            {
                vystup += arrayStr[i].toUpperCase()+" ";
            }
            else
            {
                // Words of two or more characters get a trailing space and the final trim removes
                // the last one. A one-character word is appended without a space after it, so it
                // joins the word that follows.
                if (arrayStr[i].length() >= 2)
                    vystup += arrayStr[i].substring(0,1).toUpperCase() + arrayStr[i].substring(1).toLowerCase()+" ";
                else
                    vystup += arrayStr[i].toUpperCase();
            }
        }
        // Double spaces in the input give empty tokens; these are appended without a space, so the
        // result has single spaces.
        return vystup.trim();

    }

    // Returns airport name without ICAO at the beginning
    private String getAptRestName( NavItem navItem )
    {
        // Strips the ICAO prefix from an airport name for the correction line. Examples with icao
        // "LKPR": "LKPR" → "", "LKPR Praha" → "Praha", "ABC" → "ABC", "ABCD" → "ABCD". A longer
        // name that does not start with the ICAO gives "".
        if( navItem.name.length()<4 )
            return navItem.name;

        // If airport name is same as ICAO then returns empty name
        if( navItem.name.equalsIgnoreCase( navItem.icao ) )
            return "";

        // Four-letter name differing from ICAO is returned unchanged
        if( navItem.name.length() == 4 )
            return navItem.name;

        // Case-insensitive compare of the first four characters, so "lkpr Praha" with icao "LKPR"
        // still gives "Praha".
        if( navItem.name.substring( 0, 4).equalsIgnoreCase( navItem.icao ) )
            return navItem.name.substring( 4, navItem.name.length() ).trim();

        return "";
    }

    public static String getCoordStr( double coord )
    {
        // Five decimals is about a metre of latitude. Example: 50.1 → "50.10000". Formatting
        // follows the default locale of the device.
        return String.format("%.5f", coord);
    }


    // Test validity and return ILS definition string
    private String getCorrectionIlsString( NavItem navItem, String countryCode )
    {
        // Get runway end coordinates
        navItem.calculateRunwayEndCoordinates();

        // Test validity
        if( !testIcaoAndCountryCode(navItem.icao, countryCode))
            return "";

        // Runway end coordinates are computed before the check so they are set on the item. The
        // line holds ICAO, country, "I", ILS short name, localizer position and true direction,
        // touchdown point, descent angle × 100 (3.0° → 300), elevation twice, threshold lon/lat,
        // runway end lon/lat, threshold crossing height and width, as ints where cast.
        return navItem.icao+";"+countryCode+";"+"I;Virtual;;;"+getILSName(navItem)+";"+
                getCoordStr(navItem.locLatitude)+";"+getCoordStr(navItem.locLongitude)+";"+navItem.locTrueDir+";"+
                navItem.tdzLatitude+";"+navItem.tdzLongitude+";"+
                (int)(navItem.descentAngle*100.0f)+";W0000;"+(int)navItem.elev+";"+(int)(navItem.elev)+";"+
                getCoordStr(navItem.longitude)+";"+getCoordStr(navItem.latitude)+";"+
                navItem.rwyEndLongitude+";"+navItem.rwyEndLatitude+";"+(int)navItem.thrCrossAltitude+";"+
                (int)(navItem.rwyWidth)+";2604\r\n";
    }

    // Returns NAVAID correction CSV
    private String getCorrectionNavAidString( NavItem navItem, String countryCode )
    {
        // Only two item types give a navaid line: 4 with prefix "NDB;" and 1 with prefix "V-D;".
        // Any other type returns "" and exportCorrectionNavItem writes nothing. The position is
        // written twice, and the navaid ICAO comes near the end of the line.
        String stype = "";
        switch(navItem.itemType)
        {
            case 4:
                stype = "NDB;";
                break;
            case 1:
                stype = "V-D;";
                break;
            default:
                return "";
        }

        return stype + countryCode+";"+navItem.name+";"+"00000;"+
                getCoordStr(navItem.latitude)+";"+getCoordStr(navItem.longitude)+";"+
                getCoordStr(navItem.latitude)+";"+getCoordStr(navItem.longitude)+";"+"E0000;"+
                navItem.notes+";"+navItem.icao+";2604"+"\r\n";
    }

    // Returns correction line for Obstacle
    private String getCorrectionObstString( NavItem navItem, String countryCode )
    {
        // Obstacle lines have no country or ICAO check and use the literal region "EU" in place of
        // the country code. Elevation and thrCrossAltitude are written as floats, e.g. "1200.0",
        // unlike the int casts in other line types.
        return navItem.icao+";"+";EU;"+navItem.name+";"+navItem.notes+";"+
                getCoordStr(navItem.latitude)+";"+getCoordStr(navItem.longitude)+";"+
                navItem.detail+";"+navItem.elev+";"+navItem.thrCrossAltitude+";2604;"+navItem.flightRule+
                "\r\n";
    }

    // Returns correction line for Runway
    private String getCorrectionRwyString( NavItem navItem, String countryCode )
    {
        // Get runway end coordinates
        navItem.calculateRunwayEndCoordinates();

        // Test validity
        if( !testIcaoAndCountryCode(navItem.icao, countryCode))
            return "";

        // Correct format of direction string
        String sDirection = getMagDirStr(navItem);

        // Line: ICAO, country, "G", runway designator, length in ft, magnetic direction padded to
        // four digits in tenths, threshold position, elevation, constant fields, width, notes, end
        // coordinates, true direction, a fixed code, detail.
        return navItem.icao+";"+countryCode+";"+"G;"+getRwyName(navItem)+";"+(int)navItem.rwyLength+";"+sDirection+";"+
                getCoordStr(navItem.latitude)+";"+getCoordStr(navItem.longitude)+";"+(int)navItem.elev+";"+
                "0000;50;"+(int)navItem.rwyWidth+";;"+
                navItem.notes+";"+navItem.rwyEndLatitude+";"+navItem.rwyEndLongitude+";"+navItem.trueDirection+";"+
                "2604;"+navItem.detail+"\r\n";
    }

    // Returns correction line for Turning Point
    private String getCorrectionTwptTString( NavItem navItem, String countryCode )
    {
        // Test validity
        if( !testIcaoAndCountryCode(navItem.icao, countryCode))
            return "";

        // Turning points are checked like airports: an ICAO shorter than two characters or an
        // empty country code drops the line.
        return navItem.icao+";"+countryCode+";"+"C;"+navItem.name+";"+
                getCoordStr(navItem.latitude)+";"+getCoordStr(navItem.longitude)+";"+
                getDeclinationStr(navItem)+";"+navItem.notes+";"+"2604"+";"+navItem.detail+";"+
		        navItem.flightRule+"\r\n";
    }

    // Returns correction line for Waypoint
    private String getCorrectionWptString( NavItem navItem, String countryCode )
    {
        // Waypoint lines start with the name and have no ICAO or country check, so every waypoint
        // gives a line.
        return navItem.name+";"+countryCode+";"+getCoordStr(navItem.latitude)+";"+getCoordStr(navItem.longitude)+";"+
                getDeclinationStr(navItem)+";"+navItem.notes+";"+";"+"2604"+";"+navItem.detail+";"+
                navItem.flightRule+"\r\n";
    }

    // Returns declination text
    private String getDeclinationStr(NavItem navItem)
    {
        // Get declination
        int decl = 0;
        // calculateMagVar also updates navItem.magVar as a side effect. If it returns the -1E06
        // marker, the declination stays 0 and is written "E0000".
        navItem.magVar = navItem.calculateMagVar();
        if(navItem.magVar !=	-1E06F  )
        {
            // Tenths of a degree, rounded: 3.46° → 35, -12.34° → -123.
            decl	= Math.round(navItem.magVar*10);
        }

        // Convert declination
        String prefix = "E";
        // Sign becomes a letter: west variation is negative. -123 → "W" and 123.
        if( decl < 0)
        {
            decl = -decl;
            prefix = "W";
        }

        // Output declination as text
        String ss = String.valueOf( decl);
        // Pads to four digits: 35 → "E0035", 123 → "W0123". A value of five or more digits (100°
        // or more) returns the letter alone.
        switch( ss.length() )
        {
            case 0:
                return prefix+"0000";
            case 1:
                return prefix+"000"+ss;
            case 2:
                return prefix+"00"+ss;
            case 3:
                return prefix+"0"+ss;
            case 4:
                return prefix+ss;
            default:
                return prefix;
        }
    }

    // Returns ILS name short form - only last word of the full name
    private String getILSName( NavItem navItem )
    {
        // If no name available exit here
        if (navItem.name.length() == 0)
            return "";

        // Find last word in string separated by spaces
        String [] nameTokens = navItem.name.split("[ ]");
        // The last space-separated word is used as the ILS short name, e.g. "ILS RWY 24" → "24". A
        // name ending in a space gives "", because split drops trailing empty tokens so the last
        // token is the word before it.
        return nameTokens[nameTokens.length-1];
    }

    // Returns magnetic direction string
    private String getMagDirStr( NavItem navItem )
    {
        // Get string representation of runway magnetic direction
        String sDirection = String.valueOf(Math.round(navItem.magDir*10));

        // Correct format of direction string
        switch (sDirection.length())
        {
            // Tenths of a degree padded to four digits: 45.2° → 452 → "0452", 5° → 50 → "0050",
            // 359.9° → 3599 unchanged. 359.96° rounds to 3600 and is written "3600".
            case 0:
                sDirection = sDirection+"0000";
                break;
            case 1:
                sDirection = "000"+sDirection;
                break;
            case 2:
                sDirection = "00"+sDirection;
                break;
            case 3:
                sDirection = "0"+sDirection;
                break;
            case 4:
                sDirection = ""+sDirection;
                break;
            default:
                break;
        }

        return sDirection;
    }

    // Returns runway designator name. If string contains RWY then removes it and outputs main designator only.
    private String getRwyName( NavItem navItem )
    {
        // Names containing "RWY" in any case are upper-cased and stripped of it, e.g. "Rwy 06/24"
        // → "06/24". Other names are returned unchanged with their case kept.
        if( navItem.name.toUpperCase().contains("RWY"))
            return navItem.name.toUpperCase().replace("RWY","").trim();
        return navItem.name;
    }

    private String getVhfCorrectionString( FIFDatabase db, String countryCode, String airportCode )
    {
        // Get VHF items related to this airport
        String retString = "";
        // Queries the VHF records of this country and airport and builds one line each with
        // getVhfLine. Records whose frequency cannot be converted add nothing.
        Cursor vhfCursor = db.getVhfCursor( countryCode, airportCode, false, true, "");
        if (vhfCursor != null)
        {
            // Add one line per item in loop
            vhfCursor.moveToFirst();
            while (vhfCursor.isAfterLast() == false)
            {
                Vhf vhfItem = new Vhf();
                db.fillVhfItemForListBox(vhfItem, vhfCursor);
                String oneRowStr = getVhfLine( vhfItem, countryCode );
                retString += oneRowStr;
                vhfCursor.moveToNext();
            }
            vhfCursor.close();
        }

        return retString;
    }

    // Returns string with VHF for correction
    // Input: vhfItem - VHF item, its country code will be changed; returns "" if frequency is not valid
    public static String getVhfLine(Vhf vhfItem, String countryCode)
    {
        // Get corrected frequency and check if it is OK
        String frequency = Vhf.getFrequencyForCorrection(vhfItem.frequency);
        // The country code is written into the caller's Vhf object before the frequency check, so
        // it changes even when the line is rejected.
        vhfItem.countryCode = countryCode;
        if( frequency.length() == 0 )
            return "";

        // Build line string
        String retString = "";
        // Line: airport ICAO, country, "V", service abbreviation for the VHF type, frequency in
        // correction form, call sign, a fixed code, CR LF.
        retString = retString+vhfItem.icaoCode+";";
        retString = retString+vhfItem.countryCode+";";
        retString = retString+ "V;";
        retString = retString+ Vhf.getAbbreviation(vhfItem.type)+";";
        retString = retString+frequency+";";
        retString = retString+vhfItem.callSign+";";
        retString = retString+"2604"+"\r\n";
        return retString;
    }

    //******************** Import methods ********************//

    // Import Avioportolano xml file and add to correct folder in database
    // Returns number of imported items, or throws error in case of failure
    private int importAvioportolano( FIFDatabase db, String path, String filename,
                                     String path2, boolean insertNew )
            throws IOException, XmlPullParserException
    {
        // All parsing and saving is done by AvioportolanoImport, which is given the target folder
        // path2 and the source directory and file. insertNew is not passed on.
        AvioportolanoImport avioportolanoImport = new AvioportolanoImport();
        return avioportolanoImport.importAirports( context, db, path2, path, filename );
    }

    // Import items from GPX file to database
    // Returns number of imported items, or throws error in case of failure
    private int importGpxFile( FIFDatabase db, String path, String filename, String path2,
                               boolean insertNew)
            throws IOException, XmlPullParserException
    {
        // Get file last modified date, convert to FIF days
        File file = new File(path+"/"+filename);
        // lastModified is milliseconds since the epoch, so the integer division gives whole days
        // since the epoch. Example: 86,400,000 ms → day 1. The value is stored as issueDate of
        // every imported item.
        int fileLastModified = (int)(file.lastModified()/(24*60*60*1000));       // Convert date from milliseconds to FIF days

        int importedCount = 0;
        NavItem navItem = new NavItem();
        String curTag = "";

        // Parser state for the current <wpt>: latOK/lonOK/nameOK say which required parts were
        // read; coordOK says no coordinate attribute failed; the *Tag flags mark which child
        // element's text should be taken next.
        int checkedCount = 0;
        boolean latOK = false;
        boolean lonOK = false;
        boolean coordOK = false;        // No error in parsing of wpt coordinates
        boolean nameOK = false;
        boolean nameTag = false;
        boolean eleTag = false;
        boolean cmtTag = false;
        boolean descTag = false;
        boolean typeTag = false;

        // The parser is given a null encoding, so it takes the encoding from the XML declaration
        // or its own default.
        InputStream is = new FileInputStream(file);

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, null);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT)
        {
            String name=null;

            switch (event)
            {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    curTag = name;
                    // Each <wpt> start begins a new waypoint (type 5) and resets the flags.
                    // contains() also matches other tag names holding "wpt", which are handled the
                    // same way.
                    if (curTag.contains("wpt"))
                    {
                        navItem = new NavItem();
                        navItem.itemType = 5;
                        navItem.issueDate = fileLastModified;
                        latOK = lonOK = false;
                        coordOK = true;
                        nameOK = false;
                        checkedCount++;
                        // Reads only the lat and lon attributes. A parse failure clears coordOK,
                        // which keeps this waypoint's child tags from being marked for reading,
                        // and leaves latOK or lonOK false so the item is not saved.
                        int indexMax = parser.getAttributeCount();
                        for( int index=0; index<indexMax; index++)
                        {
                            String attributeName = parser.getAttributeName(index);
                            if( attributeName.equals("lat"))
                            {
                                String attributeValue = parser.getAttributeValue(index);
                                if (!navItem.parseLatitude( attributeValue ))
                                    coordOK = false;
                                else
                                    latOK = true;
                            }
                            if( attributeName.equals("lon"))
                            {
                                String attributeValue = parser.getAttributeValue(index);
                                if (!navItem.parseLongitude( attributeValue ))
                                    coordOK = false;
                                else
                                    lonOK = true;
                            }
                        }
                    }
                    // A child is marked only when coordOK is set, so children of a waypoint with a
                    // bad coordinate are ignored. The TEXT branch also requires the exact tag
                    // name, so "name" under other elements is not taken.
                    if (coordOK && curTag.contains("name"))
                    {
                        nameTag = true;
                    }
                    if (coordOK && curTag.contains("ele"))
                    {
                        eleTag = true;
                    }
                    if (coordOK && curTag.contains("cmt"))
                    {
                        cmtTag = true;
                    }
                    if (coordOK && curTag.contains("desc"))
                    {
                        descTag = true;
                    }
                    if (coordOK && curTag.contains("type"))
                    {
                        typeTag = true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Elevation text goes through parseElev; the second argument is passed as 1.
                    if (eleTag && "ele".equals(curTag))
                    {
                        String value = parser.getText();
                        if (value != null)
                            navItem.parseElev(value, 1);
                        eleTag = false;
                    }
                    if (nameTag && "name".equals(curTag))
                    {
                        String value = parser.getText();
                        if (value != null)
                        {
                            // Semicolons are turned into spaces because the correction export uses
                            // ';' as separator, and removeAllBadChars strips further characters.
                            navItem.name = NavItem.removeAllBadChars(value);
                            navItem.name = navItem.name.replace( ';',' ');
                            nameOK = true;
                        }
                        nameTag = false;
                    }
                    if (cmtTag && "cmt".equals(curTag))
                    {
                        String value = parser.getText();
                        if (value != null)
                        {
                            navItem.notes = NavItem.removeAllBadChars(value);
                            navItem.notes = navItem.notes.replace( ';',' ');
                        }
                        cmtTag = false;
                    }
                    if (descTag && "desc".equals(curTag))
                    {
                        String value = parser.getText();
                        if (value != null)
                        {
                            navItem.description = NavItem.removeAllBadChars(value);
                            navItem.description = navItem.description.replace( ';',' ');
                        }
                        descTag = false;
                    }
                    if (typeTag && "type".equals(curTag))
                    {
                        String value = parser.getText();
                        if (value != null)
                        {
                            // Maps the GPX <type> text to flight rule, detail and, for AD, HLS and
                            // ALA, airport type 8. Matching is case-insensitive and exact, so
                            // other type strings leave the defaults.
                            if( value.equalsIgnoreCase("IFR WAYPOINT"))
                            {
                                navItem.flightRule = 2;
                            }
                            if( value.equalsIgnoreCase("VFR WAYPOINT"))
                            {
                                navItem.flightRule = 1;
                                navItem.detail = 5;
                            }
                            if( value.equalsIgnoreCase("VFR TRACKING POINT"))
                            {
                                navItem.flightRule = 1;
                                navItem.detail = 5;
                            }
                            if( value.equalsIgnoreCase("VFR ENROUTE REPORTING POINT Compulsory"))
                            {
                                navItem.flightRule = 1;
                                navItem.detail = 1;
                            }
                            if( value.equalsIgnoreCase("VFR ENROUTE REPORTING POINT As required"))
                            {
                                navItem.flightRule = 1;
                                navItem.detail = 2;
                            }
                            if( value.equalsIgnoreCase("VFR CHECK POINT"))
                            {
                                navItem.flightRule = 1;
                                navItem.detail = 3;
                            }
                            if( value.equalsIgnoreCase("VFR APPROACH POINT"))
                            {
                                navItem.flightRule = 1;
                                navItem.detail = 4;
                            }
                            // AD, HLS and ALA each become item type 8 with details 2, 6 and 8; the
                            // Australia block below reads these details to find the ICAO.
                            if( value.equalsIgnoreCase("AD"))
                            {
                                navItem.itemType = 8;
                                navItem.detail = 2;
                            }
                            if( value.equalsIgnoreCase("HLS"))
                            {
                                navItem.itemType = 8;
                                navItem.detail = 6;
                            }
                            if( value.equalsIgnoreCase("ALA"))
                            {
                                navItem.itemType = 8;
                                navItem.detail = 8;
                            }


                        }
                        descTag = false;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.contains("wpt"))
                    {
                        // A waypoint is considered only after lat, lon and name all parsed.
                        // Incomplete ones are still counted in checkedCount but never saved.
                        if (latOK && lonOK && nameOK)       // Only complete items with lat, lon and name
                        {
                            boolean goodItem = true;
                            // The Australia file starts every item as rejected. Airports (type 8)
                            // get their ICAO and name cleaned but stay rejected; other items are
                            // accepted only when detail is non-zero.
                            if (filename.equalsIgnoreCase(AUSTRALIA_IMPORT))             // Test and correct item for Australia
                            {
                                goodItem = false;

                                if (navItem.itemType == 8)
                                {
                                    // Airports are corrected but not imported
                                    if (navItem.detail == 2 || navItem.detail == 6)
                                    {
                                        String aIdentParts[] = navItem.name.split("[ ]");     // Split to name and agency
                                        if (aIdentParts.length > 0)
                                        {
                                            if (aIdentParts[0].length() == 4 && aIdentParts[0].charAt(0) == 'Y')
                                            {
                                                navItem.icao = aIdentParts[0];
                                            }
                                        }
                                    }
                                    if (navItem.detail == 8)
                                    {
                                        if (navItem.name.length() == 4 && navItem.name.charAt(0) == 'Y')
                                        {
                                            navItem.icao = navItem.name;
                                        }
                                    }

                                    // Name clean-up for open airports: remove "STATION", cut at a
                                    // slash after index 2, trim, and title-case unless it is a
                                    // four-letter code starting with 'Y'. Example: "MOUNT ISA/AG"
                                    // → "MOUNT ISA" → title-cased by Tools.FirstLetterUpper.
                                    if (!navItem.name.contains("CLOSED"))
                                    {
                                        navItem.name = navItem.name.replaceAll(" STATION", "");
                                        navItem.name = navItem.name.replaceAll("STATION", "");
                                        int slashIndex = navItem.name.indexOf("/");
                                        if (slashIndex > 2)
                                            navItem.name = navItem.name.substring(0, slashIndex);
                                        navItem.name = navItem.name.trim();
                                        if (navItem.name.length() != 4)
                                            navItem.name = Tools.FirstLetterUpper(navItem.name);
                                        if (navItem.name.length() == 4 && navItem.name.charAt(0) != 'Y')
                                            navItem.name = Tools.FirstLetterUpper(navItem.name);
                                        navItem.notes = Tools.FirstLetterUpper(navItem.notes);
                                    }

                                }
                                else
                                {
                                    // For non-airport items in the Australia file, a detail set
                                    // from a <type> value is what allows the import.
                                    if (navItem.detail != 0)
                                    {
                                        goodItem = true;
                                    }
                                }

                                // Issue type 1 marks items from the Australia file; items from any
                                // other GPX file get 4.
                                navItem.issueType = 1;
                            }
                            else
                            {
                                goodItem = true;
                                navItem.issueType = 4;
                            }

                            // The Poland check runs after the general branch and replaces goodItem
                            // with its own result.
                            if (filename.equalsIgnoreCase(POLAND_VRP_IMPORT))       // Test and correct item for Poland
                            {
                                goodItem = checkPolandVRPs(navItem);
                            }

                            if( goodItem)           // Validate and save points
                            {
                                // Add new NavItem to database
                                boolean result = db.insertOrUpdateNavItem(path2, navItem, insertNew);
                                if (result)
                                    importedCount++;
                            }

                            // Progress is refreshed on every third complete waypoint (checked
                            // counts 1, 4, 7, …) to limit UI posts.
                            if (checkedCount % 3 == 1)
                                setProgressMessageAsync(context.getString(R.string.dialogs_CheckedImported)+" "+checkedCount+"/"+importedCount+" "+context.getString(R.string.dialogs_Items));
                            if (importedCount % 1000 == 0)
                            {
                                // The database connection is reopened whenever importedCount is a
                                // multiple of 1000, splitting a large import across connections.
                                db.close();
                                db.open(false,null);
                            }
                        }
                        if (checkedCount % 13 == 1)
                            setProgressMessageAsync(context.getString(R.string.dialogs_CheckedImported)+" "+checkedCount+"/"+importedCount+" "+context.getString(R.string.dialogs_Items));
                        // Flags are cleared at the end of each waypoint, so stray name or ele text
                        // between waypoints is not taken into the next one.
                        nameOK = eleTag = latOK = coordOK = lonOK = nameTag = cmtTag = false;
                    }
                    break;
            }
            // next() moves to the following event. A malformed file throws XmlPullParserException,
            // which importFile catches; the stream is then not closed here.
            event = parser.next();
        }
        is.close();

        return importedCount;
    }

    // Import items from KML file to database
    // Returns number of imported items, or throws exception in case of failure
    private int importKmlFile( FIFDatabase db, String path, String filename, String path2,
                               boolean insertNew)
            throws IOException, XmlPullParserException
    {
        // Reads KML or GIW. Folder elements build a relative folder path and a stack of folder
        // notes; Placemarks (point or runway line) and GPSILSVORWayPoint elements become NavItems
        // saved under path2 + that folder path. One NavItem instance is reused and cleared at the
        // start of each item.
        File file = new File(path+"/"+filename);
        int fileLastModified = (int)(file.lastModified()/(24*60*60*1000));       // Convert date from milliseconds to FIF days

        // Stack of open element names: the top is the element whose text is being read, the one
        // below is its parent. Together they tell a Folder's name from a Placemark's name.
        ArrayList<String> stackArray = new ArrayList<>();
        String curFolder = "";
        int importedCount = 0;
        NavItem navItem = new NavItem();
        // Starts with one empty note per segment of path2, so the stack already covers the target
        // folder's levels before notes from the file are pushed.
        Folders folders = new Folders(path2);

        boolean parsingNavItem = false;         // Flag that we are parsing navItem
        boolean parsingPlaceMark = false;       // Flag that we are parsing placeMark

        InputStream is = new FileInputStream(file);

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, null);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT)
        {
            String name=null;

            switch (event)
            {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Every start tag is pushed here and the matching end tag pops it, so the
                    // stack depth follows element nesting.
                    stackArray.add(name);
                    if( name.compareToIgnoreCase("GPSILSVORWayPoint") == 0)
                    {
                        navItem.clean();
                        parsingNavItem = true;
                    }
                    if( name.compareToIgnoreCase("Placemark") == 0)
                    {
                        navItem.clean();
                        parsingPlaceMark = true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText();
                    // The parent is read only when the stack holds more than two entries, so a
                    // name directly inside the root element is not taken for a folder name.
                    String curTag = stackArray.get(stackArray.size()-1);
                    String curTag2 = "";
                    if (stackArray.size() > 2)
                        curTag2 = stackArray.get(stackArray.size()-2);
                    // A Folder's name extends the current path. Example: curFolder "Europe" and
                    // <Folder><name>Austria</name> → "Europe/Austria" if addFolderToPath joins
                    // with '/'. The progress dialog shows the path.
                    if( curTag.compareToIgnoreCase("name") == 0 && curTag2.compareToIgnoreCase("Folder")==0)
                    {
                        curFolder = FIFDatabase.addFolderToPath(curFolder, NavItem.removeAllBadChars(value));
                        setProgressMessageAsync( curFolder+"\n" +context.getString(R.string.dialogs_PleaseWait));
                    }
                    // Folder notes, written only in GIW exports, are pushed so createNavItemPath
                    // can store them with the created folder. Folder end pops them again.
                    if( curTag.compareToIgnoreCase("notes") == 0 && curTag2.compareToIgnoreCase("Folder")==0)
                    {
                        folders.add(value);             // Remember notes of current folders
                    }

                    // GIW fields are copied in without checks. A malformed number throws
                    // NumberFormatException, which leaves this method and ends the whole import
                    // through importFile's catch.
                    if( parsingNavItem == true)
                    {
                        if( curTag.compareToIgnoreCase("viItemType")==0)
                        {
                            navItem.itemType = Integer.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viName")==0)
                        {
                            navItem.name = value;
                        }
                        if( curTag.compareToIgnoreCase("viPath")==0)
                        {
                            navItem.path = value;
                        }
                        if( curTag.compareToIgnoreCase("viNotes")==0)
                        {
                            navItem.notes = value;
                        }
                        if( curTag.compareToIgnoreCase("viDescription")==0)
                        {
                            navItem.description = value;
                        }
                        if( curTag.compareToIgnoreCase("viURL")==0)
                        {
                            navItem.url = value;
                        }
                        if( curTag.compareToIgnoreCase("viCountryCode")==0)
                        {
                            navItem.country = value;
                        }
                        if( curTag.compareToIgnoreCase("viLongitude")==0)
                        {
                            // Coordinates are parsed as Float before being stored in the double
                            // fields, so about seven significant digits survive the GIW round
                            // trip.
                            navItem.longitude = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viLatitude")==0)
                        {
                            navItem.latitude = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viElev")==0)
                        {
                            navItem.elev = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viTrueDirection")==0)
                        {
                            navItem.trueDirection = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viRWYLength")==0)
                        {
                            navItem.rwyLength = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viThresholdCrossAltitude")==0)
                        {
                            navItem.thrCrossAltitude = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viIssueDate")==0)
                        {
                            navItem.issueDate = Integer.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viRWYWidth")==0)
                        {
                            navItem.rwyWidth = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viICAOCode")==0)
                        {
                            navItem.icao = value;
                        }
                        if( curTag.compareToIgnoreCase("viIssueType")==0)
                        {
                            navItem.issueType = Integer.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viLocLongitude")==0)
                        {
                            navItem.locLongitude = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viLocLatitude")==0)
                        {
                            navItem.locLatitude = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viLocTrueDirection")==0)
                        {
                            navItem.locTrueDir = Float.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viVFRIFR")==0)
                        {
                            navItem.flightRule = Integer.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viDetail")==0)
                        {
                            navItem.detail = Integer.valueOf( value);
                        }
                        if( curTag.compareToIgnoreCase("viRWYMainDir")==0)
                        {
                            navItem.rwyMainTrueDir = Float.valueOf( value);
                        }
                    }

                    if( parsingPlaceMark == true)
                    {
                        // Only name and description directly under Placemark are used, so names
                        // inside nested elements such as a style do not overwrite the item name.
                        if( curTag2.compareToIgnoreCase("Placemark") == 0)
                        {
                            if (curTag.compareToIgnoreCase("name") == 0)
                            {
                                navItem.name = NavItem.removeAllBadChars(value);
                            }
                            if (curTag.compareToIgnoreCase("description") == 0)
                            {
                                navItem.notes = NavItem.removeAllBadChars(value);
                            }
                        }
                        if( curTag2.compareToIgnoreCase("Point") == 0)
                        {
                            if( curTag.compareToIgnoreCase("coordinates")==0)
                            {
                                if (value != null)
                                {
                                    // A Point Placemark becomes waypoint type 5 even when the
                                    // coordinates fail. Such items keep -1E06 coordinates and are
                                    // rejected at save time.
                                    translateKmlWptCoordinates(navItem,value);
                                    navItem.itemType = 5;
                                }
                            }
                        }
                        if( curTag2.compareToIgnoreCase("LineString") == 0)
                        {
                            if( curTag.compareToIgnoreCase("coordinates")==0)
                            {
                                if (value != null)
                                {
                                    // A LineString Placemark becomes runway type 7, with length
                                    // and directions derived by TranslateKmlLineCoordinates;
                                    // invalid lines keep -1E06 coordinates and are not saved.
                                    TranslateKmlLineCoordinates(navItem,value);
                                    navItem.itemType = 7;
                                }
                            }
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if( name.compareToIgnoreCase("Folder")==0)
                    {
                        // Folder end drops the last path level and its notes, which keeps
                        // curFolder and the Folders stack in step with the element nesting.
                        curFolder = FIFDatabase.removeLastFolderFromPath(curFolder, null);
                        folders.removeLast();
                    }
                    if( name.compareToIgnoreCase("GPSILSVORWayPoint") == 0)
                    {
                        // GIW items are saved as read, including their own issue type and date.
                        // Nothing is overwritten with file data as it is for Placemarks.
                        importedCount += SaveNavItemFromKml( db, curFolder, navItem, insertNew, folders, path2);
                        if (importedCount % 1000 == 0)
                        {
                            db.close();
                            db.open(false,null);
                        }
                        parsingNavItem = false;
                    }
                    if( name.compareToIgnoreCase("Placemark") == 0)
                    {
                        // Placemarks get issue type 4 and the file's day number before the Austria
                        // check and the save.
                        navItem.issueType = 4;
                        navItem.issueDate = fileLastModified;
                        boolean itemValid = true;
                        if (filename.equalsIgnoreCase(AUSTRIA_VRP))        // Test and correct item for Austria
                        {
                            itemValid = checkAustriaVRP(navItem);
                        }

                        if( itemValid)           // Validate and save points
                        {
                            importedCount += SaveNavItemFromKml( db, curFolder, navItem, insertNew, folders, path2);
                            if (importedCount % 1000 == 0)
                            {
                                db.close();
                                db.open(false,null);
                            }
                        }
                        parsingPlaceMark = false;
                    }
                    // Pops the element opened last. The pull parser reports end tags in nesting
                    // order, so the top always matches the tag being closed.
                    stackArray.remove(stackArray.size()-1);
                    break;
            }
            event = parser.next();
        }

        is.close();

        return importedCount;
    }

    // Import items from WPT file to database
    // Returns number of imported items, or -1 in case of failure
    // Structure of one line: long;lat;name;[description];[type];[airport];[flightRule(vfr/ifr)];[detail(lit/unlit)]
    private int importWpt(FIFDatabase db, String path, String filename, String path2, boolean insertNew)
    {
        // Reads a semicolon- or tab-separated text file line by line. Each valid line becomes one
        // NavItem in folder path2, and invalid lines are skipped. Returns the number saved, or -1
        // when the file cannot be opened or read.
        File file = new File(path+"/"+filename);

        // Get file last modified date, convert to FIF days
        int fileLastModified = (int)(file.lastModified()/(24*60*60*1000));       // Convert date from milliseconds to FIF days

        int importedCount = 0;
        NavItem navItem;

        // Open file
        InputStream is;
        try {
            is = new FileInputStream(file);
        }        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return -1;
        }
        // Uses the platform default charset, so non-ASCII names need a file saved in that
        // encoding.
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);

        String line;
        try {
            while( (line = reader.readLine()) != null )
            {
                navItem = new NavItem();

                // Skip invalid lines
                if (!translateWptLine( navItem, line, fileLastModified ))
                    continue;

                // insertNew picks between always inserting and insert-or-update. A false result is
                // not counted and does not stop the loop.
                boolean result = db.insertOrUpdateNavItem(path2, navItem, insertNew);   // Add new NavItem to database
                if (result)
                    importedCount++;

                // Progress is posted when the count is 1, 18, 35, … to limit UI updates on large
                // files.
                if (importedCount %17 == 1)
                    setProgressMessageAsync( context.getString(R.string.dialogs_Imported)+" "+importedCount+" "+context.getString(R.string.dialogs_Items));
                if (importedCount % 1000 == 0)
                {
                    db.close();
                    db.open(false,null);
                }
            }

            is.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        return importedCount;
    }

    // Returns true if export of the items is allowed
    public static boolean isExportPossible(ArrayList<NavItem> navItemList, String currentFolderPath1, String currentFolderPath2, int selectedItemIndex)
    {
        // A licence check comes first and allows every export. Without it, anything under a path
        // containing "World database" is blocked.
        if (FIFLicence.isPetrLicence())
            return true;

        // World database items can't be exported
        if(currentFolderPath1.contains("World database"))
            return false;
        if(currentFolderPath2 != null && currentFolderPath2.contains("World database"))
            return false;


        // Return false if any of selected NavItems is World database NavItem
        if (selectedItemIndex == -2)
        {
            // In selected-items mode the names of selected entries are checked too, so selecting
            // the "World database" folder itself from a higher level is also blocked. Other modes
            // do not look at the list.
            int itemCount = navItemList.size();
            for( int i=0; i<itemCount; i++)
            {
                NavItem item = navItemList.get(i);
                if (item.isSelected == true)
                {
                    // Check name of selected item
                    if (item.name.contains("World database"))
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }


    //******************** Helper functions ********************//

    private void setProgressMessageAsync( int resId )
    {
        // Overload taking a string resource id; it resolves the text and posts it like the string
        // version.
        setProgressMessageAsync( context.getString(resId));
    }


    private void setProgressMessageAsync( final String msg )
    {
        // A null dialog turns every progress call into a no-op, so the import and export code can
        // run without a UI.
        if (progressDlg == null)
            return;

        // Run UI thread (because this method can be called from a different thread)
        ((Activity)context).runOnUiThread( new Runnable()
        {
            // The message is final so the Runnable can capture it. setText then runs on the UI
            // thread, which Android requires for view updates.
            public void run()
            {
                progressDlg.setText( msg );
            }
        });
    }


    // Test ICAO and country code for validity
    private boolean testIcaoAndCountryCode( String icao, String countryCode)
    {
        // The only checks are an ICAO of at least two characters and a non-empty country code.
        // Lines that fail are left out of the correction file.
        if( icao.length()<2)
            return false;

        if( countryCode.length() == 0)
            return false;

        return true;
    }


    // Translate KML placemark coordinates into NavItem instance
    // Returns true if coordinates are valid, otherwise false
    // Example: <coordinates>-121.10,37.37,0</coordinates>
    private boolean translateKmlWptCoordinates(NavItem navItem, String kmlCoordinates )
    {
        // Parses "lon,lat[,alt]" into the item. Altitude is ignored. Leading whitespace is skipped
        // by the scan for the first sign or digit. Example: "\n -121.10,37.37,0" → longitude
        // -121.10, latitude 37.37.
        int len = kmlCoordinates.length();
        navItem.latitude = -1E06;
        navItem.longitude = -1E06;
        String str = kmlCoordinates+",";        // the last comma is for correct working this method

        // Find first digit or sign or finish string if not found
        int pos = 0;                            // Find begin of coordinates
        for (; pos < len; pos++)
        {
            char ch = str.charAt(pos);
            if (ch == '+' || ch == '-' || ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' ||
                    ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9')
                break;
        }
        if (pos == len)
        {
            return false;
        }

        // Find separators and coordinate start and end
        int posComma = str.indexOf(",",pos);
        if (posComma == -1)
        {
            return false;
        }
        // Double.valueOf throws on bad text such as "12a". This method does not catch it, so it
        // leaves importKmlFile and ends the import.
        navItem.longitude = Double.valueOf(str.substring(pos, posComma));
        if (navItem.longitude > 180.0 || navItem.longitude < -180.0)
        {
            navItem.latitude = -1E06;
            navItem.longitude = -1E06;
            return false;
        }

        pos = posComma + 1;
        if (pos > len-1)
        {
            return false;
        }
        posComma = str.indexOf(",",pos);
        if (posComma == -1)
        {
            return false;
        }

        // The latitude ends at the next comma, which is the altitude separator or the appended
        // comma when there is no altitude: "14.2,50.1" → "14.2,50.1," → latitude "50.1".
        navItem.latitude = Double.valueOf(str.substring(pos, posComma));
        if (navItem.latitude > 90.0 || navItem.latitude < -90.0)
        {
            navItem.latitude = -1E06;
            navItem.longitude = -1E06;
            return false;
        }

        // On success both coordinates are set; a failure after the longitude check keeps longitude
        // but latitude stays -1E06, so the item is still rejected.
        return true;
    }


    // Translate one line in WPT file into NavItem instance
    // Structure of one line: long;lat;name;[description];[type];[airport];[flightRule];[detail];[elevation];[threshold crossing altitude]
    // Returns true if line is valid, otherwise false
    private boolean translateWptLine(NavItem navItem, String line, int fileLastModified)
    {
        // Example: "14,26;50,10;KILO" → three tokens; decimal commas become points, giving lon
        // 14.26, lat 50.10, name "KILO". Tabs also separate fields, and fewer than three fields
        // rejects the line.
        String [] tokens = line.split("[;\t]");
        if (tokens.length < 3)
            return false;
        try {
            // Longitude and latitude come first, in that order. The parse methods report bad
            // values through their return value, and a failure skips the line.
            if (!navItem.parseLongitude( tokens[0].trim().replaceAll(",", ".")))
                return false;
            if (!navItem.parseLatitude( tokens[1].trim().replaceAll(",", ".")))
                return false;
            navItem.name = tokens[2].trim();
            if( navItem.name.length()==0)
                return false;

            if (tokens.length >= 4)
                navItem.notes = tokens[3].trim().replaceAll("'", " ");
            if (tokens.length >= 5)
            {
                // The type token is looked up by name. Types with a localizer are not accepted
                // from WPT files, because a line has no runway data, and then the default type
                // stays.
                int type = NavItem.getItemType(tokens[4].trim().toUpperCase());
                if (type != -1)
                {
                    if (!NavItem.HasLocalizer(type))
                        navItem.itemType = type;
                }
            }
            if (tokens.length >= 6)
                navItem.icao = tokens[5].trim();
            if (tokens.length >= 7)
            {
                if (tokens[6].trim().equalsIgnoreCase("VFR"))
                    navItem.flightRule = 1;
                if (tokens[6].trim().equalsIgnoreCase("IFR"))
                    navItem.flightRule = 2;
            }
            if (tokens.length >= 8)
            {
                if (tokens[7].trim().equalsIgnoreCase("LIT"))
                    navItem.detail = 2;
                if (tokens[7].trim().equalsIgnoreCase("UNLIT"))
                    navItem.detail = 1;
            }
            // Obstacle lines (type 9) need elevation and crossing altitude in fields 9 and 10. If
            // either is still -1E06 after that, the line is rejected.
            if (navItem.itemType ==  9)
            {
                if (tokens.length >= 10)
                {
                    navItem.elev = Float.valueOf(tokens[8]);
                    navItem.thrCrossAltitude = Float.valueOf(tokens[9]);
                }
                if (navItem.elev == -1E06F || navItem.thrCrossAltitude == -1E06F)
                    return false;
            }

            // Clean-up and issue data are applied last, so only lines that passed all checks reach
            // the database with issue type 4 and the file's day number.
            navItem.removeBadCharsFromAllFields();
            navItem.issueType = 4;
            navItem.issueDate = fileLastModified;
        }
        catch (NumberFormatException e)
        {
            return false;
        }

        return true;
    }


    /**
     * Stack of folder notes, indexed by folder depth, shared between importKmlFile and
     * createNavItemPath. Reads past either end return "" and removing from an empty stack returns
     * false, so unbalanced input cannot throw here.
     */
    public static class Folders      // Folder notes of currently processed NavItem path
    {
        ArrayList<String> folders;
        public Folders(String path)
        {
            final int initCount = 5;        // Initial capacity
            folders = new ArrayList<>(initCount);
            // An empty base path adds no levels. Otherwise each '/'-separated segment gets an
            // empty note, e.g. "A/B" → ["", ""].
            if (path.isEmpty())
                return;

            // Fill in empty string for path items
            String [] tokens = path.split("[/]");
            // split drops trailing empty strings, so "A/B/" also gives two levels, while a leading
            // '/' adds one empty level.
            int tokensCount = tokens.length;
            for (int i=0; i<tokensCount; i++)
            {
                add("");
            }
        }
        public void add(String val)                     { folders.add(val); }
        /**
         * Out-of-range positions give "", so callers can ask for notes of any depth without a
         * bounds check.
         */
        public String get( int position)
        {
            if (position < 0 || position >= folders.size())
            {
                return "";
            }
            return folders.get(position);
        }
        public String getLast()
        {
            int count = folders.size();
            if (count == 0)
            {
                return "";
            }
            return folders.get(count-1);
        }
        /**
         * Called on each Folder end tag. It returns false instead of throwing when the file closes
         * more folders than it opened.
         */
        public boolean removeLast()    // Returns false for empty arrays
        {
            int count = folders.size();
            if (count == 0)
                return false;
            folders.remove(count-1);
            return true;
        }
    }

    /**
     * Opens the database read-only for the length of one export and closes it on every path after
     * the open succeeded. The Result from the format writer is returned unchanged.
     */
    public Result export(String fileNavItemPath, String exportFileName, int selectedFormatIndex,
                              String path, int itemIndex )
    {
        FIFDatabase db = new FIFDatabase();
        if( !db.openForReadOnly() )
        {
            return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
        }

        // Open local file, export and return
        Result messageResult = exportNavItemsBegin( db, fileNavItemPath, exportFileName, selectedFormatIndex, path, itemIndex);

        db.close();
        return messageResult;
    }

    /**
     * Writes correction lines for the whole folder tree under path into a fixed file in the temp
     * directory, replacing any earlier content. The file path is returned in the Result. Failures
     * inside the folder walk still give a success Result.
     */
    public Result exportCorrectionCsv( String path, String countryCode )
    {
        FIFDatabase db = new FIFDatabase();
        if( !db.openForReadOnly() )
        {
            return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
        }

        // Open local file
        (new File(DataLocation.getTempDirectory())).mkdirs();
        // The directory is created first because FileOutputStream does not create missing parent
        // folders.
        File file = new File(DataLocation.getTempDirectory()+"/airportsCorrections.csv.txt");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file, false);
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return new Result(2, context.getString(R.string.dialogs_FileOpenError));
        }

        // The boolean result of the walk is not checked, so a folder that could not be read only
        // makes the file shorter.
        exportCorrectionFolder( db, fos, path, countryCode );
        Tools.closeOutputStream( fos );

        db.close();
        return new Result(0, "", file.getAbsolutePath());
    }


    // Import items to database from the specified file
    // Input: fileNavItemPath - dir, insertNew == true - items will be inserted to database, insertNew == false - items will be inserted or updated
    public Result importFile(String fileNavItemPath, String selectedFileName, String path,
                                             boolean insertNew)
    {
        // Open database
        FIFDatabase db = new FIFDatabase();
        // Opens the database for writing, drops the non-unique NavItem indexes for the bulk
        // insert, picks an importer by file name and rebuilds the indexes afterwards. The result
        // is success unless an exception was thrown; importer counts and -1 returns are not
        // checked.
        if( !db.open(false,context) )
        {
            return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
        }

        // Drop database indexes for speeding up
        setProgressMessageAsync( R.string.dialogs_DroppingIndexes );
        // Indexes are dropped before any insert and recreated after the try block, so they are
        // restored whether the import succeeded or threw.
        db.dropNavItemNonUniqueIndexes();

        Result retResult = new Result(2, context.getString(R.string.error_Internal));
        try
        {
            if (selectedFileName.toLowerCase().endsWith(".gpx"))
                importGpxFile( db, fileNavItemPath, selectedFileName, path, insertNew);
            else
            {
                // The named Avioportolano file is matched exactly, ignoring case. Other .xml files
                // fall through all branches, import nothing, and still return success.
                if (selectedFileName.equalsIgnoreCase("Avioportolano_Italy_free_data.xml") )
                    importAvioportolano( db, fileNavItemPath, selectedFileName, path, insertNew);
                else
                {
                    if (selectedFileName.toLowerCase().endsWith(".kml") || selectedFileName.toLowerCase().endsWith(".giw"))
                    {
                        importKmlFile( db, fileNavItemPath, selectedFileName, path, insertNew);
                    }
                    else
                    {
                        if (selectedFileName.toLowerCase().endsWith(".wpt"))
                        {
                            importWpt( db, fileNavItemPath, selectedFileName, path, insertNew);
                        }
                    }
                }
            }

            // Reached also when no branch matched the file extension, since each branch only
            // imports.
            retResult = new Result(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            retResult = new Result(2, context.getString(R.string.error_Internal));
        }

        setProgressMessageAsync( R.string.dialogs_RebuildingIndexes);
        // Recreating indexes after the bulk insert keeps lookups fast again. It runs before close
        // so the rebuilt indexes are saved.
        db.createNavItemNonUniqueIndexes();                     // Create indexes
        db.close();

        return retResult;
    }
}
