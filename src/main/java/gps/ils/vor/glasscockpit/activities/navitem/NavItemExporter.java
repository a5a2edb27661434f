/*
 * Moves navigation items between the NavDatabase and files, in both directions. For export,
 * exportToFile opens the database and the output stream. It then writes KML (fileType 0), a custom
 * GPSILSVORWayPoint XML (fileType 6) or GPX (fileType 2), taking either a whole folder tree
 * through the recursive writeKmlFolder/writeGpxFolder or chosen entries of navItemList through
 * writeKmlItem/writeGpxItem. For import, importFile drops the database indexes, picks a GPX,
 * KML/GIW, WPT or Avioportolano reader from the file name, and rebuilds the indexes afterwards.
 * exportCorrections writes semicolon-separated correction records through writeCorrections and the
 * static format helpers. Progress text reaches the optional dialog on the UI thread through
 * showProgress.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookList;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.tools.AirportXmlParser;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import geo.CountryRecord;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.TextHelper;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Instance methods share the context, the optional progress dialog and the list the screen shows;
 * the static helpers need only a database, serializer or stream passed in, so other classes can
 * call them without an instance.
 */
public final class NavItemExporter
{
    /**
     * Import file names that trigger country-specific clean-up; importGpx and importKml compare
     * them case-insensitively against the bare file name.
     */
    private static final String POLAND_VRP_IMPORT       = "PolandVRP_UTF.gpx";
    private static final String AUSTRIA_VRP             = "AustriaVRPs_FIF.kml";

    /**
     * Style ids declared once per KML document by exportToFile and referenced as "#id" from runway
     * placemarks in writeKmlPlacemark, so the declared ids and those references must stay in step.
     */
    private static final String KML_RWY_STYLE0 = "rwystyle0";
    private static final String KML_RWY_STYLE1 = "rwystyle1";
    /**
     * GPX file name that switches importGpx to its airport and waypoint clean-up rules.
     */
    private static final String AUSTRALIA_IMPORT = "AustraliaFIF.gpx";

    /**
     * showProgress casts this to Activity, so it must be an Activity whenever a progress dialog is
     * given.
     */
    private Context context;
    /**
     * May be null; showProgress then returns without posting anything.
     */
    private ProgressDlg progressDlg;
    /**
     * Entries are addressed by the exportedFolderStructure index and read for their itemType,
     * name, notes, itemId and isSelected flag.
     */
    private ArrayList<NavItem> navItemList;

    /**
     * Keeps references only; nothing is opened here, and each export or import call opens and
     * closes its own NavDatabase.
     */
    public NavItemExporter(Context context, ProgressDlg progressDlg, ArrayList<NavItem> navItemList)
    {
        this.context = context;
        this.progressDlg = progressDlg;
        this.navItemList = navItemList;
    }

    /**
     * exportedFolderStructure selects what is written: -1 writes the whole tree under path, -2
     * writes every navItemList entry whose isSelected is set, and a value of 0 or more writes that
     * single list entry. An OperationResult with code 0 means success and code 2 carries an error
     * message; the database is closed on every return after it was opened.
     */
    public final OperationResult exportToFile(String directory, int fileType, String fileName, int exportedFolderStructure, String path)
    {
        OperationResult result;
        String filePath;

        NavDatabase db = new NavDatabase();
        // Failing to open the database returns before any file is created or truncated.
        if(!db.openDefault())
            return new OperationResult(context.getString(R.string.dialogs_DatabaseOpeningError), 2);

        filePath = FileOpenActivity.buildFilePath(fileType, directory, fileName);
        File file = new File(filePath);
        FileOutputStream fo;
        try
        {
            // Passing false truncates any existing file; when opening fails the database is closed
            // before returning, because the normal close at the end is never reached.
            fo = new FileOutputStream(file, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            db.close();
            return new OperationResult(context.getString(R.string.dialogs_FileOpenError), 2);
        }

        // Stays the internal-error result for any fileType other than 0, 2 or 6, so those types
        // return an error after the file has already been truncated.
        result = new OperationResult(context.getString(R.string.error_Internal), 2);

        switch(fileType)
        {
            // KML and GIW
            case 0:
            case 6:
                // Prepare new XML file
                XmlSerializer serializer = Xml.newSerializer();
                // The document name starts as path; when a single folder entry is exported it
                // becomes path joined with that folder's name, so the KML document is named after
                // the exported folder.
                String docName = path;
                if(exportedFolderStructure>=0)
                {
                    NavItem it = navItemList.get(exportedFolderStructure);
                    if(it.itemType==NavItem.ITEMTYPE_FOLDER)
                        docName = NavDatabase.joinPath(path, it.name);
                }
                try
                {
                    // Write XML file
                    serializer.setOutput(fo, "UTF-8");
                    // Passing true declares the document standalone; the indent feature is set
                    // after startDocument and before the first tag, so the whole body is indented.
                    serializer.startDocument("UTF-8", true);
                    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    serializer.startTag("", "kml");
                    serializer.startTag("", "Document");
                    serializer.startTag("", "name");
                    // An empty document name, as for an export of the root, is written as "Root"
                    // so the name element is never empty.
                    if (docName.length() > 0)
						serializer.text(docName);
					else
						serializer.text("Root");
                    serializer.endTag("", "name");

                    // Two line styles of width 5, each with a different aabbggrr colour;
                    // writeKmlPlacemark picks rwystyle0 for runways with magDir below 180 and
                    // rwystyle1 otherwise, so opposite directions draw in different colours.
                    serializer.startTag("", "Style");
                    serializer.attribute("", "id", KML_RWY_STYLE0);
                    serializer.startTag("", "LineStyle");
                    serializer.startTag("", "color");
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
					
					// Here docName equals path, and the empty name argument makes writeKmlFolder
					// write the top level without its own Folder element, so the tree sits
					// directly under Document.
					if(exportedFolderStructure==-1)
						writeKmlFolder(db, serializer, docName, "", fileType, "");
					else if(exportedFolderStructure==-2)
					{
						// Each selected entry is written on its own: a selected folder expands to
						// its whole subtree, and a selected item is reloaded from the database by
						// its id.
						int navListSize = navItemList.size();
						for(int i=0; i<navListSize; i++)
						{
							NavItem it = navItemList.get(i);
							if(it.isSelected)
								writeKmlItem(db, serializer, fileType, path, i);
						}
					}
					else if(exportedFolderStructure>=0)
						writeKmlItem(db, serializer, fileType, path, exportedFolderStructure);

                    // The closing tags are written only if no exception was thrown above; an
                    // exception jumps to the catch and leaves the document unterminated with an
                    // error result.
                    serializer.endTag("", "Document");
                    serializer.endTag("", "kml");
                    serializer.endDocument();
                    result = new OperationResult(0);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    result = new OperationResult(context.getString(R.string.error_Internal), 2);
                }
                break;

            // GPX
            case 2:
                // The GPX branch has no document name or styles; LogbookList.writeGpxHeader writes
                // whatever follows the gpx start tag before the waypoints.
                XmlSerializer gpxSerializer = Xml.newSerializer();
                try
                {
                    // Write XML file
                    gpxSerializer.setOutput(fo, "UTF-8");
                    gpxSerializer.startDocument("UTF-8", true);
                    gpxSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    gpxSerializer.startTag("", "gpx");
                    LogbookList.writeGpxHeader(gpxSerializer);
					
					// Uses the same -1 / -2 / index dispatch as the KML branch, but GPX has no
					// folder element, so every waypoint lands in one flat list.
					if(exportedFolderStructure==-1)
						writeGpxFolder(db, gpxSerializer, path);
					else if(exportedFolderStructure==-2)
					{
						int navListSize = navItemList.size();
						for(int i=0; i<navListSize; i++)
						{
							NavItem it = navItemList.get(i);
							if(it.isSelected)
								writeGpxItem(db, gpxSerializer, path, i);
						}
					}
					else if(exportedFolderStructure>=0)
						writeGpxItem(db, gpxSerializer, path, exportedFolderStructure);

                    gpxSerializer.endTag("", "gpx");
                    gpxSerializer.endDocument();
                    result = new OperationResult(0);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    result = new OperationResult(context.getString(R.string.error_Internal), 2);
                }
                break;
        }

        // The stream is closed whatever branch ran; a close failure is only printed and does not
        // change the result already chosen.
        try
        {
            fo.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        db.close();
        return result;
    }

    /**
     * Returns the dialog given to the constructor, possibly null, for code that holds only the
     * exporter instance.
     */
    public static ProgressDlg getProgressDlg(NavItemExporter instance) {
        return instance.progressDlg;
    }

    /**
     * exportedFolderStructure is a navItemList index. A folder entry is expanded recursively under
     * path joined with its name; any other entry is used only for its itemId, and the waypoint
     * written is the database row, or nothing if getNavItem returns null.
     */
    public final void writeGpxItem(NavDatabase db, XmlSerializer gpxSerializer, String path,
                                     int exportedFolderStructure) throws IOException {
        NavItem it = navItemList.get(exportedFolderStructure);
        if (it.itemType == NavItem.ITEMTYPE_FOLDER)
            writeGpxFolder(db, gpxSerializer, NavDatabase.joinPath(path, it.name));
        else {
            it = db.getNavItem(it.itemId);
            if (it != null)
                writeGpxWaypoint(gpxSerializer, it);
        }
    }

    /**
     * Same split as writeGpxItem, but a folder entry is wrapped in a KML Folder element carrying
     * its name and its notes as the description.
     */
    public final void writeKmlItem(NavDatabase db, XmlSerializer serializer, int fileType,
                                     String path, int exportedFolderStructure) throws IOException {
        NavItem it = navItemList.get(exportedFolderStructure);
        if (it.itemType == NavItem.ITEMTYPE_FOLDER)
            writeKmlFolder(db, serializer, NavDatabase.joinPath(path, it.name), it.name, fileType, it.notes);
        else {
            it = db.getNavItem(it.itemId);
            if (it != null)
                writeKmlPlacemark(serializer, it, fileType);
        }
    }

    /**
     * The database is opened with the context and indexes are dropped first so bulk inserts do not
     * update indexes row by row; createIndexes runs afterwards on both success and failure. A file
     * name matching no branch imports nothing and still returns success, and any exception from a
     * reader becomes the internal-error result.
     */
    public final OperationResult importFile(String directory, String fileName, String path, boolean replaceExisting)
    {
        OperationResult result;
        NavDatabase db = new NavDatabase();
        if(!db.open(context, false))
            return new OperationResult(context.getString(R.string.dialogs_DatabaseOpeningError), 2);

        showProgress(context.getString(R.string.dialogs_DroppingIndexes));
        db.dropIndexes();

        context.getString(R.string.error_Internal);

        try
        {
            // Checks are ordered: the ".gpx" extension first, then the exact Avioportolano file
            // name, then ".kml"/".giw", then ".wpt"; the extension tests lower-case the name, so
            // "DATA.GPX" also matches.
            if(fileName.toLowerCase().endsWith(".gpx"))
                importGpx(db, directory, fileName, path, replaceExisting);
            else
            if(fileName.equalsIgnoreCase("Avioportolano_Italy_free_data.xml"))
                importAvioportolano(db, directory, fileName, path);
            else
            if(fileName.toLowerCase().endsWith(".kml") || fileName.toLowerCase().endsWith(".giw"))
                importKml(db, directory, fileName, path, replaceExisting);
            else
            if(fileName.toLowerCase().endsWith(".wpt"))
                importWpt(db, directory, fileName, path, replaceExisting);
            result = new OperationResult(0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            result = new OperationResult(context.getString(R.string.error_Internal), 2);
        }

        showProgress(context.getString(R.string.dialogs_RebuildingIndexes));
        db.createIndexes();
        db.close();

        return result;
    }

    /**
     * Depth-first walk: subfolders are written before the items of this folder, and since GPX has
     * no folders the output is every waypoint of the subtree in that order. Recursion depth equals
     * the folder nesting depth under path.
     */
    public static void writeGpxFolder(NavDatabase db, XmlSerializer serializer, String path) throws IOException
    {
        Cursor cursor;
        cursor = db.getFolderCursor(path);
        if(cursor!=null)
        {
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs
            // and the cursor is still closed.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
				CountryRecord rec = new CountryRecord();
				NavDatabase.readFolder(rec, cursor);
				// The folder cursor can return non-folder rows; only folder rows are descended
				// into, while items come from the separate nav item cursor below.
				if(rec.itemType==NavItem.ITEMTYPE_FOLDER)
					writeGpxFolder(db, serializer, NavDatabase.joinPath(path, rec.name));
                cursor.moveToNext();
            }
            cursor.close();
        }

        cursor = db.getNavItemCursor(path);

        if(cursor!=null)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                NavItem it = new NavItem();
                NavDatabase.readNavItem(it, cursor);
                writeGpxWaypoint(serializer, it);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * The wpt element receives lat and lon attributes, an optional ele, then name, cmt and desc,
     * in that order. The wpt and ele end tags written below pair with start tags written through
     * TextHelper.startTagBuilder, whose call Java evaluates before the attribute or text call it
     * feeds.
     */
    public static void writeGpxWaypoint(XmlSerializer serializer, final NavItem it) throws IOException
    {
        serializer.attribute("", "lat", TextHelper.startTagBuilder(serializer, "", "wpt", "").append(it.latitude).toString());
        serializer.attribute("", "lon", "" + it.longitude);
        // -1e6 is the unknown-elevation marker, and such points get no ele element; stored
        // elevation is in feet, so 1000 ft is written as 304.8.
        if(it.elev!=-1e6f)
        {
            // elevation in metres
            serializer.text(TextHelper.startTagBuilder(serializer, "", "ele", "").append(it.elev*0.3048f).toString());
            serializer.endTag("", "ele");
        }
        serializer.startTag("", "name");
        serializer.text(it.name);
        serializer.endTag("", "name");

        // Notes go to cmt and description to desc; importGpx reads them back into the same fields.
        serializer.startTag("", "cmt");
        serializer.text(it.notes);
        serializer.endTag("", "cmt");

        serializer.startTag("", "desc");
        serializer.text(it.description);
        serializer.endTag("", "desc");
        serializer.endTag("", "wpt");
    }

    /**
     * fileType 0 writes a standard KML Placemark and fileType 6 writes a GPSILSVORWayPoint element
     * holding every field; any other type writes nothing. Exceptions are printed and not rethrown,
     * so the caller goes on with the next item.
     */
    public static void writeKmlPlacemark(XmlSerializer serializer, final NavItem it, int fileType)
    {
        switch(fileType)
        {
            case 0:
                // Items with an unrecognised type produce no placemark at all.
                if(!NavItem.isValidItemType(it.itemType))
                    return;

                try
                {
                    serializer.startTag("", "Placemark");
                    // Runways carry a styleUrl chosen by magnetic direction: magDir 90 gives
                    // "#rwystyle0" and magDir 270 gives "#rwystyle1".
                    if(NavItem.isLandingKind(it.itemType))
                    {
                        serializer.startTag("", "styleUrl");
                        if(it.magDir<180)
                            serializer.text("#" + KML_RWY_STYLE0);
                        else
                            serializer.text("#" + KML_RWY_STYLE1);
                        serializer.endTag("", "styleUrl");
                    }
                    serializer.startTag("", "name");
                    serializer.text(it.name);
                    serializer.endTag("", "name");
                    serializer.startTag("", "description");
                    serializer.text(it.notes);
                    serializer.endTag("", "description");
					
                    // A plain Point is written for anything that is not a landing kind, and also
                    // for a landing kind whose runway length is the -1e6 unknown marker, since no
                    // runway line can be built from it.
                    if(!NavItem.isLandingKind(it.itemType) || it.rwyLength == -1e6f)
                    {
                        serializer.startTag("", "Point");
                        serializer.startTag("", "coordinates");
                        // KML coordinates are longitude first, then latitude, then altitude, here
                        // fixed at 0.
                        serializer.text(String.valueOf(it.longitude) + "," + String.valueOf(it.latitude) + ",0");
                        serializer.endTag("", "coordinates");
                        serializer.endTag("", "Point");
                    }
                    else
                    {
                        // The line is built from five lon,lat,alt points: the threshold, the
                        // runway end, the two points that computeRunwayEndPoints writes into ext
                        // as lon,lat pairs, and the runway end again; every point uses the
                        // elevation converted from feet to metres.
                        if(NavItem.isLandingKind(it.itemType))
                        {
                            double[] ext = new double[4];
                            // computeRunwayEndCoords fills rwyEndLatitude/rwyEndLongitude, which
                            // the coordinate string reads, so it must run before the text is
                            // built.
                            it.computeRunwayEndCoords();
                            it.computeRunwayEndPoints(ext);

                            serializer.startTag("", "LineString");
                            serializer.startTag("", "coordinates");

                            serializer.text(String.valueOf(it.longitude) + "," + String.valueOf(it.latitude) + "," + String.valueOf(it.elev*0.3048f) + " " +
                                    String.valueOf(it.rwyEndLongitude) + "," + String.valueOf(it.rwyEndLatitude) + "," + String.valueOf(it.elev*0.3048f) + " " +
                                    String.valueOf(ext[0]) + "," + String.valueOf(ext[1]) + "," + String.valueOf(it.elev*0.3048f) + " " +
                                    String.valueOf(ext[2]) + "," + String.valueOf(ext[3]) + "," + String.valueOf(it.elev*0.3048f) + " " +
                                    String.valueOf(it.rwyEndLongitude) + "," + String.valueOf(it.rwyEndLatitude) + "," + String.valueOf(it.elev*0.3048f));

                            serializer.endTag("", "coordinates");
                            serializer.endTag("", "LineString");
                        }
                    }
                    serializer.endTag("", "Placemark");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;

            // Field tags here must match those importKml reads back (viItemType, viName and the
            // rest). Each value is written as "" + value, so a null string field becomes the text
            // "null" rather than an empty element.
            case 6:
                try
                {
                    serializer.startTag("", "GPSILSVORWayPoint");
                    serializer.startTag("", "viItemType");
                    serializer.text("" + it.itemType);
                    serializer.endTag("", "viItemType");
                    serializer.startTag("", "viName");
                    serializer.text("" + it.name);
                    serializer.endTag("", "viName");
                    serializer.startTag("", "viPath");
                    serializer.text("" + it.path);
                    serializer.endTag("", "viPath");
                    serializer.startTag("", "viNotes");
                    serializer.text("" + it.notes);
                    serializer.endTag("", "viNotes");
                    serializer.startTag("", "viDescription");
                    serializer.text("" + it.description);
                    serializer.endTag("", "viDescription");
                    serializer.startTag("", "viURL");
                    serializer.text("" + it.url);
                    serializer.endTag("", "viURL");
                    serializer.startTag("", "viCountryCode");
                    serializer.text("" + it.country);
                    serializer.endTag("", "viCountryCode");
                    serializer.startTag("", "viLongitude");
                    serializer.text("" + it.longitude);
                    serializer.endTag("", "viLongitude");
                    serializer.startTag("", "viLatitude");
                    serializer.text("" + it.latitude);
                    serializer.endTag("", "viLatitude");
                    serializer.startTag("", "viElev");
                    serializer.text("" + it.elev);
                    serializer.endTag("", "viElev");
                    serializer.startTag("", "viTrueDirection");
                    serializer.text("" + it.trueDirection);
                    serializer.endTag("", "viTrueDirection");
                    serializer.startTag("", "viRWYLength");
                    serializer.text("" + it.rwyLength);
                    serializer.endTag("", "viRWYLength");
                    serializer.startTag("", "viThresholdCrossAltitude");
                    serializer.text("" + it.thrCrossAltitude);
                    serializer.endTag("", "viThresholdCrossAltitude");
                    serializer.startTag("", "viIssueDate");
                    serializer.text("" + it.issueDate);
                    serializer.endTag("", "viIssueDate");
                    serializer.startTag("", "viRWYWidth");
                    serializer.text("" + it.rwyWidth);
                    serializer.endTag("", "viRWYWidth");
                    serializer.startTag("", "viICAOCode");
                    serializer.text("" + it.icao);
                    serializer.endTag("", "viICAOCode");
                    serializer.startTag("", "viIssueType");
                    serializer.text("" + it.issueType);
                    serializer.endTag("", "viIssueType");
                    serializer.startTag("", "viLocLongitude");
                    serializer.text("" + it.locLongitude);
                    serializer.endTag("", "viLocLongitude");
                    serializer.startTag("", "viLocLatitude");
                    serializer.text("" + it.locLatitude);
                    serializer.endTag("", "viLocLatitude");
                    serializer.startTag("", "viLocTrueDirection");
                    serializer.text("" + it.locTrueDir);
                    serializer.endTag("", "viLocTrueDirection");
                    serializer.startTag("", "viVFRIFR");
                    serializer.text("" + it.flightRule);
                    serializer.endTag("", "viVFRIFR");
                    serializer.startTag("", "viDetail");
                    serializer.text("" + it.detail);
                    serializer.endTag("", "viDetail");
                    serializer.startTag("", "viRWYMainDir");
                    serializer.text("" + it.rwyMainTrueDir);
                    serializer.endTag("", "viRWYMainDir");
                    serializer.endTag("", "GPSILSVORWayPoint");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }
    
    /**
     * Returns 1 when the item was inserted and 0 otherwise, so callers can add the result straight
     * to a count. An item is rejected when either coordinate is the -1e6 marker or its name is
     * empty. All folders along basePath/folder are created before the item is inserted into that
     * path.
     */
    public static int insertNavItem(NavDatabase db, String folder, NavItem it, boolean overwrite,
									KmlFolderNotes folderNotes, String basePath)
    {
        if(it.latitude==-1e6 || it.longitude==-1e6 || it.name.length()==0)
            return 0;

        // Items at the file's top level (folder "") go into basePath itself, not into "basePath/"
        String path = folder.isEmpty() ? basePath : NavDatabase.joinPath(basePath, folder);

        // Walks the path once, cutting a part at each '/' and at the last character. For "A/BC"
        // the '/' at index 1 gives part "A", inserted under "" so curr becomes "A"; at the last
        // index idx2 is bumped to 4 so substring(2, 4) gives "BC", inserted under "A".
        if(path.length()!=0)
        {
            String curr = "";
            String part;
            int idx1 = 0;
            int folderNum = 0;

            // create every folder of the path
            for(int idx2=0; idx2<path.length(); idx2++)
            {
                if(path.charAt(idx2)=='/' || idx2==path.length()-1)
                {
					// Bumping idx2 past the last character makes substring include it; the loop's
					// own increment then ends the walk.
					if(idx2==path.length()-1)
						idx2++;
                    part = path.substring(idx1, idx2);
                    // folderNum is the depth of this folder. It picks that level's icon from the
                    // folder notes, or "" when there is no entry for that depth.
                    String iconName = (folderNum >= 0 && folderNum < folderNotes.folders.size()) ? folderNotes.folders.get(folderNum) : "";
                    // The third argument true and the -1 are passed unchanged for every folder; a
                    // -1 result from insertFolder stops the whole insert with 0, so the item is
                    // not inserted either.
                    if(db.insertFolder(curr, part, true, iconName, -1)==-1)
                        return 0;
                    curr = NavDatabase.joinPath(curr, part);
					idx1 = idx2+1;
                    folderNum++;
                }
            }
        }

        // overwrite is passed through, so how an existing item with the same key is treated is
        // left to NavDatabase.insertNavItem.
        if(db.insertNavItem(path, it, overwrite))
            return 1;
        else
            return 0;
    }

    /**
     * Splits on single spaces and rebuilds the text word by word: the listed aviation
     * abbreviations stay upper case, words of two or more letters become capitalised, and
     * one-letter words are upper-cased with no space added after them. For example "PRAHA ctr a b"
     * becomes "Praha CTR AB". The final trim drops the trailing space left by the last word.
     */
    public static String normalizeName(String name)
    {
        String[] comp = name.split("[ ]");
        String res = "";

        for(int i=0; i<comp.length; i++)
        {
			if(comp[i].equalsIgnoreCase("CTR") ||
			   comp[i].equalsIgnoreCase("MCTR") ||
			   comp[i].equalsIgnoreCase("ATZ") ||
			   comp[i].equalsIgnoreCase("RWY") ||
			   comp[i].equalsIgnoreCase("APP") ||
			   comp[i].equalsIgnoreCase("ARR") ||
			   comp[i].equalsIgnoreCase("MGTR"))
				  res = TextBuilder.create(res).append(comp[i].toUpperCase()).append(" ").toString();
            else
            {
				if(comp[i].length()>=2)
                  res = TextBuilder.create(res).append(comp[i].substring(0, 1).toUpperCase()).append(comp[i].substring(1).toLowerCase()).append(" ").toString();
                else
				  res = TextBuilder.create(res).append(comp[i].toUpperCase()).toString();
            }
        }

        return res.trim();
    }

    /**
     * Five decimal places, so 50.1 becomes "50.10000"; String.format uses the default locale,
     * which decides the decimal separator.
     */
    public static String formatCoordinate(double c)
    {
        return String.format("%.5f", c);
    }

    /**
     * Only item type 4 (written as "NDB") and type 1 (written as "V-D") produce a line; every
     * other type returns "" and writeCorrections then writes nothing. The coordinate pair is
     * written twice, with fixed "00000" and "E0000" fields, and StringUtils.appendToString is
     * given the ICAO code and the ";2604\r\n" tail to finish the line.
     */
    public static String formatNavLine(String path, NavItem it)
    {
        String ret;

        switch(it.itemType)
        {
            case 4:
                ret = "NDB;";
                break;

            case 1:
                ret = "V-D;";
                break;

            default:
                return "";
        }

        StringBuilder line = new StringBuilder().append(ret).append(path).append(";").append(it.name).append(";00000;")
                .append(formatCoordinate(it.latitude)).append(";").append(formatCoordinate(it.longitude)).append(";");
        line.append(formatCoordinate(it.latitude)).append(";").append(formatCoordinate(it.longitude)).append(";E0000;");
        line.append(it.notes).append(";");

        return StringUtils.appendToString(line, it.icao, ";2604\r\n");
    }

    /**
     * Also stores the variation in it.magVar as a side effect. The value is rounded to tenths of a
     * degree and written as a sign letter plus four digits: 4.37 gives round(43.7) = 44, so
     * "E0044"; -2.5 gives 25, so "W0025". The unknown marker -1e6 is written as "E0000", and a
     * value needing five or more digits returns only the letter.
     */
    public static String formatMagVar(NavItem it)
    {
        float mv;
        String ret;

        it.magVar = mv = it.getMagVariation();
        int iMagVar = (mv!=-1e6f ? Math.round(mv*10) : 0);
        if(iMagVar>=0)
            ret = "E";
        else
        {
            ret = "W";
            iMagVar = -iMagVar;
        }

        String ss = iMagVar + "";

        switch(ss.length())
        {
            case 0: ss = ss + "0000"; break;
            case 1: ss = "000" + ss; break;
            case 2: ss = "00" + ss; break;
            case 3: ss = "0" + ss; break;
            case 4: break;
            default: return ret;
        }

        ret += ss;
        return ret;
    }

    /**
     * Strips ',' and '.' from the frequency and left-pads it to seven digits: "123.45" becomes
     * "12345" and then "0012345", and "118.275" becomes "118275" and then "0118275". Any other
     * digit count returns "", so that station adds nothing to the airport line. vhf.countryCode is
     * overwritten with country even when "" is returned.
     */
    public static String formatFrequencyLine(VhfStation vhf, String country)
    {
        String line = "";
        String temp = vhf.frequency.replaceAll("[,.]", "");

        switch(temp.length())
        {
            case 5: line = "0" + "0" + temp; break;
            case 6: line = "0" + temp; break;
            default: break;
        }

        vhf.countryCode = country;

        if(line.length()==0)
            return "";

        // Record layout: icao;country;V;type abbreviation;padded frequency; then the call sign and
        // the ";2604\r\n" tail.
        StringBuilder sb = new StringBuilder().append(vhf.icaoCode).append(";").append(vhf.countryCode).append(";V;")
                .append(VhfStation.getAbbreviation(vhf.type)).append(";").append(line).append(";");

        return StringUtils.appendToString(sb, vhf.callSign, ";2604\r\n");
    }

    /**
     * Static and without progress reporting; the actual parsing and inserts are done by
     * AirportXmlParser.importXml into path. Any exception stops the import silently after closing
     * the stream, so importFile still reports success.
     */
    public static void importAvioportolano(NavDatabase db, String directory, String fileName, String path)
    {
        AirportXmlParser hdlr = new AirportXmlParser();
        int size1 = 0, size2 = 0;
        Cursor cursor;

        // Counts existing items and folders under path; a null cursor counts as 0.
        cursor = db.getNavItemCursor(path);
        if(cursor!=null)
        {
            size1 = cursor.getCount();
            cursor.close();
        }

        cursor = db.getFolderCursor(path);
        if(cursor!=null)
        {
            size2 = cursor.getCount();
            cursor.close();
        }

        // import only into an empty folder
        if(size1 + size2!=0)
            return;

        FileInputStream fi = null;

        try
        {
            File file = new File(directory + "/" + fileName);
            fi = new FileInputStream(file);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the pull parser take the encoding from the XML declaration or
            // the byte stream.
            parser.setInput(fi, null);
            hdlr.importXml(db, parser, path);

            fi.close();
        }
        catch(Exception e)
        {
            if(fi!=null)
            {
                try
                {
                    fi.close();
                }
                catch(IOException ex)
                {
                }
            }
        }
    }

    /**
     * Writes correction records for folder and all its subfolders, subfolders first, and returns
     * false if a folder cursor is null, the correction cursor is null, or a subfolder walk
     * returned false. icao is the value written into each record's second field and is also what
     * isValidIdent checks as its country argument. Each record's third field or layout marks its
     * kind: "C", "A", "G", "I", the "EU" field, or the name-first waypoint form.
     */
    public static boolean writeCorrections(NavDatabase db, FileOutputStream out, String folder, String icao)
    {
        Cursor cursor;
        cursor = db.getFolderCursor(folder);

        if(cursor==null)
            return false;

        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            NavItem it = new NavItem();
            NavDatabase.readFolderItem(it, cursor);
            // The cursor is advanced before the recursive call, so the recursion opens its own
            // cursors while this one stays at the next row.
            cursor.moveToNext();

            if(it.itemType==NavItem.ITEMTYPE_FOLDER)
            {
                if(!writeCorrections(db, out, NavDatabase.joinPath(folder, it.name), icao))
                    return false;
            }
        }
        cursor.close();

        Cursor airports;
        airports = db.getCorrectionItemCursor(folder);

        if(airports!=null)
        {
            airports.moveToFirst();
            while(!airports.isAfterLast())
            {
                NavItem it = new NavItem();
                NavDatabase.readNavItem(it, airports);

                String line = "";

                switch(it.itemType)
                {
                    case 1:
                    case 4:
                        line = formatNavLine(icao, it);
                        break;

                    case 5:
                        // Type 5 waypoint: name;icao;lat;lon;magvar;notes;;2604;detail;flightRule,
                        // with no kind letter.
                        line = it.name + ";" + icao + ";" + formatCoordinate(it.latitude) + ";" + formatCoordinate(it.longitude) + ";";
                        line += formatMagVar(it) + ";" + it.notes + ";;2604;" + it.detail + ";" + it.flightRule + "\r\n";
                        break;

                    case 6:

                        // An item whose own ICAO code is shorter than two characters, or an empty
                        // icao argument, yields no record.
                        if(!isValidIdent(it.icao, icao))
                            break;

                        line = it.icao + ";" + icao + ";" + "C" + ";" + it.name + ";";
                        line += formatCoordinate(it.latitude) + ";" + formatCoordinate(it.longitude) + ";";
                        line += formatMagVar(it) + ";" + it.notes + ";2604;" + it.detail + ";" + it.flightRule + "\r\n";
                        break;

                    case 8:

                        // For this type the first four characters of the item name are used as
                        // the ident; any text after them becomes the second field.
                        it.icao = (it.name.length() > 4) ? it.name.substring(0, 4) : it.name;

                        if(!isValidIdent(it.icao, icao))
                            break;

                        line = it.icao + ";" + icao + ";" + "A" + ";";
                        // Names shorter than four characters become both the ident and the second
                        // field.
                        if(it.name.length()<4)
                            line += it.name + ";";
                        else
                        {
                            if(!it.name.equalsIgnoreCase(it.icao))
                            {
                                if(it.name.length()==4)
                                    line += it.name + ";";
                                else
                                {
                                    if(it.name.substring(0, 4).equalsIgnoreCase(it.icao))
                                        line += it.name.substring(4, it.name.length()).trim() + ";";
                                    else
                                        line += ";";
                                }
                            }
                            else
                            {
                                line += ";";
                            }
                        }
                        line += formatCoordinate(it.latitude) + ";" + formatCoordinate(it.longitude) + ";";
                        // Elevation is truncated to whole feet; rwyMainTrueDir is written
                        // unformatted as the last field.
                        line += formatMagVar(it) + ";" + (int)it.elev + ";" + it.notes + ";2604;" + it.detail + ";" + it.rwyMainTrueDir + "\r\n";

                        // Each VHF station of this airport appends its own line right after the
                        // airport line; formatFrequencyLine returns "" for frequencies it cannot
                        // pad, which adds nothing.
                        Cursor cur = db.getVhfStationCursor(it.country, it.icao, false, true, "");
                        if(cur!=null)
                        {
                            cur.moveToFirst();
                            while(!cur.isAfterLast())
                            {
                                VhfStation vhf = new VhfStation();
                                NavDatabase.readVhfStation(vhf, cur);

                                line = TextBuilder.create(line).append(formatFrequencyLine(vhf, it.country)).toString();
                                cur.moveToNext();
                            }
                            cur.close();
                        }
                        break;

                    case 7:

                        // Runway end coordinates are computed before the ident check so the rwyEnd
                        // fields are set for the record below.
                        it.computeRunwayEndCoords();

                        if(!isValidIdent(it.icao, icao))
                            break;

                        line = it.icao + ";" + icao + ";" + "G" + ";";
                        // The runway designator drops "RWY": "RWY 09" becomes "09"; names without
                        // it are kept as they are.
                        if(it.name.toUpperCase().contains("RWY"))
                            line += it.name.toUpperCase().replace("RWY", "").trim() + ";";
                        else
                            line += it.name + ";";
                        line += (int)it.rwyLength + ";";

                        // magDir is written in tenths, zero-padded to four digits: 92.4 becomes
                        // 924 and then "0924", and 5.0 becomes 50 and then "0050".
                        String temp = Math.round(it.magDir*10) + "";
                        switch(temp.length())
                        {
                            case 0: temp = temp + "0000"; break;
                            case 1: temp = "000" + temp; break;
                            case 2: temp = "00" + temp; break;
                            case 3: temp = "0" + temp; break;
                            case 4: break;
                        }
                        line += temp + ";" + formatCoordinate(it.latitude) + ";" + formatCoordinate(it.longitude) + ";";
                        // Elevation is followed by fixed "0000" and "50" fields.
                        line += (int)it.elev + ";0000;50;";
                        line += (int)it.rwyWidth + ";;" + it.notes + ";";

                        // The runway end coordinates and true direction are written with Java's
                        // default number formatting, not formatCoordinate.
                        line += it.rwyEndLatitude + ";" + it.rwyEndLongitude + ";" + it.trueDirection + ";2604;" + it.detail + "\r\n";
                        break;

                    case 0:

                        it.computeRunwayEndCoords();

                        if(!isValidIdent(it.icao, icao))
                            break;

                        // The ident is the last space-separated word of the name, so "ILS RWY 24
                        // IPR" gives "IPR"; an empty name leaves it "".
                        String ident = "";
                        if(it.name.length()!=0)
                        {
                            String[] t = it.name.split("[ ]");
                            ident = t[t.length-1];
                        }
                        line = it.icao + ";" + icao + ";" + "I" + ";" + "Virtual" + ";" + ";" + ";" + ident + ";";
                        // Descent angle is written in hundredths (3.0 becomes 300); the threshold
                        // coordinates are written longitude first, unlike the localizer pair
                        // before them.
                        line += formatCoordinate(it.locLatitude) + ";" + formatCoordinate(it.locLongitude) + ";" +
                                it.locTrueDir + ";" + it.tdzLatitude + ";" + it.tdzLongitude + ";" +
                                (int)(it.descentAngle*100) + ";" + "W0000" + ";" +
                                (int)it.elev + ";" + (int)it.elev + ";" +
                                formatCoordinate(it.longitude) + ";" + formatCoordinate(it.latitude) + ";" +
                                it.rwyEndLongitude + ";" + it.rwyEndLatitude + ";" +
                                (int)it.thrCrossAltitude + ";" +
                                (int)it.rwyWidth + ";2604\r\n";
                        break;

                    case 9:

                        // Record with an empty second field and a fixed "EU" third field;
                        // elevation and threshold crossing altitude are written as floats, and
                        // StringUtils.appendIntToString is given flightRule and the line end.
                        line =  StringUtils.appendIntToString(new StringBuilder().append(it.icao).append(";").append(";").append("EU").append(";")
                                .append(it.name).append(";").append(it.notes).append(";")
                                .append(formatCoordinate(it.latitude)).append(";").append(formatCoordinate(it.longitude)).append(";")
                                .append(it.detail).append(";").append(it.elev).append(";")
                                .append(it.thrCrossAltitude).append(";2604;"),
                                it.flightRule, "\r\n");
                        break;

                    default:
                        break;
                }

                if(line.length()!=0)
                {
                    // getBytes uses the platform default charset; a write failure is only printed
                    // and the loop goes on with the next item.
                    byte[] buffer = line.getBytes();
                    try
                    {
                        out.write(buffer);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                airports.moveToNext();
            }
            airports.close();
            return true;
        }
        return false;
    }

    /**
     * Accepts an ident of at least two characters together with any non-empty second argument; it
     * performs no check on the characters themselves.
     */
    public static boolean isValidIdent(String icao, String country)
    {
        if(icao.length()<2 || country.length()==0)
            return false;

        return true;
    }

    /**
     * Reads one semicolon- or tab-separated line in the order longitude; latitude; name; notes;
     * type; ICAO; VFR/IFR; LIT/UNLIT; elevation; threshold crossing altitude, where only the first
     * three are required. Returns false when a coordinate or number fails to parse or the name is
     * empty, and true after setting magVar, issueType 4 and the given issueDate.
     */
    public static boolean parseCorrectionLine(NavItem item, String line, int date)
    {
        String[] tokens = line.split("[;\t]");

        if(tokens.length<3)
            return false;

        try
        {
            // Commas become dots first, so "14,26" parses as 14.26.
            if(item.parseLongitude(tokens[0].trim().replaceAll(",", ".")) == false)
                return false;
            if(item.parseLatitude(tokens[1].trim().replaceAll(",", ".")) == false)
                return false;
            item.name = tokens[2].trim();
            if(item.name.length()==0)
                return false;

            // Apostrophes in notes are replaced by spaces.
            if(tokens.length>=4)
                item.notes = tokens[3].trim().replaceAll("'", " ");

            int type;
            if(tokens.length>=5)
            {
                // An unknown type keeps the item's default, and a landing-kind type is ignored
                // too, so a text line cannot create a runway or approach.
                type = NavItem.indexOfItemType(tokens[4].trim().toUpperCase());
                if(type!=-1)
                {
                    if(!NavItem.isLandingKind(type))
                        item.itemType = type;
                }
            }

            if(tokens.length>=6)
                item.icao = tokens[5].trim();

            if(tokens.length>=7)
            {
                // Only the exact words VFR/IFR and LIT/UNLIT, in any case, set flightRule 1/2 and
                // detail 2/1; other text leaves the defaults.
                if(tokens[6].trim().equalsIgnoreCase("VFR"))
                    item.flightRule = 1;
                if(tokens[6].trim().equalsIgnoreCase("IFR"))
                    item.flightRule = 2;
            }

            if(tokens.length>=8)
            {
                if(tokens[7].trim().equalsIgnoreCase("LIT"))
                    item.detail = 2;
                if(tokens[7].trim().equalsIgnoreCase("UNLIT"))
                    item.detail = 1;
            }

            // Type 9 requires elevation and threshold crossing altitude, read from tokens 8 and 9
            // only when the line has at least ten fields; the item is rejected if either still
            // holds the -1e6 marker.
            if(item.itemType==9)
            {
                if(tokens.length>=10)
                {
                    item.elev = Float.valueOf(tokens[8]);
                    item.thrCrossAltitude = Float.valueOf(tokens[9]);
                }
                if(item.elev==-1e6f || item.thrCrossAltitude==-1e6f)
                    return false;
            }

            item.magVar = item.getMagVariation();
            item.issueType = 4;
            item.issueDate = date;
            return true;
        }
        catch(NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Writes every correction record under the given folder into a fixed file name in the temp
     * directory, created first with mkdirs, and returns success with that file's absolute path so
     * the caller can find it.
     */
    public final OperationResult exportCorrections(String directory, String icao)
    {
        NavDatabase db = new NavDatabase();
        if(!db.openDefault())
            return new OperationResult(context.getString(R.string.dialogs_DatabaseOpeningError), 2);

        (new File(DataFolders.getTempDir())).mkdirs();
        File file = new File(TextHelper.buildPath(new StringBuilder(), "/airportsCorrections.csv.txt"));
        FileOutputStream fo;

        try
        {
            fo = new FileOutputStream(file, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            db.close();
            return new OperationResult(context.getString(R.string.dialogs_FileOpenError), 2);
        }

        writeCorrections(db, fo, directory, icao);

        AppUtils.flushAndClose(fo);

        db.close();
        return new OperationResult(0, "", file.getAbsolutePath());
    }

    /**
     * An empty name writes the contents without a Folder element, which is how the top level is
     * exported; a non-empty name wraps subfolders and placemarks in a Folder. Only fileType 6 adds
     * a notes element, which importKml collects into its per-depth folder notes. Subfolders are
     * written before the placemarks of this folder.
     */
    public final void writeKmlFolder(NavDatabase db, XmlSerializer serializer, String path, String name,
								int fileType, String description) throws IOException {
        Cursor foldersCursor;
        Cursor navaidsCursor;

        // One progress update per folder, showing its full path.
        showProgress(TextBuilder.createWith(path, "\n").append(context.getString(R.string.dialogs_PleaseWait)).toString());

        if(name.length()!=0)
        {
            serializer.startTag("", "Folder");
            serializer.startTag("", "name");
            serializer.text(name);
            serializer.endTag("", "name");
            if(fileType == 6)
            {
                serializer.startTag("", "notes");
                serializer.text(description);
                serializer.endTag("", "notes");
            }
            serializer.startTag("", "open");
            // open=0 tells KML viewers to show the folder collapsed.
            serializer.text("0");
            serializer.endTag("", "open");
        }

        foldersCursor = db.getFolderCursor(path);
        if(foldersCursor!=null)
        {
            foldersCursor.moveToFirst();
            while (!foldersCursor.isAfterLast())
            {
                CountryRecord rec = new CountryRecord();
                NavDatabase.readFolder(rec, foldersCursor);
                if(rec.itemType==NavItem.ITEMTYPE_FOLDER)
                    writeKmlFolder(db, serializer, NavDatabase.joinPath(path, rec.name), rec.name, fileType, rec.notes);
                foldersCursor.moveToNext();
            }
            foldersCursor.close();
        }

        navaidsCursor = db.getNavItemCursor(path);
        if(navaidsCursor!=null)
        {
            navaidsCursor.moveToFirst();
            while (!navaidsCursor.isAfterLast())
            {
                NavItem it = new NavItem();
                NavDatabase.readNavItem(it, navaidsCursor);
                writeKmlPlacemark(serializer, it, fileType);
                navaidsCursor.moveToNext();
            }
            navaidsCursor.close();
        }

        if(name.length()!=0)
            serializer.endTag("", "Folder");
    }

    /**
     * Streams the GPX with a pull parser and builds one NavItem per wpt element. lat/lon
     * attributes are parsed at the start tag, child tags raise read flags that the next text event
     * consumes, and the item is judged at the wpt end tag. issueDate is the file's modification
     * time in whole days since the epoch, for example 1,728,000,000 ms / 86,400,000 = day 20.
     */
    public final void importGpx(NavDatabase db, String directory, String fileName, String path, boolean overwrite)
            throws IOException, XmlPullParserException
    {
        File file = new File(StringUtils.concat(directory, "/", fileName));
        int issueDate = (int)(file.lastModified()/86400000);

        FileInputStream fi;
        String tag = "";
        int eventType;
        boolean readName = false;
        boolean readEle = false;
        boolean readCmt = false;
        boolean readDesc = false;
        boolean readType = false;
        boolean lat = false, lon = false, wptOpen = false;
        boolean gpxok = false;
        int itemsCount = 0;
        int totalCount = 0;
        NavItem it = new NavItem();

        fi = new FileInputStream(file);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(fi, null);
        eventType = parser.getEventType();

        while(eventType != XmlPullParser.END_DOCUMENT)
        {
            switch(eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    // A new item starts at each wpt start tag with type 5; gpxok is cleared if
                    // either coordinate fails to parse, which stops the child tags of that
                    // waypoint from being read.
                    if(tag.contains("wpt"))
                    {
                        it = new NavItem();
                        it.itemType = 5;
                        gpxok = true;
                        lat = false;
                        lon = false;
                        it.issueDate = issueDate;
                        totalCount++;
                        for(int i=0; i<parser.getAttributeCount(); i++)
                        {
                            String attName = parser.getAttributeName(i);
                            if(attName.equals("lat"))
                            {
                                if(!it.parseLatitude(parser.getAttributeValue(i)))
                                    gpxok = false;
                                else
                                    lat = true;
                            }
                            if(attName.equals("lon"))
                            {
                                if(!it.parseLongitude(parser.getAttributeValue(i)))
                                    gpxok = false;
                                else
                                    lon = true;
                            }
                        }
                        // wptOpen is set only once name text arrives, so a waypoint without a name
                        // is never inserted.
                        wptOpen = false;
                    }
                    if(gpxok && tag.contains("name"))
                        readName = true;
                    if(gpxok && tag.contains("ele"))
                        readEle = true;
                    if(gpxok && tag.contains("cmt"))
                        readCmt = true;
                    if(gpxok && tag.contains("desc"))
                        readDesc = true;
                    if(gpxok && tag.contains("type"))
                        readType = true;
                    break;

                case XmlPullParser.TEXT:
                    String s;
                    // Text is taken only when the current tag is exactly the flagged name; the
                    // contains test above only raises the flag.
                    if(readEle && "ele".equals(tag))
                    {
                        if((s = parser.getText())!=null)
                            it.setElevation(1, s);
                        readEle = false;
                    }
                    if(readName && "name".equals(tag))
                    {
                        if((s = parser.getText())!=null)
                        {
                            // Removes ; @ % ? * ' " & < > / and backslash, since ';' separates
                            // fields in the correction format; the replace on the next line is a
                            // second pass for ';'.
                            it.name = s.replaceAll("[;@%?*'\"&<>/\\\\]", "");
                            it.name = it.name.replace(';', ' ');
                            wptOpen = true;
                        }
                        readName = false;
                    }
                    if(readCmt && "cmt".equals(tag))
                    {
                        if((s = parser.getText())!=null)
                        {
                            it.notes = s.replaceAll("[;@%?*'\"&<>/\\\\]", "");
                            it.notes = it.notes.replace(';', ' ');
                        }
                        readCmt = false;
                    }
                    if(readDesc && "desc".equals(tag))
                    {
                        if((s = parser.getText())!=null)
                        {
                            it.description = s.replaceAll("[;@%?*'\"&<>/\\\\]", "");
                            it.description = it.description.replace(';', ' ');
                        }
                        readDesc = false;
                    }
                    if(readType && "type".equals(tag))
                    {
                        if((s = parser.getText())!=null)
                        {
                            // Maps the known type strings to flightRule, detail and, for the
                            // airport kinds AD, HLS and ALA, item type 8; unknown strings leave
                            // the defaults.
                            if(s.equalsIgnoreCase("IFR WAYPOINT"))
                                it.flightRule = 2;
                            if(s.equalsIgnoreCase("VFR WAYPOINT"))
                            {
                                it.flightRule = 1;
                                it.detail = 5;
                            }
                            if(s.equalsIgnoreCase("VFR TRACKING POINT"))
                            {
                                it.flightRule = 1;
                                it.detail = 5;
                            }
                            if(s.equalsIgnoreCase("VFR ENROUTE REPORTING POINT Compulsory"))
                            {
                                it.flightRule = 1;
                                it.detail = 1;
                            }
                            if(s.equalsIgnoreCase("VFR ENROUTE REPORTING POINT As required"))
                            {
                                it.flightRule = 1;
                                it.detail = 2;
                            }
                            if(s.equalsIgnoreCase("VFR CHECK POINT"))
                            {
                                it.flightRule = 1;
                                it.detail = 3;
                            }
                            if(s.equalsIgnoreCase("VFR APPROACH POINT"))
                            {
                                it.flightRule = 1;
                                it.detail = 4;
                            }
                            if(s.equalsIgnoreCase("AD"))
                            {
                                it.itemType = 8;
                                it.detail = 2;
                            }
                            if(s.equalsIgnoreCase("HLS"))
                            {
                                it.itemType = 8;
                                it.detail = 6;
                            }
                            if(s.equalsIgnoreCase("ALA"))
                            {
                                it.itemType = 8;
                                it.detail = 8;
                            }
                        }
                        readDesc = false;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if(parser.getName().contains("wpt"))
                    {
                        // A waypoint is considered only with both coordinates and a name; all
                        // flags are cleared afterwards so a following wpt starts clean.
                        if(lat && lon && wptOpen)
                        {
							boolean itemOK = true;
							// For this file every airport-type item (type 8) is cleaned up but
							// then marked not OK, and any other item with detail 0 is skipped too,
							// so only typed non-airport waypoints are inserted, with issueType 1;
							// every other file gets issueType 4.
							if(fileName.equalsIgnoreCase(AUSTRALIA_IMPORT))
							{
								if(it.itemType==8)
								{
									String[] sep;
									switch(it.detail)
									{
										case 2:
										case 6:
											sep = it.name.split("[ ]");
											// A four-character first word starting with 'Y' is
											// taken as the ICAO code, for example "YSSY SYDNEY"
											// gives "YSSY".
											if(sep.length>0 && sep[0].length()==4 && sep[0].charAt(0)=='Y')
												it.icao = sep[0];
											break;

										case 8:
											if(it.name.length()==4 && it.name.charAt(0)=='Y')
												it.icao = it.name;
											break;
									}
									if(!it.name.contains("CLOSED"))
									{
										it.name = it.name.replaceAll(" STATION", "")
												.replaceAll("STATION", "");
										int slashIdx = it.name.indexOf("/");
										if(slashIdx>2)
											it.name = it.name.substring(0, slashIdx);
										it.name = it.name.trim();

										if(it.name.length()!=4)
											it.name = AppUtils.capitalizeWords(it.name);
										if(it.name.length()==4 && it.name.charAt(0)!='Y')
											it.name = AppUtils.capitalizeWords(it.name);

										it.notes = AppUtils.capitalizeWords(it.notes);
									}
									itemOK = false;
								}
								else
								if(it.detail == 0)
									itemOK = false;

								it.issueType = 1;
							}
							else
								it.issueType = 4;
                            // A waypoint becomes a type-6 VFR reporting point only if its notes
                            // contain neither "NDB " nor "VOR " and its name has a space at index
                            // 4; for example "EPKK ALPHA" gives ICAO "EPKK" and name "ALPHA",
                            // which the alias chain turns into "ALFA" and normalizeName into
                            // "Alfa". Other items are logged and skipped.
                            if(fileName.equalsIgnoreCase(POLAND_VRP_IMPORT))
                            {
                                if(!it.notes.contains("NDB ") && !it.notes.contains("VOR "))
                                {
                                    if(it.name.length()>=6 && it.name.charAt(4)==' ')
                                    {
                                        it.icao = it.name.substring(0, 4).trim();
                                        it.name = it.name.substring(4).trim();
                                        it.itemType = 6;
                                        it.detail = 1;
                                        it.flightRule = 1;

                                        if(it.name.equalsIgnoreCase("ALPHA"))
                                            it.name = "ALFA";
                                        else
                                        if(it.name.equalsIgnoreCase("CHARL"))
                                            it.name = "CHARLIE";
                                        else
                                        if(it.name.equalsIgnoreCase("FOXTR"))
                                            it.name = "FOXTROT";
                                        else
                                        if(it.name.equalsIgnoreCase("JULIE"))
                                            it.name = "JULIETT";
                                        else
                                        if(it.name.equalsIgnoreCase("NOVEM"))
                                            it.name = "NOVEMBER";
                                        else
                                        if(it.name.equalsIgnoreCase("SIERR"))
                                            it.name = "SIERRA";
                                        else
                                        if(it.name.equalsIgnoreCase("UNIFO"))
                                            it.name = "UNIFORM";
                                        else
                                        if(it.name.equalsIgnoreCase("WHISK"))
                                            it.name = "WHISKY";

                                        it.name = normalizeName(it.name);
                                        it.notes = normalizeName(it.notes);
                                    }
                                    else
                                    {
                                        StringUtils.appendAndLog(new StringBuilder("Excluded2: ").append(it.name).append(" / "), it.notes, "AAA");
                                        itemOK = false;
                                    }
                                }
                                else
                                {
                                    StringUtils.appendAndLog(new StringBuilder("Excluded1: ").append(it.name).append(" / "), it.notes, "AAA");
                                    itemOK = false;
                                }
                            }
							if(itemOK)
								if(db.insertNavItem(path, it, overwrite)==true) itemsCount++;
                            // Progress is reported on every third checked waypoint while the count
                            // is updated, and every thirteenth one below covers waypoints that
                            // were not considered.
                            if((totalCount % 3) == 1)
                                showProgress(context.getString(R.string.dialogs_CheckedImported) + " " + totalCount + "/" + itemsCount + " " + context.getString(R.string.dialogs_Items));
                            // The database is closed and reopened without a context whenever the
                            // inserted count is a multiple of 1000, and that test also passes
                            // while the count is still 0.
                            if((itemsCount % 1000) == 0)
                            {
                                db.close();
                                db.open(null, false);
                            }
                        }
                        if((totalCount % 13) == 1)
                            showProgress(context.getString(R.string.dialogs_CheckedImported) + " " + totalCount + "/" + itemsCount + " " + context.getString(R.string.dialogs_Items));
                        wptOpen = false;
                        readEle = false;
                        lat = false;
                        gpxok = false;
                        lon = false;
                        readName = false;
                        readCmt = false;
                    }
                    break;
            }
            eventType = parser.next();
        }
        fi.close();
    }

    /**
     * Posts the message through ExportProgressRunnable with runOnUiThread, so the dialog is
     * updated on the UI thread whichever thread calls this.
     */
    public final void showProgress(String msg)
    {
        if(progressDlg==null)
            return;

        ((Activity)context).runOnUiThread(new ExportProgressRunnable(this, msg));
    }

    /**
     * Streams KML or GIW with a pull parser and keeps a stack of open tag names, so each text
     * event is read knowing its own tag (tag1) and its parent (tag2). Folder names build currPath
     * and Folder end tags remove its last part. GPSILSVORWayPoint elements restore every exported
     * field, while Placemark elements yield a type-5 point or a type-7 runway. Each item is
     * inserted at its end tag through insertNavItem, under path joined with currPath.
     */
    public final void importKml(NavDatabase db, String directory, String fileName, String path, boolean overwrite)
            throws IOException, XmlPullParserException
    {
        File file = new File(StringUtils.concat(directory, "/", fileName));
        int issueDate = (int)(file.lastModified()/86400000);

        FileInputStream fi;
        int eventType;
        ArrayList<String> stk = new ArrayList<String>();
        NavItem it = new NavItem();
        boolean inPlacemark = false;
        int itemsCount = 0;
        String currPath = "";
        boolean inGpsWayPoint = false;
        KmlFolderNotes folderNotes = new KmlFolderNotes();

        // folderNotes.folders starts with one empty entry per component of the base path. Indexes
        // then line up with the full joined path that insertNavItem walks: base-path folders get
        // no icon, and file folders start after them.
        folderNotes.folders = new ArrayList<String>(5);
        if(!path.isEmpty()) {
            final String[] folders = path.split("[/]");
            for (int i = 0; i < folders.length; i++)
                folderNotes.folders.add("");
        }

        fi = new FileInputStream(file);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(fi, null);
        eventType = parser.getEventType();

        while(eventType != XmlPullParser.END_DOCUMENT)
        {
            switch(eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    // Every start tag is pushed and every end tag pops one entry, so the stack
                    // depth always matches the XML nesting.
                    stk.add(tag);
                    if(tag.compareToIgnoreCase("GPSILSVORWayPoint")==0)
                    {
                        it.resetFields();
                        inGpsWayPoint = true;
                    }
                    if(tag.compareToIgnoreCase("Placemark")==0)
                    {
                        it.resetFields();
                        inPlacemark = true;
                    }
                    break;

                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    String tag1 = (String) TextHelper.getFromEnd(stk, 1);
                    String tag2 = "";
                    if(stk.size()>2)
                        tag2 = (String) TextHelper.getFromEnd(stk, 2);
                    // The name of a Folder appends to currPath after stripBadChars, so nested
                    // folders give paths like "Outer/Inner".
                    if(tag1.compareToIgnoreCase("name")==0 && tag2.compareToIgnoreCase("Folder")==0)
                    {
                        currPath = NavDatabase.joinPath(currPath, NavItem.stripBadChars(text));
                        showProgress(TextBuilder.createWith(currPath, "\n").append(context.getString(R.string.dialogs_PleaseWait)).toString());
                    }

                    // A folder's notes text is appended at the next depth, where insertNavItem
                    // uses it as that folder's icon name.
                    if(tag1.compareToIgnoreCase("notes")==0 && tag2.compareToIgnoreCase("Folder")==0)
                        folderNotes.folders.add(text);

                    if(inGpsWayPoint)
                    {
                        // Numeric fields are parsed without a guard, so a malformed number throws
                        // out of importKml and importFile reports an internal error.
                        if(tag1.compareToIgnoreCase("viItemType")==0)
                            it.itemType = Integer.valueOf(text).intValue();
                        if(tag1.compareToIgnoreCase("viName")==0)
                            it.name = text;
                        if(tag1.compareToIgnoreCase("viPath")==0)
                            it.path = text;
                        if(tag1.compareToIgnoreCase("viNotes")==0)
                            it.notes = text;
                        if(tag1.compareToIgnoreCase("viDescription")==0)
                            it.description = text;
                        if(tag1.compareToIgnoreCase("viURL")==0)
                            it.url = text;
                        if(tag1.compareToIgnoreCase("viCountryCode")==0)
                            it.country = text;
                        if(tag1.compareToIgnoreCase("viLongitude")==0)
                            it.longitude = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viLatitude")==0)
                            it.latitude = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viElev")==0)
                            it.elev = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viTrueDirection")==0)
                            it.trueDirection = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viRWYLength")==0)
                            it.rwyLength = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viThresholdCrossAltitude")==0)
                            it.thrCrossAltitude = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viIssueDate")==0)
                            it.issueDate = Integer.valueOf(text).intValue();
                        if(tag1.compareToIgnoreCase("viRWYWidth")==0)
                            it.rwyWidth = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viICAOCode")==0)
                            it.icao = text;
                        if(tag1.compareToIgnoreCase("viIssueType")==0)
                            it.issueType = Integer.valueOf(text).intValue();
                        if(tag1.compareToIgnoreCase("viLocLongitude")==0)
                            it.locLongitude = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viLocLatitude")==0)
                            it.locLatitude = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viLocTrueDirection")==0)
                            it.locTrueDir = Float.valueOf(text).floatValue();
                        if(tag1.compareToIgnoreCase("viVFRIFR")==0)
                            it.flightRule = Integer.valueOf(text).intValue();
                        if(tag1.compareToIgnoreCase("viDetail")==0)
                            it.detail = Integer.valueOf(text).intValue();
                        if(tag1.compareToIgnoreCase("viRWYMainDir")==0)
                            it.rwyMainTrueDir = Float.valueOf(text).floatValue();
                    }

                    if(inPlacemark)
                    {
                        if(tag2.compareToIgnoreCase("Placemark")==0 && tag1.compareToIgnoreCase("name")==0)
                            it.name = NavItem.stripBadChars(text);
                        if(tag2.compareToIgnoreCase("Placemark")==0 && tag1.compareToIgnoreCase("description")==0)
                            it.notes = NavItem.stripBadChars(text);
                        if(tag2.compareToIgnoreCase("Point")==0 && tag1.compareToIgnoreCase("coordinates")==0 && text!=null)
                        {
                            int idx1, idx4;
                            char c;
                            int size = text.length();
                            // Coordinates are reset to the -1e6 marker first, so any parse step
                            // that fails leaves the item rejected by insertNavItem.
                            it.latitude = it.longitude = -1e6;
                            // The extra comma lets the last number end at a comma; for
                            // "14.26,50.1" the text becomes "14.26,50.1," and yields longitude
                            // 14.26 and latitude 50.1, with any altitude ignored.
                            text+=",";

                            // skip to the first number
                            for(idx4=0; idx4<size; idx4++)
                            {
                                c = text.charAt(idx4);
                                if(c=='0' || c=='1' || c=='2' || c=='3' || c=='4' ||
                                   c=='5' || c=='6' || c=='7' || c=='8' || c=='9' ||
                                   c=='-' || c=='+')
                                break;
                            }
                            idx1 = idx4;

                            if(idx1!=size)
                            {
                                if((idx4 = text.indexOf(",", idx1))!=-1)
                                {
                                    it.longitude = Double.valueOf(text.substring(idx1, idx4));

                                    // Out-of-range values reset both coordinates to the marker, so
                                    // a point with longitude 200 is never inserted.
                                    if(it.longitude>180.0 || it.longitude<-180.0)
                                        it.latitude = it.longitude = -1e6;
                                    else
                                    {
                                        idx1 = ++idx4;
                                        if(idx1<=size-1)
                                        {
                                            if((idx4 = text.indexOf(",", idx1))!=-1)
                                            {
                                                it.latitude = Double.valueOf(text.substring(idx1, idx4));
                                                if(it.latitude>90.0 || it.latitude<-90.0)
                                                    it.latitude = it.longitude = -1e6;
                                            }
                                        }
                                    }
                                }
                            }
                            it.itemType = 5;
                        }

                        // Runway lines are read as "lon,lat,alt lon2,lat2,...", using only the
                        // first two points. For "14.0,50.0,300 14.01,50.0,300" the start is
                        // 14.0/50.0, the elevation is round(300 / 0.3048) = 984 ft, and the end is
                        // 14.01/50.0. Any out-of-range or missing part resets the coordinates to
                        // the marker.
                        if(tag2.compareToIgnoreCase("LineString")==0 && tag1.compareToIgnoreCase("coordinates")==0 && text!=null)
                        {
                            try
                            {
                                int idx1 = 0, idx3, idx4;
                                char c;
                                int size = text.length();
                                it.latitude = it.longitude = -1e6;
                                text+=",";

                                // skip to the first number
                                for(idx4=0; idx4<size; idx4++)
                                {
                                    c = text.charAt(idx4);
                                    if(c=='0' || c=='1' || c=='2' || c=='3' || c=='4' ||
                                       c=='5' || c=='6' || c=='7' || c=='8' || c=='9' ||
                                       c=='-' || c=='+')
                                        break;
                                }
                                idx1 = idx4;

                                if(idx1==size)
                                    it.latitude = it.longitude = -1e6;
                                else
                                {
                                    if((idx4 = text.indexOf(",", idx1))==-1)
                                        it.latitude = it.longitude = -1e6;
                                    else
                                    {
                                        it.longitude = Double.valueOf(text.substring(idx1, idx4));
                                        if(it.longitude>180.0 || it.longitude<-180.0)
                                            it.latitude = it.longitude = -1e6;
                                        else
                                        {
                                            idx1 = ++idx4;
                                            if(idx1>--size)
                                                it.latitude = it.longitude = -1e6;
                                            else
                                            {
                                                if((idx4 = text.indexOf(",", idx1))==-1)
                                                    it.latitude = it.longitude = -1e6;
                                                else
                                                {
                                                    it.latitude = Double.valueOf(text.substring(idx1, idx4));
                                                    if(it.latitude>90.0 || it.latitude<-90.0)
                                                        it.latitude = it.longitude = -1e6;
                                                    else
                                                    {
                                                        if(++idx4>size)
                                                            it.latitude = it.longitude = -1e6;
                                                        else
                                                        {
                                                            if((idx3 = text.indexOf(" ", idx4))==-1)
                                                                it.latitude = it.longitude = -1e6;
                                                            else
                                                            {
                                                                // elevation in metres converted to feet
                                                                it.elev = Float.valueOf(text.substring(idx4, idx3)).floatValue();
                                                                it.elev = Math.round(it.elev/0.3048f);

                                                                // Elevations above 30000 ft or below -1000 ft reject
                                                                // the runway.
                                                                if(it.elev>30000.0f || it.elev<-1000.0f)
                                                                        it.latitude = it.longitude = -1e6;
                                                                else
                                                                {
                                                                    idx3++;
                                                                    if((idx4 = text.indexOf(",", idx3))==-1)
                                                                        it.latitude = it.longitude = -1e6;
                                                                    else
                                                                    {
                                                                        double endLongitude = Double.valueOf(text.substring(idx3, idx4));
                                                                        if(endLongitude>180.0 || endLongitude<-180.0)
                                                                            it.latitude = it.longitude = -1e6;
                                                                        else
                                                                        {
                                                                            if(++idx4>size)
                                                                                it.latitude = it.longitude = -1e6;
                                                                            else
                                                                            {
                                                                                idx3 = idx4;
                                                                                if((idx4 = text.indexOf(",", idx3))==-1)
                                                                                    it.latitude = it.longitude = -1e6;
                                                                                else
                                                                                {
                                                                                    double endLatitude = Double.valueOf(text.substring(idx3, idx4));
                                                                                    if(endLatitude>90.0 || endLatitude<-90.0)
                                                                                        it.latitude = it.longitude = -1e6;
                                                                                    else
                                                                                    {
                                                                                        it.rwyEndLatitude = endLatitude;
                                                                                        it.rwyEndLongitude = endLongitude;
                                                                                        // Length and true direction are derived from the
                                                                                        // start and end points; a length outside 100 to
                                                                                        // 15000 rejects the runway.
                                                                                        it.computeRunwayLengthAndDirection();
                                                                                        if(it.rwyLength>15000.0f || it.rwyLength<100.0f)
                                                                                            it.latitude = it.longitude = -1e6;
                                                                                        else
                                                                                        {
                                                                                            it.magVar = it.getMagVariation();
                                                                                            // The magnetic direction is wrapped into range: true
                                                                                            // 5 with variation 10 gives -5 and then 355.
                                                                                            it.magDir = it.trueDirection - it.magVar;
                                                                                            if(it.magDir>360)
                                                                                                it.magDir = it.magDir - 360;
                                                                                            if(it.magDir<0)
                                                                                                it.magDir += 360;
                                                                                            // Fixed defaults of 50 for the threshold crossing
                                                                                            // altitude and a 3.0 degree descent angle are given
                                                                                            // to every imported runway line.
                                                                                            it.thrCrossAltitude = 50;
                                                                                            it.descentAngle = 3.0f;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            // The type is set to runway even when parsing failed, since the
                            // coordinate marker alone decides rejection.
                            it.itemType = 7;
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    String tag3 = parser.getName();
                    if(tag3.compareToIgnoreCase("Folder")==0)
                    {
                        currPath = NavDatabase.removeLastFolder(currPath, null);

                        // Drops the deepest notes entry when a folder closes, keeping the list in
                        // step with currPath.
                        if(!folderNotes.folders.isEmpty())
                            folderNotes.folders.remove(folderNotes.folders.size() - 1);
                    }
                    if(tag3.compareToIgnoreCase("GPSILSVORWayPoint")==0)
                    {
                        // Items are filed under currPath from the folder nesting; the viPath value
                        // read above is not used for placement.
                        itemsCount += insertNavItem(db, currPath, it, overwrite, folderNotes, path);
                        if((itemsCount % 1000) == 0)
                        {
                            db.close();
                            db.open(null, false);
                        }
                        inGpsWayPoint = false;
                    }
                    if(tag3.compareToIgnoreCase("Placemark")==0)
                    {
                        // Every placemark gets issueType 4 and the file's day-number issue date.
                        it.issueType = 4;
                        it.issueDate = issueDate;
						boolean itemOK = true;

                        // A placemark whose first two name characters are upper-case letters
                        // becomes a type-6 VFR reporting point, with ICAO "LO" plus those letters
                        // and the rest of the name upper-cased: "AB NORD" gives "LOAB" and "NORD".
                        // Shorter names, or names not starting with two letters, are logged and
                        // skipped.
                        if(fileName.equalsIgnoreCase(AUSTRIA_VRP))
                        {
                            if(it.name.length()<3)
                            {
                                itemOK = false;
                                StringUtils.appendAndLog(new StringBuilder("Excluded1: ").append(it.name).append("   /    "), it.notes, "AAA");
                            }
                            else
							{
								char c1 = it.name.charAt(0);
								char c2 = it.name.charAt(1);
								if(c1<'A' || c1>'Z' || c2<'A' || c2>'Z')
								{
									itemOK = false;
									StringUtils.appendAndLog(new StringBuilder("Excluded2: ").append(it.name).append("   /    "), it.notes, "AAA");
								}
								else
								{
									it.icao = "LO" + it.name.substring(0, 2).toUpperCase().trim();
									it.name = it.name.substring(2).toUpperCase().trim();
									it.itemType = 6;
									it.detail = 1;
									it.flightRule = 1;
									// The new ICAO code is removed from the notes before
									// normalizeName, so the code does not appear in the
									// description twice.
									it.notes = it.notes.replaceAll(it.icao, "").trim();
									it.notes = normalizeName(it.notes);
								}
							}
                        }
						if(itemOK)
						{
							itemsCount += insertNavItem(db, currPath, it, overwrite, folderNotes, path);
							if((itemsCount % 1000) == 0)
							{
								db.close();
								db.open(null, false);
							}
						}
						// The reset of inPlacemark stops a later coordinates or name element
						// outside a placemark from changing the item.
						inPlacemark = false;
                    }
                    stk.remove(stk.size()-1);
                    break;
            }
            eventType = parser.next();
        }
        fi.close();
    }

    /**
     * Reads the file line by line with the default charset and parses each line with
     * parseCorrectionLine, skipping lines it rejects. Accepted items go straight into path, which
     * is not created here. A missing file or a read error only prints and returns, so importFile
     * still reports success.
     */
    public final void importWpt(NavDatabase db, String directory, String fileName, String path, boolean overwrite)
    {
        FileInputStream fi;
        InputStreamReader isr;
        BufferedReader bfr;
        String tag = "";
        int itemsCount = 0;

        File file = new File(StringUtils.concat(directory, "/", fileName));
        int issueDate = (int)(file.lastModified()/86400000);

        try
        {
            fi = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

        isr = new InputStreamReader(fi);
        bfr = new BufferedReader(isr);

        do
        {
            try
            {
                if(null == (tag = bfr.readLine()))
                    break;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
            NavItem it = new NavItem();
            if(!parseCorrectionLine(it, tag, issueDate))
                continue;

            if(db.insertNavItem(path, it, overwrite))
                itemsCount++;

            // Progress updates on counts 1, 18, 35 and so on; the same reopen-every-1000 rule as
            // the other importers applies, including while the count is still 0.
            if((itemsCount % 17) == 1)
                showProgress(context.getString(R.string.dialogs_Imported) + " " + itemsCount + " " + context.getString(R.string.dialogs_Items));
            if((itemsCount % 1000) == 0)
            {
                db.close();
                db.open(null, false);
            }
        }
        while (true);
        try
        {
            fi.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return;
        }
    }


}
