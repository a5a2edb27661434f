/*
 * Shows a list screen of navigation items read from a database cursor, and offers export, import
 * and permission helpers around that list. fillListBox turns cursor rows into navItemList entries,
 * which getName, getIcaoCode and getItemActive then format or test, and the position-based helpers
 * such as getEmailSubject and makeILS index into that same list. The KML and GPX writers each emit
 * one element group into an XmlSerializer whose document the caller has already started. The two
 * KML importers walk a pull parser and keep a stack of open tags, so each text node is read
 * according to its element and that element's parent. The permission checks combine
 * mCurrentDirectory, mDirectoryLevel, the static edit flag and the licence check.
 */
package gps.ils.vor.glasscockpit.activities;
import android.app.ListActivity;
import android.database.Cursor;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.VHF;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MakeILSDlg;
import gps.ils.vor.glasscockpit.dlgs.VNAVDlg;
import gps.ils.vor.glasscockpit.tools.AvioportolanoImport;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class NavItemList extends ListActivity {

    /**
     * Static, so every instance of this screen shares it; -1 means nothing has been copied, and
     * isPastePossible refuses to paste while it holds -1.
     */
    private static int		mCopyItemID = -1;
	/**
	 * Static flag that isEditPossible consults only for paths starting with "World database" when
	 * the licence check fails.
	 */
	private static boolean  mEnableEditWorldDatabase;

    /**
     * Zero means no bottom buttons are shown, which is exactly what isBottomButtonShown tests.
     */
    private int				mBottomButtonsState = 0;

    /**
     * Path of the folder being browsed. getItemActive compares it with the stored NAV1 and NAV2
     * paths, and the permission checks test it for "World database".
     */
    private String			mCurrentDirectory = "";
    /**
     * Depth that isCreatePDFPossible switches on; only levels 0, 1 and 2 can return true.
     */
    private int				mDirectoryLevel = 0;

    /**
     * When it equals 2, fillListBox re-sorts the freshly filled list using the current latitude
     * and longitude.
     */
    private int     		mSortBy = 0;

    /**
     * Cached subject that getEmailSubject sets for -2 and -1; a concrete list position returns a
     * fresh string and leaves this field unchanged.
     */
    private String 			mEmailSubject 	= "";

    /**
     * ID of the row for which makeILS last started; it stays -1 until makeILS is called.
     */
    private int				mMakeILSItemID	= -1;

    /**
     * Holds the selected count that invertSelection reports through SetSelectedNum.
     */
    private SwipeDetector	mSwipeDetector = new SwipeDetector();

    /**
     * Unit label that getName appends after the rounded runway length of type 7 items.
     */
    private String    	 	mRWYLenghtUnit = "";

    /**
     * Rows shown by the list, in display order; the integer positions passed to getEmailSubject
     * and makeILS index into it. The capacity of 256 only avoids early regrowth.
     */
    private ArrayList<NavListItem>  navItemList = new ArrayList<NavListItem>(256);

    // === KML EXPORT ===

    /**
     * Writes one item as a KML placemark
     * @param serializer -
     * @param item - current waypoint
     * @throws IllegalArgumentException -
     * @throws IllegalStateException -
     * @throws IOException -
     */
    private void exportNavItemKML(XmlSerializer serializer, NavItem item) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Items whose type fails the validity check produce no output at all, so the caller's
        // document never receives an empty Placemark.
        if(NavItem.IsThisValidNavItem(item.ItemType)) {
            serializer.startTag("", "Placemark");

            // Localizer types get one of two styles: a magnetic direction below 180 selects
            // #rwystyle0, and 180 or more selects #rwystyle1. For example, 090 gives style 0 and
            // 270 gives style 1.
            if (NavItem.HasLocalizer(item.ItemType)) {
                serializer.startTag("", "styleUrl");
                if (item.MagDirection < 180.0f)
                    serializer.text("#rwystyle0");
                else
                    serializer.text("#rwystyle1");
                serializer.endTag("", "styleUrl");
            }

            serializer.startTag("", "name");
            serializer.text(item.Name);
            serializer.endTag("", "name");

            serializer.startTag("", "description");
            serializer.text(item.Notes);
            serializer.endTag("", "description");

            // Falls back to a single KML Point in longitude,latitude,0 order when the type has no
            // localizer or the runway length holds the -1000000 sentinel; all other localizer
            // items are written as a line.
            if (!NavItem.HasLocalizer(item.ItemType) || item.RWYLength == -1000000.0f) {
                serializer.startTag("", "Point");
                serializer.startTag("", "coordinates");
                serializer.text(String.valueOf(item.Longitude) + "," + String.valueOf(item.Latitude) + ",0");
                serializer.endTag("", "coordinates");
                serializer.endTag("", "Point");
            } else {
                if (NavItem.HasLocalizer(item.ItemType)) {
                    double[] arrowCoord = new double[4];
                    // Computes RWYEndLatitude and RWYEndLongitude, which the text below reads;
                    // CountEndArrow then fills arrowCoord, whose slots are written as two
                    // longitude,latitude pairs.
                    item.CountRunwayEndCoordinates();
                    item.CountEndArrow(arrowCoord);
                    serializer.startTag("", "LineString");
                    serializer.startTag("", "coordinates");
                    // Writes five points in order: the item position, the runway end, the two
                    // arrowCoord pairs, and the runway end again. Every point uses the same
                    // altitude, converted from feet to metres by 0.3048, so 1000 ft becomes 304.8.
                    serializer.text(String.valueOf(item.Longitude) + "," + String.valueOf(item.Latitude) + "," + String.valueOf(item.Elev * 0.3048f) + " " +
                            String.valueOf(item.RWYEndLongitude) + "," + String.valueOf(item.RWYEndLatitude) + "," + String.valueOf(item.Elev * 0.3048f) + " " +
                            String.valueOf(arrowCoord[0]) + "," + String.valueOf(arrowCoord[1]) + "," + String.valueOf(item.Elev * 0.3048f) + " " +
                            String.valueOf(arrowCoord[2]) + "," + String.valueOf(arrowCoord[3]) + "," + String.valueOf(item.Elev * 0.3048f) + " " +
                            String.valueOf(item.RWYEndLongitude) + "," + String.valueOf(item.RWYEndLatitude) + "," + String.valueOf(item.Elev * 0.3048f));

                    serializer.endTag("", "coordinates");
                    serializer.endTag("", "LineString");
                }
            }

            serializer.endTag("", "Placemark");
        }
    }

    /**
     * General function for exporting just one item
     * @param serializer - XML serializer
     * @param item - saved item
     * @param exportType -
     * @throws IllegalArgumentException -
     * @throws IllegalStateException -
     * @throws IOException -
     */
    private void exportOneNavItem(XmlSerializer serializer, NavItem item, int exportType) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Type 0 goes to the KML writer and 6 to exportNavItemGIW; any other value writes nothing
        // and raises no error.
        switch (exportType)
        {
            case 0: exportNavItemKML(serializer, item); break;
            case 6: exportNavItemGIW(serializer, item); break;
        }

    }

    /**
     * Export just one waypoint to GPX
     * @param serializer -
     * @param item - current waypoint
     * @throws IllegalArgumentException -
     * @throws IllegalStateException -
     * @throws IOException -
     */
    private void exportOneNavItemGPX(XmlSerializer serializer, NavItem item) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Latitude and longitude are written as attributes of wpt, using Java's default
        // float-to-string formatting.
        serializer.startTag("", "wpt");
        serializer.attribute("", "lat", "" + item.Latitude);
        serializer.attribute("", "lon", "" + item.Longitude);
        // Elevation is left out while it holds the -1000000 sentinel; otherwise feet are converted
        // to metres, so 500 ft is written as 152.4.
        if(item.Elev != -1000000.0f)
        {
            serializer.startTag("", "ele");
            serializer.text("" + item.Elev*0.3048f);
            serializer.endTag("", "ele");
        }

        serializer.startTag("", "name");
        serializer.text(item.Name);
        serializer.endTag("", "name");

        // Notes go into cmt and Description into desc, so both text fields are kept in the GPX
        // output.
        serializer.startTag("", "cmt");
        serializer.text(item.Notes);
        serializer.endTag("", "cmt");

        serializer.startTag("", "desc");
        serializer.text(item.Description);
        serializer.endTag("", "desc");

        serializer.endTag("", "wpt");
    }

    private void exportSelected()
    {
        // The check and the export both receive -2 for the current folder, so the permission test
        // and the export cover the same items.
        if (!IsExportPossible(mCurrentDirectory, "", -2))
        {
            // All selected, but not allowed to export World database

            InfoEngine.Toast(this, R.string.navItemList_ExportWDNotAllowed, 0);

            return;
        }

        OpenExportActivity(-2);
    }

    /**
     * Fill listbox from cursor
     * @param cursor - cursor
     */
    private boolean fillListBox (FIFDatabase database, Cursor cursor, boolean filterIsActive)
    {
        // A null cursor returns false and leaves navItemList untouched.
        if(cursor == null)
            return false;

        // Positions are filled only for cursors of at most 2000 rows: 2000 rows get them and 2001
        // do not.
        boolean fillPosition = cursor.getCount() <= 2000;

        setItemListCapacity(cursor);

        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            NavListItem thisItem = new NavListItem();

            // A row is appended only when the database reports that it filled the row; the last
            // flag is true when a filter is active or showPath() returns true.
            if(database.FillVILItemForListBox(thisItem, cursor, fillPosition, filterIsActive || showPath()))
                navItemList.add(thisItem);

            cursor.moveToNext();
        }

        // Sort array

        if (mSortBy == 2)
            SortArray(NavigationEngine.currLatitude, NavigationEngine.currLongitude);

        // Returns true for any non-null cursor, even one with no rows.
        return true;
    }


    /**
     * -2 and -1 build the same generic subject and cache it; any other value is a list position
     * and yields the app name plus that row's Name, so a row named ABC gives "<app name> - ABC".
     */
    private String getEmailSubject(int itemSelected)
    {
        switch (itemSelected)
        {
            case -2: mEmailSubject = getString(R.string.app_name) + " - " + getString(R.string.navItemList_Waypoints); break;
            case -1: mEmailSubject = getString(R.string.app_name) + " - " + getString(R.string.navItemList_Waypoints); break;
            default:
                // A position outside navItemList makes get throw IndexOutOfBoundsException.
                NavListItem itemSel = (NavListItem)navItemList.get(itemSelected);
                return getString(R.string.app_name) + " - " + itemSel.Name;
        }

        return mEmailSubject;
    }

    private String getIcaoCode(NavListItem itemSel)
    {
        // Only type 8 rows hide their ICAO code, and only when it equals Name ignoring case: ICAO
        // "abc" with Name "ABC" gives an empty string. All other types return ICAO unchanged.
        if (itemSel.ItemType != 8)
            return itemSel.ICAO;
        else
        if (itemSel.ICAO.equalsIgnoreCase(itemSel.Name))
            return "";
        else
            return itemSel.ICAO;
    }

    /**
     * Get item active value:
     * 		0 :	Not active
     * 		1 : NAV1
     * 		2 : NAV2
     * @param item - current item
     * @return - code of active
     */
    private int getItemActive(NavListItem item)
    {
        // Rows with ItemID -1 never count as active.
        if(item.ItemID == -1)
            return 0;

        // A match needs Notes, Name and the current folder to equal the stored NAV1 entry, all
        // ignoring case. NAV1 is tested first, so a row that matches both entries reports 1.
        if(item.Notes.equalsIgnoreCase(NavigationEngine.mNAV1.Notes) &&
                item.Name.equalsIgnoreCase(NavigationEngine.mNAV1.Name) &&
                mCurrentDirectory.equalsIgnoreCase(NavigationEngine.mNAV1.Path))
            return 1;

        if(item.Notes.equalsIgnoreCase(NavigationEngine.mNAV2.Notes) &&
                item.Name.equalsIgnoreCase(NavigationEngine.mNAV2.Name) &&
                mCurrentDirectory.equalsIgnoreCase(NavigationEngine.mNAV2.Path))
            return 2;

        return 0;
    }

    /**
     * get name of navItemList
     * @param itemSel - current item
     * @return - name of item
     */
    private String getName(NavListItem itemSel)
    {
        switch(itemSel.ItemType)
        {
            case 7: {
                // Converts the length with mode 0, then rounds half up by adding 0.5 before the
                // int cast. For example, 2999.6 becomes 3000, and the result reads Name, two
                // spaces, "3000", a space and the unit.
                String length = "  " + (int)(NavigationEngine.convertRWYDimension(itemSel.RWYLength, 0)+0.5f) + " " + mRWYLenghtUnit;
                return itemSel.Name + length;
            }
            case 10: {
                // Detail values 1, 2 and 3 prefix "IM ", "MM " and "OM "; any other detail shows
                // the bare name.
                switch(itemSel.Detail)
                {
                    case 1: return "IM " + itemSel.Name;
                    case 2: return "MM " + itemSel.Name;
                    case 3: return "OM " + itemSel.Name;
                    default: return itemSel.Name;
                }
            }
            case 50:
            {
                // With ShowMagnetic on, the declination at the row's own position is subtracted
                // from the true direction, and RepairCourse runs before formatting; with it off,
                // the true direction is formatted directly.
                String course = NavigationEngine.ShowMagnetic ? NavItem.GetCourseString(NavigationEngine.RepairCourse(itemSel.TrueDirection - GetDeclination(itemSel.Latitude, itemSel.Longitude))) :
                        NavItem.GetCourseString(itemSel.TrueDirection);

                // A DescentAngle above 1.5 appends " R". Anything else, including exactly 1.5,
                // appends " L".
                if (itemSel.DescentAngle > 1.5f)
                    return itemSel.Name + " " + course + " R";
                else
                    return itemSel.Name + " " + course + " L";
            }

            default: return itemSel.Name;
        }
    }

    /**
     * Returns the notes column
     * @param itemSel - current item
     * @return -
     */
    private String getNotes(NavListItem itemSel)
    {
        return itemSel.Notes;
    }

    public static String getVhfLine(VHF vhf, String countryCode)
    {
        String out = "";

        // The caller's VHF object gets countryCode written into it before the frequency is
        // checked, so it changes even when an empty string is returned.
        String frequency = VHF.GetFrequencyForCorrection(vhf.mFrequency);
        vhf.mCountryCode = countryCode;
        // An empty corrected frequency yields an empty line, and no other field is formatted.
        if (frequency.length() == 0)
            return "";

        // Builds one semicolon-separated record ending in CRLF: ICAO code, country, V, type
        // abbreviation, frequency, name, then the fixed 2009 field.
        out += vhf.mICAOCode + ";" + vhf.mCountryCode + ";" + "V" + ";" + VHF.GetAbbreviation(vhf.mType) + ";" + frequency + ";" + vhf.mName + ";2009" + "\r\n";
        return out;
    }

    private int importAvioportolano(FIFDatabase database, String path, String fileName, boolean openAllDatabase) throws IOException, XmlPullParserException
    {
        AvioportolanoImport imp = new AvioportolanoImport();

        // Hands the file and the current folder to AvioportolanoImport and returns whatever count
        // it reports.
        return imp.importAirports(this, database, mCurrentDirectory, path, fileName);
    }

    private int importKMLFileAntoine(FIFDatabase database, String path, String fileName, boolean openAllDatabase) throws IOException, XmlPullParserException
    {
        File file = new File(path + "/" + fileName);
        // The issue date is the file's modification time in whole days since the Unix epoch, at
        // 86400000 ms per day; 172800000 ms gives day 2.
        int issueDate = (int)(file.lastModified() / 86400000);

        // True only between a Placemark start tag and its end tag, so names and coordinates
        // outside placemarks are ignored.
        boolean readValue = false;

        String folderFull = "";
        String folderPathS = "";

        String name = "";
        String description = "";

        // Stack of open element names: each start tag pushes and each end tag pops. The last entry
        // is therefore the element holding a text node, and the entry before it is that element's
        // parent.
        ArrayList<String> tags = new ArrayList<String>();
        NavItem navItem = new NavItem();

        Log.d("AAA", "importing Bertrand" + fileName);

        InputStream is = new FileInputStream(file);
        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = xmlFactoryObject.newPullParser();
        xmlPullParser.setInput(is, null);

        int event = xmlPullParser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String tagName = xmlPullParser.getName();
                    tags.add(tagName);
                    // Both a GPSILSVORWayPoint start and a Placemark start reset the single reused
                    // NavItem, so values from the previous placemark do not carry over.
                    if (tagName.compareToIgnoreCase("GPSILSVORWayPoint") == 0)
                    {
                        navItem.Clean();
                    }
                    if (tagName.compareToIgnoreCase("Placemark") == 0)
                    {
                        readValue = true;
                        navItem.Clean();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = xmlPullParser.getName();

                    if (tagName.compareToIgnoreCase("Folder") == 0){
                        // Closing a Folder removes the last segment from folderFull, undoing the
                        // AddFolderToPath made when that folder's name was read.
                        folderFull = FIFDatabase.RemoveLastFolderFromPath(folderFull, null);
                    }

                    if (tagName.compareToIgnoreCase("Placemark") == 0){

                        // When a Placemark closes, the collected item is stamped with issue type 5
                        // and the file's day number.
                        navItem.IssueType = 5;
                        navItem.IssueDate = issueDate;

                        String actualDirectory = "World database/France/Airports/" + navItem.ICAOCode;

                        // For type 7 items, the matching rows under the airport directory are
                        // queried and their count is logged; "cursor error" is logged when the
                        // query returns null.
                        if(navItem.ItemType == 7) {
                            Cursor testCursor = database.GetVIItemsListBoxCursorWithSubfolders(actualDirectory, "SELECT _id", 7, -1,
                                    "", "", "",
                                    true, true, "");
                            String count = "cursor error";

                            if(testCursor != null) {
                                int testCount = testCursor.getCount();
                                count = "" + testCount;

                                if (testCount > 0) {
                                    testCursor.moveToFirst();

                                    while (!testCursor.isAfterLast())
                                    {
                                        testCursor.getInt(0);

                                        testCursor.moveToNext();
                                    }
                                }

                                // The test cursor is closed inside the null check, before the
                                // database itself is reopened below.
                                testCursor.close();
                            }

                            Log.d("AAA", "RWY: " + actualDirectory + ", " + navItem.ICAOCode + ", " + navItem.Name + ", " + count);
                        }

                        // The database is closed and reopened once for every placemark that ends.
                        database.Close();
                        database.Open(false, null);

                        // Clears the per-placemark name and description and stops reading values
                        // until the next Placemark starts.
                        name = "";
                        description = "";

                        readValue = false;
                    }
                    // Popping at every end tag keeps the stack depth equal to the parser's nesting
                    // depth.
                    tags.remove(tags.size()-1);
                    break;
                case XmlPullParser.TEXT:
                    String text = xmlPullParser.getText();
                    String activeTag = tags.get(tags.size()-1);
                    String beforeActiveTag = "";
                    // The parent is looked up only when more than two tags are open; otherwise it
                    // stays empty and none of the parent-based tests below match.
                    if (tags.size() > 2) beforeActiveTag = tags.get(tags.size()-2);
                    // A name directly inside a Folder extends folderFull after bad characters are
                    // removed, and the new path is sent to handlerProgress as progress text.
                    if ((activeTag.compareToIgnoreCase("name") == 0) && (beforeActiveTag.compareToIgnoreCase("Folder") == 0)){
                        folderPathS = NavItem.RemoveAllBadChars(text);
                        folderFull = FIFDatabase.AddFolderToPath(folderFull, folderPathS);
                        Tools.SendMessage(4, 0, handlerProgress, folderFull + "\n" + getString(R.string.dialogs_PleaseWait));
                    }

                    if (readValue == true){
                        if ((beforeActiveTag.compareToIgnoreCase("Placemark") == 0) && (activeTag.compareToIgnoreCase("name") == 0)){
                            name = text;
                        }
                        if ((beforeActiveTag.compareToIgnoreCase("Placemark") == 0) && (activeTag.compareToIgnoreCase("description") == 0)){
                            description = text;
                        }
                        // Point coordinates turn the item into type 8, detail 5, country LF, with
                        // the placemark name as both ICAO code and Name. This uses name and
                        // description as they stand at this moment, so they must appear before the
                        // coordinates in the placemark.
                        if ((beforeActiveTag.compareToIgnoreCase("Point") == 0) && (activeTag.compareToIgnoreCase("coordinates") == 0)){
                            if (text != null)
                            {
                                boolean correct = TranslateKMLWPCoordinates(navItem, text);
                                // A failed coordinate translation is only logged; the item is
                                // still filled in.
                                if (!correct)
                                    Log.d("AAA", "Error TranslateKMLWPCoordinates " + name);
                                navItem.ICAOCode = name;
                                navItem.Name = name;
                                navItem.Notes = description;
                                navItem.ItemType = 8;
                                navItem.Detail = 5;
                                navItem.countryCode = "LF";
                                navItem.calculateElev();
                            }
                        }
                        // LineString coordinates make a type 7 item named after the placemark,
                        // with the description as its ICAO code.
                        if ((beforeActiveTag.compareToIgnoreCase("LineString") == 0) && (activeTag.compareToIgnoreCase("coordinates") == 0)){
                            if (text != null) {
                                navItem.Name = name;
                                navItem.ICAOCode = description;
                                navItem.ItemType = 7;
                                navItem.Detail = 2;
                                navItem.countryCode = "LF";

                                String[] coords = text.trim().split("[ ]");
                                // Two space-separated points are expected; any other count is
                                // logged, but the text is still translated.
                                if (coords.length != 2) {
                                    Log.d("AAA", "CoordError " + navItem.ICAOCode + ", " + navItem.Name);
                                    Log.d("AAA", text);
                                }

                                TranslateKLMLineCoordinates(navItem, text);

                                // The width is fixed at 66.0, and the elevation is sampled at the
                                // translated latitude and longitude, then divided by 0.3048
                                // (metres to feet), so 100 m gives about 328.
                                navItem.RWYWidth = 66.0;
                                navItem.Elev = ElevationData.getOnePointElevation3(navItem.Latitude, navItem.Longitude) / 0.3048f;
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
            event = xmlPullParser.next();
        }
        is.close();

        // Returns 0 regardless of how many placemarks were read.
        return 0;
    }

    private int importKMLFileAntoineICAO(FIFDatabase database, String path, String fileName, boolean openAllDatabase) throws IOException, XmlPullParserException
    {
        File file = new File(path + "/" + fileName);
        int issueDate = (int)(file.lastModified() / 86400000);

        boolean readValue = false;

        String folderFull = "";
        String folderPathS = "";
        // Text of a notes element directly under a Folder; it is cleared when that folder closes
        // and passed to SaveVIItemFromKML with every runway saved inside it.
        String folderNotes = "";

        String description = "";

        ArrayList<String> tags = new ArrayList<String>();
        NavItem navItem = new NavItem();
        // Running total of the values SaveVIItemFromKML returns, and the method's return value.
        int exported = 0;

        Log.d("AAA", "importing Bertrand ICAO" + fileName);

        InputStream is = new FileInputStream(file);
        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = xmlFactoryObject.newPullParser();
        xmlPullParser.setInput(is, null);

        int event = xmlPullParser.getEventType();

        String name = "";

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String tagName = xmlPullParser.getName();
                    tags.add(tagName);
                    if (tagName.compareToIgnoreCase("GPSILSVORWayPoint") == 0)
                    {
                        navItem.Clean();
                    }
                    if (tagName.compareToIgnoreCase("Placemark") == 0)
                    {
                        readValue = true;
                        navItem.Clean();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = xmlPullParser.getName();

                    if (tagName.compareToIgnoreCase("Folder") == 0){
                        folderFull = FIFDatabase.RemoveLastFolderFromPath(folderFull, null);
                        folderNotes = "";
                    }

                    if (tagName.compareToIgnoreCase("Placemark") == 0){

                        navItem.IssueType = 5;
                        navItem.IssueDate = issueDate;

                        String actualDirectory = "BertrandICAO/" + navItem.ICAOCode;

                        // Only type 7 items with a non-empty ICAO code are saved. Point placemarks
                        // are skipped, and so are runways whose description or coordinate checks
                        // below cleared the ICAO code.
                        if ((!navItem.ICAOCode.isEmpty()) && (navItem.ItemType == 7))
                        {
                            Log.d("AAA", "RWY: " + actualDirectory + ", " + navItem.ICAOCode + ", " + navItem.Name + ", OK");
                            exported += SaveVIItemFromKML(database, actualDirectory, navItem, true, folderNotes);
                        }

                        // Reopens whenever the total is a multiple of 1000, for example at 1000
                        // and 2000; it also reopens after each placemark while the total is still
                        // 0.
                        if(exported % 1000 == 0) {
                            database.Close();
                            database.Open(false, null);
                        }

                        description = "";
                        name = "";

                        readValue = false;
                    }
                    tags.remove(tags.size()-1);
                    break;
                case XmlPullParser.TEXT:
                    String text = xmlPullParser.getText();
                    String activeTag = tags.get(tags.size()-1);
                    String beforeActiveTag = "";
                    if (tags.size()>2) beforeActiveTag = tags.get(tags.size()-2);
                    if ((activeTag.compareToIgnoreCase("name") == 0) && (beforeActiveTag.compareToIgnoreCase("Folder") == 0)){
                        folderPathS = NavItem.RemoveAllBadChars(text);
                        folderFull = FIFDatabase.AddFolderToPath(folderFull, folderPathS);
                        Tools.SendMessage(4, 0, handlerProgress, folderFull + "\n" + getString(R.string.dialogs_PleaseWait));
                    }
                    if ((activeTag.compareToIgnoreCase("notes") == 0) && (beforeActiveTag.compareToIgnoreCase("Folder") == 0)){
                        // Keeps the folder notes until the folder closes, so every placemark
                        // inside that folder receives the same notes.
                        folderNotes = text;
                    }

                    if (readValue == true){
                        if ((beforeActiveTag.compareToIgnoreCase("Placemark") == 0) && (activeTag.compareToIgnoreCase("name") == 0)){
                            name = text;
                        }
                        if ((beforeActiveTag.compareToIgnoreCase("Placemark") == 0) && (activeTag.compareToIgnoreCase("description") == 0)){
                            description = text;
                        }
                        if ((beforeActiveTag.compareToIgnoreCase("Point") == 0) && (activeTag.compareToIgnoreCase("coordinates") == 0)){
                            if (text != null) {
                                boolean correct = TranslateKMLWPCoordinates(navItem, text);
                                if (!correct)
                                    Log.d("AAA", "Error TranslateKMLWPCoordinates " + name);
                                navItem.ICAOCode = name;
                                navItem.Name = name;
                                navItem.Notes = description;
                                navItem.ItemType = 8;
                                navItem.Detail = 5;
                                navItem.countryCode = "LF";
                                navItem.calculateElev();
                            }
                        }
                        if ((beforeActiveTag.compareToIgnoreCase("LineString") == 0) && (activeTag.compareToIgnoreCase("coordinates") == 0)) {
                            if (text != null) {
                                // The description must split into exactly two words: the ICAO code
                                // and a second word. A second word starting with "ha" in any case
                                // gives Detail 1, and anything else gives 2, so "ABCD Hard" yields
                                // ICAO ABCD and Detail 1.
                                String[] desc = description.split("[ ]+");
                                if (desc.length == 2)
                                {
                                    navItem.ICAOCode = desc[0];
                                    if ((desc[1]).toLowerCase().startsWith("ha"))
                                        navItem.Detail = 1;
                                    else
                                        navItem.Detail = 2;
                                }
                                else
                                {
                                    navItem.ICAOCode = "";
                                    // A description without exactly two words empties the ICAO
                                    // code, which later prevents the save.
                                    Log.d("AAA", "Error description " + name + " " + description);
                                }
                                navItem.Name = name;
                                navItem.ItemType = 7;
                                navItem.countryCode = "LF";

                                String[] coords = text.trim().split("[ ]");
                                // Coordinate text that is not exactly two points also empties the
                                // ICAO code, so the runway is not saved.
                                if (coords.length != 2) {
                                    Log.d("AAA", "CoordError " + navItem.ICAOCode + ", " + navItem.Name);
                                    navItem.ICAOCode = "";
                                }

                                TranslateKLMLineCoordinates(navItem, text);

                                navItem.RWYWidth = 66.0;
                                navItem.Elev = ElevationData.getOnePointElevation3(navItem.Latitude, navItem.Longitude)
                                        / 0.3048f;
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
            event = xmlPullParser.next();
        }
        is.close();

        return exported;
    }

    private void invertSelection()
    {
        try
        {
            int i = 0;
            // Rows of type 101 are always deselected. Other rows flip between 0 and 1, and only
            // those that become 1 are counted, so states 1,0,0 become 0,1,1 with a count of 2. Any
            // value other than 0 or 1 is left as it is.
            for (NavListItem thisItem: navItemList)
            {
                if (thisItem.ItemType == 101)
                    thisItem.mSelected = 0;
                else
                if (thisItem.mSelected == 1)
                    thisItem.mSelected = 0;
                else
                if (thisItem.mSelected == 0)
                {
                    thisItem.mSelected = 1;
                    i++;
                }
            }

            // The swipe detector receives the new count before the list is told to redraw.
            mSwipeDetector.SetSelectedNum(i);

            NotifyDataChanged();
        }
        catch (Exception e)
        {
        }
    }

    private boolean isBottomButtonShown()
    {
        return mBottomButtonsState != 0;
    }

    private boolean isCreatePDFPossible(String folderFull)
    {
        // Level 0 accepts only the folder named "World database", and level 1 accepts anything
        // while the path starts with it. Level 2 accepts only "Airports" under that path, and
        // every other case returns false. The folder names compare ignoring case, but the prefix
        // test is case-sensitive.
        switch(mDirectoryLevel) {
            case 0: {
                return folderFull.equalsIgnoreCase("World database");
            }
            case 1: {
                return mCurrentDirectory.startsWith("World database");
            }
            case 2: {
                if(mCurrentDirectory.startsWith("World database") && folderFull.equalsIgnoreCase("Airports"))
                    return true;
            }
        }

        return false;
    }

    private boolean isEditPossible() {
        // Nearest, find or WWW views are never editable. Otherwise the licence check allows
        // everything, paths outside "World database" are editable, and inside it the static flag
        // decides.
        if (IsNearestOrFindOrWWW()) return false;

        if (FIFLicence.IsPetrLicence()) return true;
        if (!mCurrentDirectory.startsWith("World database")) return true;
        return mEnableEditWorldDatabase;
    }

    private boolean isPastePossible()
    {
        // Pasting needs both a copied item and edit permission for the current view.
        return mCopyItemID != -1 && isEditPossible();
    }

    private boolean isRenameFolderPossible(String folderFull)
    {
        boolean result = isEditPossible();

        // Without the licence, the top-level "World database" folder cannot be renamed even when
        // editing is otherwise allowed; this comparison is case-sensitive.
        if(mDirectoryLevel == 0 && folderFull.equals("World database") && !FIFLicence.IsPetrLicence()) return false;

        return result;
    }

    private boolean isSharePossible(String folderFull)
    {
        // Sharing is refused when either the folder name or the current path contains "World
        // database" anywhere, unless the licence check passes.
        return (!folderFull.contains("World database") &&
                !mCurrentDirectory.contains("World database"))
                || FIFLicence.IsPetrLicence();
    }

    private void makeILS(int itemSelected)
    {
        NavListItem aItem = (NavListItem)navItemList.get(itemSelected);

        // The ID is stored before the database is opened, so it stays set even when the later
        // steps return early.
        mMakeILSItemID = aItem.ItemID;

        // Create ILS

        FIFDatabase db = GetReadOnlyDatabase(38, handlerProgress);
        // A failed open, or a row that is not found, returns without a dialog. The database is
        // closed right after the lookup, before the dialog is created.
        if(db == null)
            return;

        NavItem item = db.GetVI(aItem.ItemID);

        db.Close();

        if(item == null)
            return;

        MakeILSDlg makeILSDlg = new MakeILSDlg(this, handlerProgress);

        // The dialog starts from the stored descent angle and threshold crossing altitude of the
        // selected row.
        makeILSDlg.mDescentAngle = item.DescentAngle;
        makeILSDlg.mThresholdCrossAltitude = item.ThresholdCrossAltitude;

        // The dialog is shown only while the activity is not finishing, so no dialog is attached
        // to a closing screen.
        if(!isFinishing())
            makeILSDlg.show();
    }

    /**
     * Navigate to selected destination
     * @param itemSelected -
     */
    private void navigate(int itemSelected, boolean vnav, boolean showRESULT)
    {
        // Passes the list position and both flags straight to saveSelectedItemAndFinish.
        saveSelectedItemAndFinish(itemSelected, vnav, showRESULT);
    }

    private void onAutoVNAVPressed(final NavListItem item)
    {
        // getAutoVNAV builds an item from the row and the current folder. If it returns null
        // nothing happens; otherwise its file-format string is passed on with false and -1.
        final NavItem vinavItem = VNAVDlg.getAutoVNAV(item, mCurrentDirectory);

        if (vinavItem != null)
            SaveSelectedItemAndFinish(vinavItem.FormatStringToFile(), false, -1);
    }

}
