/*
 * Shows the airspaces stored in NavDatabase at two directory levels: level 0 lists one row per
 * country, and level 1 lists the airspaces of filterCountryCode or a nearest-airspace set that the
 * caller passes in. Loading, deleting, importing and exporting each run on a background thread,
 * after orientation is locked and a progress dialog is shown. The importers read OpenAir-style
 * text line by line, or KML placemarks, and turn arcs and circles into point polygons before
 * saveAirspace stores them. Export writes a KML document from writeKmlHeader, then placemarks or
 * country folders, then finishKml. The search string, AUP-only flag and type filter shape both the
 * list query and the export query.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.WindowManager;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.activities.vhf.VhfList;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.NotamTimeFilter;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.SearchView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import geo.NavItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Activity presenting airspaces divided by country. It uses directory levels
 * (countries, then airspaces of one country) and can also present nearest airspaces.
 */
public class AirspaceList extends AppCompatActivity
{
    /**
     * Angular step, in degrees of bearing, between consecutive points that addArc generates. A
     * full DC circle from 0 to 360 therefore becomes 37 points: 0, 10, ..., 350 and a closing
     * point at 360.
     */
    private static final double ARC_STEP = 10.0D;
    /**
     * Intent extra that holds a NotamTimeFilter as Gson JSON. onCreate decodes it into displayTime
     * and ignores it when it is missing or cannot be parsed, so the list then keeps the default
     * filter.
     */
    public static final String EXTRA_DISPLAY_TIME_JSON = "displayTimeJson";
    /**
     * Bundle key under which onSaveInstanceState stores SavedState as JSON and from which onCreate
     * reads it back.
     */
    private static final String KEY_SAVED_STATE = "AirspaceList.SavedState";

    /**
     * KML style ids. writeKmlHeader writes the same ids as literals and writePlacemark refers to
     * them as "#" plus the id, so all three places must change together.
     */
    private final static String KML_PATTERN_STYLE = "pattern_style";
    private final static String KML_ZODAN_STYLE = "zodan_style";
    private final static String KML_ZONECONT_STYLE = "zonecont_style";

    /**
     * Context menu item ids. showItemContextMenu attaches them to the menu entries it builds, and
     * onContextItemClicked switches on them.
     */
    private static final int MENUITEM_DELETE = 10000;
    private static final int MENUITEM_EDIT = 10003;
    private static final int MENUITEM_EXPORT = 10002;
    private static final int MENUITEM_INVERT_SELECTION = 10007;
    private static final int MENUITEM_SHOW_IN_MAP = 10005;
    private static final int MENUITEM_TAG = 10006;
    private static final int MENUITEM_VHF = 10001;

    /**
     * Holds the ListItem rows of the current level. Deleting, selecting, tagging and exporting all
     * address rows by their position in this adapter's item list.
     */
    private AirspaceAdapter adapter;

    // Recycler view related fields - the list of items, its layout manager and list of scroll states
    // for each used directory level
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * One saved scroll state per directory level, indexed by directoryLevel. goBack restores the
     * level 0 entry, and onSaveInstanceState captures the entry of the current level.
     */
    private ScrollState[] recyclerViewStates = new ScrollState[3];

    // Component for user search
    private SearchView searchView = null;

    // Time used for activation display
    private NotamTimeFilter displayTime = new NotamTimeFilter();

    /**
     * Country whose airspaces level 1 lists and that the query filters by. It is empty at level 0,
     * so the query then spans all countries.
     */
    private String filterCountryCode = "";
    /**
     * 0 lists countries and 1 lists airspaces. loadItems, the context menu, export and delete all
     * branch on this value.
     */
    private int directoryLevel = 0;
    /**
     * Search text passed to queryAirspaces both when loading the list and when exporting, so an
     * export holds the same search subset.
     */
    private String searchString = "";
    /**
     * Set by launchExport before the file picker opens and read later by exportToKml. A value of
     * -1 exports all of countryCodeForExport; any other value exports only that airspace.
     */
    private long airspaceIdForExport = -1L;
    private String countryCodeForExport = "";
    /**
     * Selection string handed unchanged to db.queryAirspacesByIds in nearest mode. It comes from
     * the NearestAirspacesIDsWhere intent extra or from saved state.
     */
    String airspaceIdsWhere = "";
    /**
     * Nearest mode. At level 1 loadItems then queries by airspaceIdsWhere and sorts by distance
     * from nearestLatitude and nearestLongitude. goBack and resetNearest turn it off.
     */
    boolean isNearest = false;
    float nearestLatitude = 0f;
    float nearestLongitude = 0f;
    /**
     * Altitude, AGL and flight level of the current position, taken from the intent, with -1000000
     * when none is given. loadItems passes them to computeAltPosition only for airspaces that
     * contain the position.
     */
    float currAltitude = -1000000f;
    float currAgl = -1000000f;
    float currFl = -1000000f;

    /**
     * Id of an airspace to scroll to once after the next load, from the itemId extra. loadItems
     * turns it into scrollToPos, a row index or -1, and then resets it to -1 so later reloads do
     * not jump again.
     */
    int firstPosItemId = -1;
    int scrollToPos = -1;

    /**
     * Read from the closeOnBackPressed preference in onCreate and exposed through
     * isCloseOnBackPressed.
     */
    private boolean closeOnBackPressed = false;
    /**
     * When true, loadItems drops level 1 rows that have no AUP entries for the current time. The
     * flag is also passed to every airspace query, including the export queries, and the segmented
     * control shows its state.
     */
    private boolean aupUupOnly = false;

    // Current airspace type filter
    private AirspaceSettings typeFilter;

    /**
     * Row position remembered by openEditor, so that the edit result can later reload and
     * highlight the same row through updateDatabase.
     */
    private int editedAirspacePos = 0;
    /**
     * Returned by ActivityHelper.setupActivity in onCreate and passed to every dialog this
     * activity opens.
     */
    private boolean hideUi = false;

    /**
     * The three launchers are registered in the constructor. Each one hands its activity result to
     * the callback object it was registered with: export target selection, import source selection
     * and the AirspaceEdit result.
     */
    private androidx.activity.result.ActivityResultLauncher exportActivityLauncher;
    private androidx.activity.result.ActivityResultLauncher importActivityLauncher;
    private androidx.activity.result.ActivityResultLauncher editActivityLauncher;

    /**
     * The type filter starts as a fresh AirspaceSettings with setVisible(true). The launchers are
     * registered here because registerForActivityResult must be called before the activity reaches
     * the started state; registering later, for example from a click handler, throws an exception.
     */
    public AirspaceList()
    {
        AirspaceSettings filter = new AirspaceSettings();
        filter.setVisible(true);
        typeFilter = filter;
        exportActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new FileResultCallback(this));
        importActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new AirspaceFileResultListener(this));
        editActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ResultCallback(this));
    }

    /**
     * Parses an OpenAir AH or AL value into the top (setTop) or bottom limit plus a type number.
     * GND or SFC gives -100000 with type 1, UNL gives 1000000 with type 1, text containing AGL or
     * GND gives type 3, text containing FL gives type 2, and other values give type 1. The checks
     * run in that order, so "2000ft AGL" gives 2000 with type 3 and "FL 95" gives 95 with type 2.
     * Only digits are kept, so "1500.5" becomes 15005.
     */
    public static void parseAltitude(AirspaceItem airspace, String str, boolean setTop)
    {
        float altitude;
        int altType = 1;
        String[] parts = str.split("[ ]+");
        // A value made only of spaces splits into no parts, and the airspace is then left
        // unchanged.
        if (parts.length<1) return;
        try
        {
            // GND or SFC counts only as the first word. A later mention such as "1000ft GND" falls
            // through to the AGL branch and keeps its number.
            if (parts[0].equalsIgnoreCase("GND") || parts[0].equalsIgnoreCase("SFC"))
            {
                altitude = -100000f; altType = 1;
            }
            else
            {
                // UNL is matched anywhere in the text and before AGL or FL, so any value that
                // mentions UNL is stored as unlimited.
                if (str.toUpperCase().contains("UNL"))
                {
                    altitude = 1000000f; altType = 1;
                }
                else
                {
                    // AGL and GND, when GND is not the first word, both give type 3 with the
                    // digits as the value.
                    if (str.toUpperCase().contains("AGL") || str.toUpperCase().contains("GND"))
                    {
                        altitude = Float.valueOf(extractDigits(str)); altType = 3;
                    }
                    else
                    {
                        if (str.toUpperCase().contains("FL"))
                        {
                            altitude = Float.valueOf(extractDigits(str)); altType = 2;
                        }
                        else
                        {
                            // Plain altitudes keep type 1. When no digits are found, Float.valueOf
                            // throws NumberFormatException, which the catch below handles.
                            altitude = Float.valueOf(extractDigits(str)); altType = 1;
                        }
                    }
                }
            }
        }
        catch (NumberFormatException e)
        {
            // On a number error the airspace keeps its previous limit and the error is only
            // printed. The importers carry on with the next line.
            e.printStackTrace();
            return;
        }

        // The value and the type are always written together to the same limit, so top and
        // topType, or bottom and bottomType, never get out of step.
        if (setTop)
        {
            airspace.top = altitude; airspace.topType = altType;
        }
        else
        {
            airspace.bottom = altitude; airspace.bottomType = altType;
        }
    }

    /**
     * parses single coordinate from given string
     * @param str coordinate string in OpenAir format, latitude followed by longitude
     * @return the parsed coordinate or null if error occurred
     */
    public static Coordinate parseCoordinate(String str)
    {
        // Latitude ends with N or S
        int coordSplitIndex = -1;
        // The split point is just after the first N or S, matched case-insensitively. For example,
        // "50:10:00 N 014:20:00 E" splits into "50:10:00 N" and "014:20:00 E". A string with
        // neither letter returns null.
        for (int n=0; n<str.length(); n++)
            if (str.toUpperCase().charAt(n)=='N' || str.toUpperCase().charAt(n)=='S')
            {
                coordSplitIndex = n + 1;
                break;
            }
        if (coordSplitIndex==-1) return null;
        String latStr = str.substring(0, coordSplitIndex).trim();
        String lonStr = str.substring(coordSplitIndex, str.length()).trim();

        Coordinate coord = new Coordinate();
        // Each half gets its own sign from its hemisphere letter. The coordinate is returned only
        // if Coordinate.isValid accepts both parsed values.
        coord.latitude = parseCoordValue(latStr);
        coord.longitude = parseCoordValue(lonStr);
        if (!coord.isValid()) return null;
        return coord;
    }

    /**
     * Cuts the line at the first '*' and trims it. A line that starts with '*' becomes empty and
     * is skipped by the importers' length check. importOpenAirPatternsFile does not call this
     * method, because it reads pattern codes from '*' lines.
     */
    public static String stripComment(String str)
    {
        int commentPos = str.indexOf('*');
        if (commentPos==-1) return str.trim();
        return str.substring(0, commentPos).trim();
    }

    /**
     * This accessor and the other static getters and setters below expose private fields to code
     * outside the instance and add no logic.
     */
    public static AirspaceAdapter getAdapter(AirspaceList list)
    {
        return list.adapter;
    }

    public static boolean isAupUupOnly(AirspaceList list)
    {
        return list.aupUupOnly;
    }

    public static boolean isCloseOnBackPressed(AirspaceList list)
    {
        return list.closeOnBackPressed;
    }

    public static int getDirectoryLevel(AirspaceList list)
    {
        return list.directoryLevel;
    }

    public static int getEditedAirspacePos(AirspaceList list)
    {
        return list.editedAirspacePos;
    }

    public static LinearLayoutManager getLayoutManager(AirspaceList list)
    {
        return list.layoutManager;
    }

    public static RecyclerView getRecyclerView(AirspaceList list)
    {
        return list.recyclerView;
    }

    public static ScrollState[] getRecyclerViewStates(AirspaceList list)
    {
        return list.recyclerViewStates;
    }

    /**
     * Stores airspace in database
     * @return 1 if airspace was stored, 0 otherwise
     */
    public static int saveAirspace(NavDatabase db, AirspaceItem airspace, boolean checkDuplicates)
    {
        // The coordinates are sorted before the size check. A polygon with fewer than three points
        // is rejected with 0 and nothing is written.
        airspace.sortCoords();
        if (airspace.coordsList.size()<3)
            return 0;

        // An existing record matches by country code, name, top and bottom. If there is none, the
        // airspace is inserted. If there is one and checkDuplicates is set, it is deleted and
        // replaced. If there is one and checkDuplicates is clear, nothing is written and 0 is
        // returned. A failed delete, which returns a negative value, also gives 0 without
        // inserting.
        long existingId = db.findAirspaceId(airspace.countryCode, airspace.name,
                airspace.top, airspace.bottom);
        // Existing airspace is replaced only if checkDuplicates is set
        if ((existingId<0 || (checkDuplicates && db.deleteAirspace(existingId)>=0)) && db.insertAirspace(airspace, true))
            return 1;
        return 0;
    }

    public static SearchView getSearchView(AirspaceList list)
    {
        return list.searchView;
    }

    /**
     * Writes one KML Placemark. Format 8 writes every stored field under tag names that importKml
     * reads back, so such a file re-imports with its type, class, limits and operating times
     * intact. Any other format writes only name, description and visibility. Both forms end with a
     * styleUrl chosen by type and a LineString that holds the polygon.
     */
    public static void writePlacemark(XmlSerializer serializer, AirspaceItem airspace, int format)
            throws IOException
    {
        serializer.startTag("", "Placemark");
        if (format == 8)
        {
            serializer.startTag("", "description");
            serializer.text(getDescription(airspace));
            serializer.endTag("", "description");
            serializer.startTag("", "visibility");
            serializer.text("1");
            serializer.endTag("", "visibility");
            serializer.startTag("", "name");
            serializer.text(airspace.name);
            serializer.endTag("", "name");
            serializer.startTag("", "code");
            serializer.text(airspace.code);
            serializer.endTag("", "code");
            serializer.startTag("", "countryCode");
            serializer.text(airspace.countryCode);
            serializer.endTag("", "countryCode");
            serializer.startTag("", "color");
            serializer.text(airspace.color);
            serializer.endTag("", "color");
            serializer.startTag("", "display");
            serializer.text("" + airspace.display);
            serializer.endTag("", "display");
            serializer.startTag("", "class");
            serializer.text("" + airspace.airspaceClass);
            serializer.endTag("", "class");
            serializer.startTag("", "type");
            serializer.text("" + airspace.type);
            serializer.endTag("", "type");
            serializer.startTag("", "minLat");
            serializer.text("" + airspace.minLat);
            serializer.endTag("", "minLat");
            serializer.startTag("", "maxLat");
            serializer.text("" + airspace.maxLat);
            serializer.endTag("", "maxLat");
            serializer.startTag("", "minLon");
            serializer.text("" + airspace.minLon);
            serializer.endTag("", "minLon");
            serializer.startTag("", "maxLon");
            serializer.text("" + airspace.maxLon);
            serializer.endTag("", "maxLon");
            serializer.startTag("", "bottom");
            serializer.text("" + airspace.bottom);
            serializer.endTag("", "bottom");
            serializer.startTag("", "bottomType");
            serializer.text("" + airspace.bottomType);
            serializer.endTag("", "bottomType");
            serializer.startTag("", "top");
            serializer.text("" + airspace.top);
            serializer.endTag("", "top");
            serializer.startTag("", "topType");
            serializer.text("" + airspace.topType);
            serializer.endTag("", "topType");
            serializer.startTag("", "issueDate");
            serializer.text("" + airspace.issueDate);
            serializer.endTag("", "issueDate");
            serializer.startTag("", "issueType");
            serializer.text("" + airspace.issueType);
            serializer.endTag("", "issueType");
            serializer.startTag("", "vhfCode");
            serializer.text(airspace.vhfCode);
            serializer.endTag("", "vhfCode");
            serializer.startTag("", "squawk");
            serializer.text(airspace.squawk);
            serializer.endTag("", "squawk");
            serializer.startTag("", "operTimeType");
            serializer.text("" + airspace.operTimeType);
            serializer.endTag("", "operTimeType");
            serializer.startTag("", "operTimeFrom");
            serializer.text("" + airspace.operTimeFrom);
            serializer.endTag("", "operTimeFrom");
            serializer.startTag("", "operTimeTo");
            serializer.text("" + airspace.operTimeTo);
            serializer.endTag("", "operTimeTo");
        }
        else
        {
            serializer.startTag("", "name");
            // For type 1 the code is appended to the name. For example, name "Alpha" with code
            // "R12" is written as "Alpha / R12".
            serializer.text(airspace.type != 1 ? airspace.name : airspace.name + " / " + airspace.code);
            serializer.endTag("", "name");
            serializer.startTag("", "description");
            serializer.text(getDescription(airspace));
            serializer.endTag("", "description");
            serializer.startTag("", "visibility");
            serializer.text("1");
            serializer.endTag("", "visibility");
        }
        serializer.startTag("", "styleUrl");
        // Types 1 and 12 share the zodan style, type 2 uses zonecont and type 3 uses pattern. For
        // any other type the styleUrl element is written with no text.
        int type = airspace.type;
        if (type == 1)
            serializer.text("#zodan_style");
        else if (type == 2)
            serializer.text("#zonecont_style");
        else if (type == 3)
            serializer.text("#pattern_style");
        else if (type == 12)
            serializer.text("#zodan_style");
        serializer.endTag("", "styleUrl");
        serializer.startTag("", "LineString");
        serializer.startTag("", "extrude");
        serializer.text("1");
        serializer.endTag("", "extrude");
        serializer.startTag("", "altitudeMode");
        serializer.text("clampToGround");
        serializer.endTag("", "altitudeMode");
        serializer.startTag("", "tessellate");
        serializer.text("1");
        serializer.endTag("", "tessellate");
        serializer.startTag("", "coordinates");
        // KML coordinates put longitude first, then latitude, and pairs are separated by single
        // spaces with none after the last pair. For example, two points give "14.5,50.1
        // 14.6,50.2". importKml splits on whitespace and commas, which matches this layout.
        String coords = "";
        for (int n = 0; n < airspace.coordsList.size(); n++)
        {
            Coordinate coord = airspace.coordsList.get(n);
            coords = coords + coord.longitude + "," + coord.latitude;
            if (n < airspace.coordsList.size() - 1)
                coords = coords + " ";
        }
        serializer.text(coords);
        serializer.endTag("", "coordinates");
        serializer.endTag("", "LineString");
        serializer.endTag("", "Placemark");
    }

    public static AirspaceSettings getTypeFilter(AirspaceList list)
    {
        return list.typeFilter;
    }

    public static void setAupUupOnly(AirspaceList list, boolean aupUupOnly)
    {
        list.aupUupOnly = aupUupOnly;
    }

    public static void setSearchString(AirspaceList list, String searchString)
    {
        list.searchString = searchString;
    }

    // Sets airspace type and class from OpenAir AC code
    public static void setTypeFromCode(AirspaceItem airspace, String code)
    {
        // Maps the AC class token, case-insensitively, to a type and class number. Some tokens
        // share a pair: CTR and D, ARA and BIRD, DROP and PARA. RMZ and PARK share class 1200 but
        // differ in type. An unrecognized token gives type 0 and class 0, so importRmzFile and
        // importTmzFile, which keep only types 5 and 4, drop such airspaces.
        switch (code.toUpperCase())
        {
            case "A": airspace.type = 2; airspace.airspaceClass = 1; break;
            case "B": airspace.type = 2; airspace.airspaceClass = 2; break;
            case "C": airspace.type = 2; airspace.airspaceClass = 3; break;
            case "D": airspace.type = 2; airspace.airspaceClass = 4; break;
            case "E": airspace.type = 2; airspace.airspaceClass = 5; break;
            case "F": airspace.type = 2; airspace.airspaceClass = 6; break;
            case "G": airspace.type = 2; airspace.airspaceClass = 7; break;
            case "P": airspace.type = 1; airspace.airspaceClass = 26; break;
            case "Q": airspace.type = 1; airspace.airspaceClass = 22; break;
            case "R": airspace.type = 1; airspace.airspaceClass = 21; break;
            case "ARA": airspace.type = 10; airspace.airspaceClass = 1700; break;
            case "ATZ": airspace.type = 2; airspace.airspaceClass = 8; break;
            case "CTR": airspace.type = 2; airspace.airspaceClass = 4; break;
            case "FIR": airspace.type = 7; airspace.airspaceClass = 1400; break;
            case "PAT": airspace.type = 3; airspace.airspaceClass = 1001; break;
            case "RMZ": airspace.type = 5; airspace.airspaceClass = 1200; break;
            case "TMZ": airspace.type = 4; airspace.airspaceClass = 1100; break;
            case "BIRD": airspace.type = 10; airspace.airspaceClass = 1700; break;
            case "DROP": airspace.type = 8; airspace.airspaceClass = 1500; break;
            case "GOLF": airspace.type = 9; airspace.airspaceClass = 1600; break;
            case "PARA": airspace.type = 8; airspace.airspaceClass = 1500; break;
            case "PARK": airspace.type = 6; airspace.airspaceClass = 1200; break;
            default: airspace.type = 0; airspace.airspaceClass = 0; break;
        }
    }

    public static void setTypeFilter(AirspaceList list, AirspaceSettings typeFilter)
    {
        list.typeFilter = typeFilter;
    }

    /**
     * Locks orientation and shows a progress dialog, then runs DeleteRecordThread for the row at
     * position and hands it the dialog. Deleting selected rows and exporting start their threads
     * the same way.
     */
    public static void deleteItem(AirspaceList list, int position)
    {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progressDialog = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Deleting),
                list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new DeleteRecordThread(list, position, progressDialog).start();
    }

    // Deletes all selected items from database and from the list
    public static OperationResult deleteSelectedItems(AirspaceList list)
    {
        // Runs on the delete thread and reads the adapter's live item list, which it shrinks as it
        // deletes. The database is opened with open(null, true), and failure to open it returns
        // code 2 without touching any row.
        final Integer ERROR = 2;
        NavDatabase db = new NavDatabase();
        if (!db.open(null, true))
            return new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), ERROR);
        ArrayList<ListItem> items = list.adapter.getItemList();
        int deleted = 0;
        if (items != null)
        {
            // The list is walked from the end, so removing index n never shifts the indices still
            // to be visited. Rows without data are skipped, even when they are selected.
            for (int n = items.size() - 1; n >= 0; n--)
            {
                ListItem item = items.get(n);
                if (item.data != null && item.isSelected)
                {
                    // The first failed delete closes the database and returns an error. Rows
                    // deleted before it stay removed from both the database and the list.
                    if (list.deleteItemFromDb(db, items, n) < 0)
                    {
                        db.close();
                        return new OperationResult(list.getString(R.string.dialogs_DeletingError), ERROR);
                    }
                    deleted++;
                    items.remove(n);
                }
            }
        }
        db.close();
        // On success the payload is the number of rows deleted.
        return new OperationResult(Integer.valueOf(0), "", Integer.valueOf(deleted));
    }

    // Reads circle centre from "V X=..." string
    public static boolean parseCenter(String str, Coordinate center)
    {
        // Reads the coordinate after the first '=', as in "V X=50:10:00 N 014:20:00 E". On any
        // failure center keeps its previous values. The importers invalidate it at each AC line,
        // so until a V X= line parses, the DA, DB and DC lines of that airspace fail.
        int pos = str.indexOf('=');
        if (pos==-1) return false;
        Coordinate coord;
        try
        {
            coord = parseCoordinate(str.substring(pos + 1, str.length()));
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            return false;
        }
        if (coord==null) return false;
        center.latitude = coord.latitude;
        center.longitude = coord.longitude;
        return true;
    }

    /**
     * Starts DeleteSelectedThread with a progress dialog after locking orientation, the same way
     * deleteItem starts its single-row thread.
     */
    public static void deleteSelected(AirspaceList list)
    {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progressDialog = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Deleting),
                list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new DeleteSelectedThread(list, progressDialog).start();
    }

    /**
     * parses the single value of coordinate from given string
     * @param str coordinate string
     * @return the coordinate value or -1.0e6 if error occurred
     */
    public static float parseCoordValue(String str)
    {
        // Coordinate is negative if string contains S or W
        float sign = 1.0f;
        // The sign comes from an S or W anywhere in the text, so "014:20:00 W" gives a negative
        // value. An S is checked first, and either letter only negates once.
        if (str.toUpperCase().contains("S")) sign = -1.0f; else
        if (str.toUpperCase().contains("W")) sign = -1.0f;

        // Now remove all hemisphere letters
        str = str.toUpperCase().replaceAll("S", "").replaceAll("N","").replaceAll("E","").replaceAll("W","").trim();
        // After upper-casing, every N, S, E and W is removed, and the rest must pass
        // NavItem.isValidCoordinate. Otherwise -1000000 is returned, which parseCoordinate relies
        // on Coordinate.isValid to reject.
        if (!NavItem.isValidCoordinate(str)) return -1000000.0f;
        return sign * (float) NavItem.parseCoordinate(str);
    }

    /**
     * Shows the selection action bar while at least one row is selected and hides it at zero or
     * below.
     */
    public static void updateSelectionLayout(AirspaceList list, int selectedCount)
    {
        if (selectedCount <= 0)
        {
            list.findViewById(R.id.layoutSelection).setVisibility(View.GONE);
            return;
        }
        list.findViewById(R.id.layoutSelection).setVisibility(View.VISIBLE);
    }

    /**
     * Locks orientation and starts ExportThread with the chosen directory, file name and format.
     */
    public static void exportFile(AirspaceList list, String directory, String fileName, int format)
    {
        Log.i("AAA", directory + "   " + fileName + ", " + format);
        ActivityHelper.lockOrientation(list);
        ProgressDlg progressDialog = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Exporting),
                list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new ExportThread(list, directory, fileName, format, progressDialog).start();
    }

    /**
     * Closes the Document and kml elements that writeKmlHeader opened and ends the document, so it
     * must be the last serializer call. Any exception becomes a FileWriteError result with code 2.
     */
    public static OperationResult finishKml(AppCompatActivity activity, XmlSerializer serializer)
    {
        try
        {
            serializer.endTag("", "Document");
            serializer.endTag("", "kml");
            serializer.endDocument();
            return new OperationResult("", Integer.valueOf(0));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new OperationResult(activity.getString(R.string.dialogs_FileWriteError), Integer.valueOf(2));
        }
    }

    // Loads items of current directory level from database
    public static OperationResult loadItems(AirspaceList list)
    {
        // At levels above 0, a ListItem of kind 3 is placed before all query results.
        ArrayList<ListItem> items = new ArrayList<>();
        if (list.directoryLevel > 0)
            items.add(new ListItem(3));
        // The database is opened read-only. If that fails, code 2 is returned with the
        // opening-error text and no items.
        NavDatabase db = new NavDatabase();
        if (!db.openReadOnly())
            return new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), Integer.valueOf(2));

        Cursor cursor;
        boolean sortByDistance;
        // Nearest mode applies only at level 1, where rows come from airspaceIdsWhere instead of
        // the country and search query. In both branches, a type filter that hasNoFilters is
        // passed as null.
        if (list.isNearest && list.directoryLevel == 1)
        {
            cursor = db.queryAirspacesByIds(list.airspaceIdsWhere, list.typeFilter.hasNoFilters() ? null : list.typeFilter);
            sortByDistance = true;
        }
        else
        {
            cursor = db.queryAirspaces(list.filterCountryCode, list.searchString, list.aupUupOnly,
                    list.typeFilter.hasNoFilters() ? null : list.typeFilter);
            sortByDistance = false;
        }

        if (cursor != null)
        {
            cursor.moveToFirst();
            Log.d("AAA", "Num = " + cursor.getCount());
            // now and the display range are taken once, so every row of this load is checked for
            // AUP entries and activation against the same instant.
            long now = AppUtils.getCurrentTime();
            TimeRange timeRange = list.displayTime.getRange();
            while (!cursor.isAfterLast())
            {
                AirspaceItem airspace = new AirspaceItem();
                db.readAirspace(airspace, cursor, false, -1);
                // At level 0 each row becomes a country entry whose name is looked up from its
                // code.
                if (list.directoryLevel == 0)
                {
                    ListItem item = new ListItem(0);
                    NamedCode country = new NamedCode();
                    country.code = airspace.countryCode;
                    country.name = db.getCountryName(country.code);
                    item.data = country;
                    items.add(item);
                }
                else if (list.directoryLevel == 1)
                {
                    // Each airspace row fetches its AUP entries for now. With aupUupOnly set, rows
                    // without entries are dropped before the VHF lookup. The activation flag is
                    // computed only when entries exist, against displayTime's range.
                    ListItem item = new ListItem(2);
                    item.data = airspace;
                    item.aups = db.getAups(now, airspace.countryCode, airspace.code);
                    if (!list.aupUupOnly || item.aups != null)
                    {
                        airspace.vhf = db.findVhf(airspace.name, airspace.countryCode, airspace.code, airspace.vhfCode,
                                airspace.airspaceClass, airspace.type, true);
                        if (item.aups != null)
                            item.aupActivated = db.isAupActivated(airspace, timeRange, null);
                        items.add(item);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        // Nearest airspaces are sorted by distance from current position
        if (sortByDistance)
        {
            // Each airspace starts with distance 1e9, not inside, and altPosition 4. These values
            // stay when its coordinates cannot be loaded or have fewer than three points. The
            // points go into a separate shape item, so the row's own data stays as read.
            for (ListItem item : items)
            {
                if (item == null || item.data == null || !(item.data instanceof AirspaceItem)) continue;
                AirspaceItem airspace = (AirspaceItem) item.data;
                airspace.currPosDist = 1.0e9f;
                airspace.isInside = false;
                airspace.altPosition = 4;
                AirspaceItem shape = new AirspaceItem();
                shape.id = airspace.id;
                if (db.loadAirspaceCoords(shape) && shape.coordsList.size() >= 3)
                {
                    double latitude = list.nearestLatitude;
                    double longitude = list.nearestLongitude;
                    airspace.currPosDist = (float) shape.distanceToPolygon(latitude, longitude);
                    airspace.isInside = shape.isPointInside(latitude, longitude);
                    // altPosition is computed only for an airspace that contains the position,
                    // from the stored altitude, AGL and flight level.
                    if (airspace.isInside)
                        airspace.altPosition = airspace.computeAltPosition(list.currAltitude, list.currAgl, list.currFl);
                }
            }
            Log.i("AAA", "sortArray");
            // The order comes from AirspaceItemComparator. Rows that do not hold an AirspaceItem
            // are passed to it as they are.
            Collections.sort(items, new AirspaceItemComparator(list));
        }

        db.close();
        // scrollToPos is reset on every load and set only while firstPosItemId is pending. That id
        // is then cleared, so the jump to its row index happens once.
        list.scrollToPos = -1;
        if (list.firstPosItemId >= 0)
        {
            list.scrollToPos = AirspaceAdapter.indexOfId(items, list.firstPosItemId);
            list.firstPosItemId = -1;
        }
        // The database is closed before returning, and the payload is the new item list.
        return new OperationResult(Integer.valueOf(0), "", items);
    }

    /**
     * Starts a UTF-8 standalone document with indented output and opens kml and Document, which
     * stay open until finishKml. Three LineStyle entries of width 3 are defined, with ids
     * zonecont_style, zodan_style and pattern_style, which are the targets of writePlacemark's
     * styleUrl values.
     */
    public static OperationResult writeKmlHeader(AppCompatActivity activity, FileOutputStream stream, XmlSerializer serializer, String name)
    {
        try
        {
            serializer.setOutput(stream, "UTF-8");
            serializer.startDocument("UTF-8", Boolean.TRUE);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag("", "kml");
            serializer.startTag("", "Document");
            serializer.startTag("", "name");
            serializer.text(name);
            serializer.endTag("", "name");
            serializer.startTag("", "Style");
            serializer.attribute("", "id", "zonecont_style");
            serializer.startTag("", "LineStyle");
            serializer.startTag("", "color");
            serializer.text("ffff0000");
            serializer.endTag("", "color");
            serializer.startTag("", "width");
            serializer.text("3");
            serializer.endTag("", "width");
            serializer.endTag("", "LineStyle");
            serializer.endTag("", "Style");
            serializer.startTag("", "Style");
            serializer.attribute("", "id", "zodan_style");
            serializer.startTag("", "LineStyle");
            serializer.startTag("", "color");
            serializer.text("ff0000aa");
            serializer.endTag("", "color");
            serializer.startTag("", "width");
            serializer.text("3");
            serializer.endTag("", "width");
            serializer.endTag("", "LineStyle");
            serializer.endTag("", "Style");
            serializer.startTag("", "Style");
            serializer.attribute("", "id", "pattern_style");
            serializer.startTag("", "LineStyle");
            serializer.startTag("", "color");
            serializer.text("ff000000");
            serializer.endTag("", "color");
            serializer.startTag("", "width");
            serializer.text("3");
            serializer.endTag("", "width");
            serializer.endTag("", "LineStyle");
            serializer.endTag("", "Style");
            return new OperationResult("", Integer.valueOf(0));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new OperationResult(activity.getString(R.string.dialogs_FileWriteError), Integer.valueOf(2));
        }
    }

    /**
     * Reads OpenAir text line by line. An AC line closes the previous airspace, which is saved
     * only with error code 0 and more than three points, and starts a new one. AN, AH, AL, V, DP,
     * DA, DB and DC lines fill in the current airspace. Lines before the first AC are ignored,
     * since every other record needs a current airspace. Returns the number of airspaces written.
     */
    public static int importOpenAirFile(AirspaceList list, ProgressDlg progressDialog, NavDatabase db, String directory, String fileName, boolean checkDuplicates, String countryCode)
    {
        // Error codes
        // 0 - success
        // 2 - centre parsing error
        // 3..6 - coordinates adding error

        final int SUCCESS = 0;

        int savedNum = 0, errorCode = SUCCESS, total=0;
        File file = new File(directory + "/" + fileName);
        AirspaceItem airspace = null;
        boolean isClockwise = true;

        Coordinate center = new Coordinate(); center.invalidate();

        // The database passed in is closed and reopened with open(null, false) before reading.
        db.close();
        db.open(null, false);

        // A missing file shows a toast on the UI thread and imports nothing.
        if (!file.exists())
        {
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
            return 0;
        }

        // The file's modification time, counted in whole days since 1970, becomes the issueDate of
        // every airspace. For example, 172,800,000 ms gives day 2.
        int fileDay = (int) (file.lastModified()/1000/60/60/24);
        try
        {
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String nextString;
            while ((nextString = reader.readLine()) != null)
            {
                // Comments are stripped first. Lines of two characters or fewer, and lines without
                // a second word, are skipped.
                nextString = stripComment(nextString).trim();
                if (nextString.length()<=2) continue;
                if (nextString.charAt(0)=='*') continue;
                // The line is split on single spaces, so two spaces after the keyword make
                // parts[1] empty. For example, "AC  R" then maps to type 0.
                String[] parts = nextString.split("[ ]");
                if (parts.length<=1) continue;

                if (parts[0].equalsIgnoreCase("AC"))
                {
                    // The previous airspace is saved only here, when the next AC line arrives. The
                    // last airspace of the file is saved after the loop.
                    if (airspace!=null)
                        if ((errorCode==SUCCESS) && (airspace.coordsList.size()>3))
                        {
                            total += saveAirspace(db, airspace, checkDuplicates);
                            int SIZE = 1000;
                            // The database is closed and reopened whenever the running total is a
                            // multiple of 1000. A failed save leaves the total unchanged, so this
                            // also happens after each failed save while the total sits on such a
                            // multiple, including 0.
                            if (total%SIZE==0)
                            {
                                db.close();
                                db.open(null, false);
                            }
                        }

                    // A new airspace resets the center, the error code and the direction, so no V
                    // setting carries over from one airspace to the next. The country code comes
                    // from the caller and issueType is 4.
                    airspace = new AirspaceItem();
                    center.invalidate();
                    airspace.countryCode = countryCode;
                    airspace.issueType = 4;
                    airspace.issueDate = fileDay;
                    setTypeFromCode(airspace, parts[1]);
                    errorCode = SUCCESS;
                    isClockwise = true;
                }

                if (parts[0].equalsIgnoreCase("AN") && airspace!=null)
                {
                    // The name is everything after "AN ", inner spaces included. savedNum counts
                    // AN lines for the progress text, not saved airspaces.
                    airspace.name = nextString.substring(3);
                    savedNum++;
                }

                if (parts[0].equalsIgnoreCase("AH") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), true);

                if (parts[0].equalsIgnoreCase("AL") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), false);

                // V D=- and V D=+ set the arc direction for the DA and DB lines that follow, and V
                // X= sets the center. A center that fails to parse sets error 2.
                if (parts[0].equalsIgnoreCase("V") && airspace!=null)
                {
                    if (parts[1].toUpperCase().contains("D=-")) isClockwise = false;
                    if (parts[1].toUpperCase().contains("D=+")) isClockwise = true;
                    if (parts[1].toUpperCase().startsWith("X=") && !parseCenter(nextString, center)) errorCode=2;
                }

                // Each geometry line adds points. A failure sets its own code: 3 for DP, 4 for DA,
                // 5 for DB and 6 for DC. A later success never clears the code, so one bad line
                // keeps the whole airspace from being saved.
                if (parts[0].equalsIgnoreCase("DP") && airspace!=null)
                    if (!addCoordinateFromString(airspace, nextString.substring(3)))
                        errorCode = 3;

                if (parts[0].equalsIgnoreCase("DA") && airspace!=null)
                    if (!addCircle(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 4;

                if (parts[0].equalsIgnoreCase("DB") && airspace!=null)
                    if (!addArcBetween(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 5;

                if (parts[0].equalsIgnoreCase("DC") && airspace!=null)
                    if (!addRadiusCircle(airspace, nextString.substring(3), center))
                        errorCode = 6;

                // This check runs on every line, so the progress text is updated on each line
                // while savedNum is a multiple of 7, including 0 before the first AN.
                if (savedNum%7 == 0) progressDialog.notifyMessage(list, list.getString(R.string.dialogs_CheckedImported) + " " + savedNum + "/" + total + "\n" + list.getString(R.string.dialogs_PleaseWait));
            }
            is.close();
            // The last airspace of the file needs the same conditions as the saves at AC lines.
            if (airspace!=null && (errorCode==SUCCESS) && (airspace.coordsList.size()>3))
            {
                if (airspace.coordsList.size()>3)
                {
                    total += saveAirspace(db, airspace, checkDuplicates);
                    int SIZE = 1000;
                    if (total%SIZE==0)
                    {
                        db.close();
                        db.open(null, false);
                    }
                }
            }
            else
                Log.d("AAA", "Import error code = " + errorCode);
        }
        catch (FileNotFoundException e)
        {
            // Open and read errors show a toast. Airspaces saved before the error stay in the
            // database and are counted in the returned total.
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileReadError, 1);
        }
        return total;
    }

    // Imports traffic patterns; AN line contains "code;name"
    public static int importPatternsFile(AirspaceList list, ProgressDlg progressDialog, NavDatabase db, String directory, String fileName, boolean checkDuplicates, String countryCode)
    {
        // Traffic pattern variant of the OpenAir import. Every airspace is forced to type 3 and
        // class 1001 whatever its AC token, with issueType 1. isValid replaces the error code: it
        // is set to 1 at each AC line and to 0 by any failed V X=, DP, DA, DB or DC line.
        File file = new File(directory + "/" + fileName);
        AirspaceItem airspace = null;
        int recordNum = 0, total=0;
        boolean isClockwise = true;
        Coordinate center = new Coordinate(); center.invalidate();

        db.close();
        db.open(null, false);

        if (!file.exists())
        {
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
            return 0;
        }

        int fileDay = (int) (file.lastModified() / 1000 / 60 / 60 / 24);

        try
        {
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String nextString;
            // Non-zero while current airspace is valid
            int isValid = 0;
            while ((nextString = reader.readLine()) != null)
            {
                nextString = stripComment(nextString).trim();
                if (nextString.length()<=2) continue;
                if (nextString.charAt(0)=='*') continue;
                String[] parts = nextString.split("[ ]");
                if (parts.length<=1) continue;

                if (parts[0].equalsIgnoreCase("AC"))
                {
                    if (airspace!=null && isValid!=0 && airspace.coordsList.size()>3)
                    {
                        total += saveAirspace(db, airspace, checkDuplicates);
                        if (total%1000==0)
                        {
                            db.close();
                            db.open(null, false);
                        }
                    }

                    airspace = new AirspaceItem();
                    center.invalidate();
                    airspace.countryCode = countryCode;
                    airspace.issueType = 1;
                    airspace.issueDate = fileDay;
                    airspace.type = 3;
                    airspace.airspaceClass = 1001;
                    isValid = 1;
                    isClockwise = true;
                }

                if (parts[0].equalsIgnoreCase("AN") && airspace!=null)
                {
                    // The AN value is "code;name". Without a ';' the whole value is both code
                    // and name.
                    String[] codeAndName = nextString.substring(3).split("[;]");
                    // For example, "AN ABC1;Field Name" gives code ABC1 and name "Field Name". Any
                    // text after a second ';' is dropped.
                    airspace.code = codeAndName[0];
                    airspace.name = codeAndName[codeAndName.length > 1 ? 1 : 0];
                    recordNum++;
                }

                if (parts[0].equalsIgnoreCase("AH") && airspace!=null)
                {
                    // Only AH is read, and the bottom copies the top, so a pattern has a single
                    // altitude. AL lines have no effect here.
                    parseAltitude(airspace, nextString.substring(3), true);
                    airspace.bottom = airspace.top;
                    airspace.bottomType = airspace.topType;
                }

                if (parts[0].equalsIgnoreCase("V") && airspace!=null)
                {
                    if (parts[1].toUpperCase().contains("D=-")) isClockwise = false;
                    if (parts[1].toUpperCase().contains("D=+")) isClockwise = true;
                    if (parts[1].toUpperCase().startsWith("X=") && !parseCenter(nextString, center)) isValid = 0;
                }

                if (parts[0].equalsIgnoreCase("DP") && airspace!=null)
                    if (!addCoordinateFromString(airspace, nextString.substring(3)))
                        isValid = 0;

                if (parts[0].equalsIgnoreCase("DA") && airspace!=null)
                    if (!addCircle(airspace, nextString.substring(3), center, isClockwise))
                        isValid = 0;

                if (parts[0].equalsIgnoreCase("DB") && airspace!=null)
                    if (!addArcBetween(airspace, nextString.substring(3), center, isClockwise))
                        isValid = 0;

                if (parts[0].equalsIgnoreCase("DC") && airspace!=null)
                    if (!addRadiusCircle(airspace, nextString.substring(3), center))
                        isValid = 0;

                if (recordNum % 7 == 0) progressDialog.notifyMessage(list, list.getString(R.string.dialogs_CheckedImported) + " " + recordNum + "/" + total + "\n" + list.getString(R.string.dialogs_PleaseWait));
            }
            is.close();
            if (airspace != null && isValid != 0 && airspace.coordsList.size() > 3)
            {
                total += saveAirspace(db, airspace, checkDuplicates);
                if (total%1000==0)
                {
                    db.close();
                    db.open(null, false);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileReadError, 1);
        }
        return total;
    }

    // Imports parachute jumping areas
    public static int importParachuteFile(AirspaceList list, ProgressDlg progressDialog, NavDatabase db, String directory, String fileName, boolean checkDuplicates, String countryCode)
    {
        // Same flow as importOpenAirFile, except that every airspace is forced to type 8 and class
        // 1500 whatever its AC token, and the AN name is trimmed.
        final int SUCCESS = 0;

        int savedNum = 0, errorCode = SUCCESS, total=0;
        File file = new File(directory + "/" + fileName);
        AirspaceItem airspace = null;
        boolean isClockwise = true;

        Coordinate center = new Coordinate(); center.invalidate();

        db.close();
        db.open(null, false);

        if (!file.exists())
        {
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
            return 0;
        }

        int fileDay = (int) (file.lastModified()/1000/60/60/24);
        try
        {
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String nextString;
            while ((nextString = reader.readLine()) != null)
            {
                nextString = stripComment(nextString).trim();
                if (nextString.length()<=2) continue;
                if (nextString.charAt(0)=='*') continue;
                String[] parts = nextString.split("[ ]");
                if (parts.length<=1) continue;

                if (parts[0].equalsIgnoreCase("AC"))
                {
                    if (airspace!=null && errorCode==SUCCESS && airspace.coordsList.size()>3)
                    {
                        total += saveAirspace(db, airspace, checkDuplicates);
                        if (total%1000==0)
                        {
                            db.close();
                            db.open(null, false);
                        }
                    }

                    airspace = new AirspaceItem();
                    center.invalidate();
                    airspace.countryCode = countryCode;
                    airspace.issueType = 4;
                    airspace.issueDate = fileDay;
                    airspace.type = 8;
                    airspace.airspaceClass = 1500;
                    errorCode = SUCCESS;
                    isClockwise = true;
                }

                if (parts[0].equalsIgnoreCase("AN") && airspace!=null)
                {
                    airspace.name = nextString.substring(3).trim();
                    savedNum++;
                }

                if (parts[0].equalsIgnoreCase("AH") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), true);

                if (parts[0].equalsIgnoreCase("AL") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), false);

                if (parts[0].equalsIgnoreCase("V") && airspace!=null)
                {
                    if (parts[1].toUpperCase().contains("D=-")) isClockwise = false;
                    if (parts[1].toUpperCase().contains("D=+")) isClockwise = true;
                    if (parts[1].toUpperCase().startsWith("X=") && !parseCenter(nextString, center)) errorCode=2;
                }

                if (parts[0].equalsIgnoreCase("DP") && airspace!=null)
                    if (!addCoordinateFromString(airspace, nextString.substring(3)))
                        errorCode = 3;

                if (parts[0].equalsIgnoreCase("DA") && airspace!=null)
                    if (!addCircle(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 4;

                if (parts[0].equalsIgnoreCase("DB") && airspace!=null)
                    if (!addArcBetween(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 5;

                if (parts[0].equalsIgnoreCase("DC") && airspace!=null)
                    if (!addRadiusCircle(airspace, nextString.substring(3), center))
                        errorCode = 6;

                if (savedNum%7 == 0) progressDialog.notifyMessage(list, list.getString(R.string.dialogs_CheckedImported) + " " + savedNum + "/" + total + "\n" + list.getString(R.string.dialogs_PleaseWait));
            }
            is.close();
            if (airspace!=null && (errorCode==SUCCESS) && (airspace.coordsList.size()>3))
            {
                if (airspace.coordsList.size()>3)
                {
                    total += saveAirspace(db, airspace, checkDuplicates);
                    if (total%1000==0)
                    {
                        db.close();
                        db.open(null, false);
                    }
                }
            }
            else
                Log.d("AAA", "Import error code = " + errorCode);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileReadError, 1);
        }
        return total;
    }

    // Imports only airspaces whose name contains "(Park)"
    public static int importParkFile(AirspaceList list, ProgressDlg progressDialog, NavDatabase db, String directory, String fileName, boolean checkDuplicates, String countryCode)
    {
        // Keeps only airspaces whose AN name contains "(Park)". Those get type 6 and class 1200,
        // and the marker is removed from the name, so "Lake (Park)" is saved as "Lake " with its
        // trailing space.
        File file = new File(directory + "/" + fileName);
        Coordinate center = new Coordinate(); center.invalidate();

        if (!file.exists())
        {
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
            return 0;
        }

        // errorCode starts at -1, so nothing can be saved before the first AC line sets it to 0.
        // Here the database is reopened only after the file was found to exist.
        int savedNum = 0, total = 0, errorCode = -1;
        AirspaceItem airspace = null;
        boolean isClockwise = true;
        try
        {
            db.close();
            db.open(null, false);
            int fileDay = (int) (file.lastModified()/1000/60/60/24);
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String nextString;
            while ((nextString = reader.readLine()) != null)
            {
                nextString = stripComment(nextString).trim();
                if (nextString.length()<=2) continue;
                if (nextString.charAt(0)=='*') continue;
                String[] parts = nextString.split("[ ]");
                if (parts.length<=1) continue;

                if (parts[0].equalsIgnoreCase("AC"))
                {
                    // The "(Park)" check runs on the name just before saving, so the AC token only
                    // affects the type until it is overwritten here.
                    if (airspace!=null && errorCode==0 && airspace.coordsList.size()>3 && airspace.name.contains("(Park)"))
                    {
                        airspace.type = 6;
                        airspace.airspaceClass = 1200;
                        airspace.name = airspace.name.replace("(Park)", "");
                        total += saveAirspace(db, airspace, checkDuplicates);
                        if (total%1000==0)
                        {
                            db.close();
                            db.open(null, false);
                        }
                    }

                    airspace = new AirspaceItem();
                    center.invalidate();
                    airspace.countryCode = countryCode;
                    airspace.issueType = 4;
                    airspace.issueDate = fileDay;
                    setTypeFromCode(airspace, parts[1]);
                    isClockwise = true;
                    errorCode = 0;
                }

                if (parts[0].equalsIgnoreCase("AN") && airspace!=null)
                {
                    airspace.name = nextString.substring(3);
                    savedNum++;
                }

                if (parts[0].equalsIgnoreCase("AH") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), true);

                if (parts[0].equalsIgnoreCase("AL") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), false);

                if (parts[0].equalsIgnoreCase("V") && airspace!=null)
                {
                    if (parts[1].toUpperCase().contains("D=-")) isClockwise = false;
                    if (parts[1].toUpperCase().contains("D=+")) isClockwise = true;
                    if (parts[1].toUpperCase().startsWith("X=") && !parseCenter(nextString, center)) errorCode = 2;
                }

                if (parts[0].equalsIgnoreCase("DP") && airspace!=null)
                    if (!addCoordinateFromString(airspace, nextString.substring(3)))
                        errorCode = 3;

                if (parts[0].equalsIgnoreCase("DA") && airspace!=null)
                    if (!addCircle(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 4;

                if (parts[0].equalsIgnoreCase("DB") && airspace!=null)
                    if (!addArcBetween(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 5;

                if (parts[0].equalsIgnoreCase("DC") && airspace!=null)
                    if (!addRadiusCircle(airspace, nextString.substring(3), center))
                        errorCode = 6;

                if (savedNum%7 == 0) progressDialog.notifyMessage(list, list.getString(R.string.dialogs_CheckedImported) + " " + savedNum + "/" + total + "\n" + list.getString(R.string.dialogs_PleaseWait));
            }
            is.close();
            if (airspace!=null && errorCode==0 && airspace.coordsList.size()>3 && airspace.name.contains("(Park)"))
            {
                airspace.type = 6;
                airspace.airspaceClass = 1200;
                airspace.name = airspace.name.replace("(Park)", "");
                total += saveAirspace(db, airspace, checkDuplicates);
                if (total%1000==0)
                {
                    db.close();
                    db.open(null, false);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileReadError, 1);
        }
        return total;
    }

    /**
     * Keeps only airspaces whose AC token maps to type 5, that is RMZ. The flag works the other
     * way from importOpenAirFile: errorCode 1, set at AC, means valid, and any failure sets it to
     * 0.
     */
    public static int importRmzFile(AirspaceList list, ProgressDlg progressDialog, NavDatabase db, String directory, String fileName, boolean checkDuplicates, String countryCode)
    {
        File file = new File(directory + "/" + fileName);
        AirspaceItem airspace = null;
        int recordNum = 0, total=0;
        boolean isClockwise = true;
        Coordinate center = new Coordinate(); center.invalidate();

        db.close();
        db.open(null, false);

        if (!file.exists())
        {
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
            return 0;
        }

        int fileDay = (int) (file.lastModified() / 1000 / 60 / 60 / 24);

        try
        {
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String nextString;
            // Non-zero while current airspace is valid
            int errorCode = 0;
            while ((nextString = reader.readLine()) != null)
            {
                nextString = stripComment(nextString).trim();
                if (nextString.length()<=2) continue;
                if (nextString.charAt(0)=='*') continue;
                String[] parts = nextString.split("[ ]");
                if (parts.length<=1) continue;

                if (parts[0].equalsIgnoreCase("AC"))
                {
                    // An airspace is saved only if it is still valid, has more than three points
                    // and is of type 5. All other airspaces of the file are discarded.
                    if (airspace!=null)
                        if ((errorCode!=0) && (airspace.coordsList.size()>3))
                            if (airspace.type==5)
                            {
                                total += saveAirspace(db, airspace, checkDuplicates);
                                if (total%1000==0)
                                {
                                    db.close();
                                    db.open(null, false);
                                }
                            }

                    airspace = new AirspaceItem();
                    center.invalidate();
                    airspace.countryCode = countryCode;
                    airspace.issueType = 4;
                    airspace.issueDate = fileDay;
                    setTypeFromCode(airspace, parts[1]);
                    errorCode = 1;
                    isClockwise = true;
                }

                if (parts[0].equalsIgnoreCase("AN") && airspace!=null)
                {
                    // The code is the first word and the name is made of at most the next three
                    // words. An AN line with only the code takes the code as name.
                    airspace.code = parts[1];
                    // For example, "AN ABCD RMZ Some Town" gives code ABCD and name "RMZ Some
                    // Town". A sixth word and any after it are dropped.
                    airspace.name = parts[parts.length > 2 ? 2 : 1];
                    if (parts.length>3) airspace.name += " " + parts[3];
                    if (parts.length>4) airspace.name += " " + parts[4];
                    recordNum++;
                }

                if (parts[0].equalsIgnoreCase("AH") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), true);

                if (parts[0].equalsIgnoreCase("AL") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), false);

                if (parts[0].equalsIgnoreCase("V") && airspace!=null)
                {
                    if (parts[1].toUpperCase().contains("D=-")) isClockwise = false;
                    if (parts[1].toUpperCase().contains("D=+")) isClockwise = true;
                    if (parts[1].toUpperCase().startsWith("X=") && !parseCenter(nextString, center)) errorCode = 0;
                }

                if (parts[0].equalsIgnoreCase("DP") && airspace!=null)
                    if (!addCoordinateFromString(airspace, nextString.substring(3)))
                        errorCode = 0;

                if (parts[0].equalsIgnoreCase("DA") && airspace!=null)
                    if (!addCircle(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 0;

                if (parts[0].equalsIgnoreCase("DB") && airspace!=null)
                    if (!addArcBetween(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 0;

                if (parts[0].equalsIgnoreCase("DC") && airspace!=null)
                    if (!addRadiusCircle(airspace, nextString.substring(3), center))
                        errorCode = 0;

                if (recordNum % 7 == 0) progressDialog.notifyMessage(list, list.getString(R.string.dialogs_CheckedImported) + " " + recordNum + "/" + total + "\n" + list.getString(R.string.dialogs_PleaseWait));
            }
            is.close();
            if (airspace != null)
                if ((errorCode!=0) && (airspace.coordsList.size() > 3) && (airspace.type==5))
                    if (airspace.coordsList.size()>3)
                    {
                        total += saveAirspace(db, airspace, checkDuplicates);
                        if (total%1000==0)
                        {
                            db.close();
                            db.open(null, false);
                        }
                    }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileReadError, 1);
        }

        return total;
    }

    /**
     * Keeps only airspaces whose AC token maps to type 4, that is TMZ. Their code is overwritten
     * with "TMZ" just before saving. As in importRmzFile, errorCode 1 means valid.
     */
    public static int importTmzFile(AirspaceList list, ProgressDlg progressDialog, NavDatabase db, String directory, String fileName, boolean checkDuplicates, String countryCode)
    {
        File file = new File(directory + "/" + fileName);
        AirspaceItem airspace = null;
        int recordNum = 0, total=0;
        boolean isClockwise = true;
        Coordinate center = new Coordinate(); center.invalidate();

        db.close();
        db.open(null, false);

        if (!file.exists())
        {
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
            return 0;
        }

        int fileDay = (int) (file.lastModified() / 1000 / 60 / 60 / 24);

        try
        {
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String nextString;
            // Non-zero while current airspace is valid
            int errorCode = 0;
            while ((nextString = reader.readLine()) != null)
            {
                nextString = stripComment(nextString).trim();
                if (nextString.length()<=2) continue;
                if (nextString.charAt(0)=='*') continue;
                String[] parts = nextString.split("[ ]");
                if (parts.length<=1) continue;

                if (parts[0].equalsIgnoreCase("AC"))
                {
                    if (airspace!=null)
                        if ((errorCode!=0) && (airspace.coordsList.size()>3))
                            if (airspace.type==4)
                            {
                                // The code is set just before the duplicate lookup in
                                // saveAirspace, which does not use the code.
                                airspace.code = "TMZ";
                                total += saveAirspace(db, airspace, checkDuplicates);
                                if (total%1000==0)
                                {
                                    db.close();
                                    db.open(null, false);
                                }
                            }

                    airspace = new AirspaceItem();
                    center.invalidate();
                    airspace.countryCode = countryCode;
                    airspace.issueType = 4;
                    airspace.issueDate = fileDay;
                    setTypeFromCode(airspace, parts[1]);
                    errorCode = 1;
                    isClockwise = true;
                }

                if (parts[0].equalsIgnoreCase("AN") && airspace!=null)
                {
                    airspace.name = nextString.substring(3);
                    recordNum++;
                }

                if (parts[0].equalsIgnoreCase("AH") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), true);

                if (parts[0].equalsIgnoreCase("AL") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), false);

                if (parts[0].equalsIgnoreCase("V") && airspace!=null)
                {
                    if (parts[1].toUpperCase().contains("D=-")) isClockwise = false;
                    if (parts[1].toUpperCase().contains("D=+")) isClockwise = true;
                    if (parts[1].toUpperCase().startsWith("X=") && !parseCenter(nextString, center)) errorCode = 0;
                }

                if (parts[0].equalsIgnoreCase("DP") && airspace!=null)
                    if (!addCoordinateFromString(airspace, nextString.substring(3)))
                        errorCode = 0;

                if (parts[0].equalsIgnoreCase("DA") && airspace!=null)
                    if (!addCircle(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 0;

                if (parts[0].equalsIgnoreCase("DB") && airspace!=null)
                    if (!addArcBetween(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 0;

                if (parts[0].equalsIgnoreCase("DC") && airspace!=null)
                    if (!addRadiusCircle(airspace, nextString.substring(3), center))
                        errorCode = 0;

                if (recordNum % 7 == 0) progressDialog.notifyMessage(list, list.getString(R.string.dialogs_CheckedImported) + " " + recordNum + "/" + total + "\n" + list.getString(R.string.dialogs_PleaseWait));
            }
            is.close();
            if (airspace != null)
                if ((errorCode!=0) && (airspace.coordsList.size() > 3) && (airspace.type==4))
                    if (airspace.coordsList.size() > 3)
                    {
                        airspace.code = "TMZ";
                        total += saveAirspace(db, airspace, checkDuplicates);
                        if (total%1000==0)
                        {
                            db.close();
                            db.open(null, false);
                        }
                    }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileReadError, 1);
        }
        return total;
    }

    // Imports TMZ airspaces with VHF code and squawk in AN line; returns number of imported polygons
    public static int importCodedFile(AirspaceList list, ProgressDlg progressDialog, NavDatabase db, String directory, String fileName, boolean checkDuplicates, String countryCode)
    {
        // Like importTmzFile, but the AN line holds a VHF code and a squawk instead of a name.
        // AirspaceCounter builds the name from the country and the VHF code. sortCoords is also
        // called before saveAirspace, which sorts again.
        File file = new File(directory + "/" + fileName);
        int savedNum = 0, total = 0;
        AirspaceItem airspace = null;
        boolean isClockwise = true;

        Coordinate center = new Coordinate(); center.invalidate();

        AirspaceCounter counter = new AirspaceCounter(db);

        db.close();
        db.open(null, false);

        if (!file.exists())
        {
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
            return 0;
        }

        int fileDay = (int) (file.lastModified()/1000/60/60/24);
        try
        {
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            // Non-zero while current airspace is valid
            int errorCode=0;

            String nextString;
            while ((nextString = reader.readLine()) != null)
            {
                nextString = stripComment(nextString).trim();
                if (nextString.length()<=2) continue;
                if (nextString.charAt(0)=='*') continue;
                String[] parts = nextString.split("[ ]");
                if (parts.length<=1) continue;

                if (parts[0].equalsIgnoreCase("AC"))
                {
                    if (airspace!=null)
                        if ((errorCode!=0) && (airspace.coordsList.size()>3))
                            if (airspace.type==4)
                            {
                                airspace.code = "TMZ";
                                airspace.sortCoords();
                                total+=saveAirspace(db, airspace, checkDuplicates);
                                if (total%1000==0)
                                {
                                    db.close();
                                    db.open(null, false);
                                }
                            }

                    airspace = new AirspaceItem();
                    center.invalidate();
                    airspace.countryCode = countryCode;
                    airspace.issueType = 1;
                    airspace.issueDate = fileDay;
                    setTypeFromCode(airspace, parts[1]);
                    errorCode = 1;
                    isClockwise = true;
                }

                if (parts[0].equalsIgnoreCase("AN") && airspace!=null)
                {
                    // The VHF code is the part after the first '-' in the first word (the whole
                    // word when it has no '-'), and the name comes from the counter for that code.
                    String[] vhfParts = parts[1].split("[-]");
                    // For example, "AN ABC-DEF A1234" gives VHF code DEF and squawk 1234. Only the
                    // part after the first '-' is kept, and every A or a is removed from the
                    // squawk.
                    airspace.vhfCode = vhfParts[vhfParts.length > 1 ? 1 : 0];
                    // The counter is created from the same database object that is closed and
                    // reopened during the import.
                    airspace.name = counter.nameWithCount(countryCode, airspace.vhfCode);
                    airspace.squawk = parts[2].replaceAll("A","").replaceAll("a","");
                    savedNum++;
                }

                if (parts[0].equalsIgnoreCase("AH") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), true);

                if (parts[0].equalsIgnoreCase("AL") && airspace!=null)
                    parseAltitude(airspace, nextString.substring(3), false);

                if (parts[0].equalsIgnoreCase("V") && airspace!=null)
                {
                    if (parts[1].toUpperCase().contains("D=-")) isClockwise = false;
                    if (parts[1].toUpperCase().contains("D=+")) isClockwise = true;
                    if (parts[1].toUpperCase().startsWith("X=") && !parseCenter(nextString, center))
                        errorCode = 0;
                }

                if (parts[0].equalsIgnoreCase("DP") && airspace!=null)
                    if (!addCoordinateFromString(airspace, nextString.substring(3)))
                        errorCode = 0;

                if (parts[0].equalsIgnoreCase("DA") && airspace!=null)
                    if (!addCircle(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 0;

                if (parts[0].equalsIgnoreCase("DB") && airspace!=null)
                    if (!addArcBetween(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 0;

                if (parts[0].equalsIgnoreCase("DC") && airspace!=null)
                    if (!addRadiusCircle(airspace, nextString.substring(3), center))
                        errorCode = 0;

                if (savedNum%7 == 0) progressDialog.notifyMessage(list, list.getString(R.string.dialogs_CheckedImported) + " " + savedNum + "/" + total + "\n" + list.getString(R.string.dialogs_PleaseWait));
            }
            is.close();
            if (airspace!=null)
                if ((errorCode!=0) && (airspace.coordsList.size()>3))
                    if (airspace.type==4 && airspace.coordsList.size()>3)
                    {
                        airspace.code = "TMZ";
                        airspace.sortCoords();
                        total+=saveAirspace(db, airspace, checkDuplicates);
                        if (total%1000==0)
                        {
                            db.close();
                            db.open(null, false);
                        }
                    }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileOpenError, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_FileReadError, 1);
        }
        return total;
    }

    /**
     * Pull-parses a KML file and keeps a stack of open tag names, so that each TEXT event knows
     * its enclosing tag. Each Placemark starts a new airspace with issueType 4, the file day and
     * the given country code when that code is not empty. Its child values are copied by tag name,
     * case-insensitively, and the airspace is saved when the Placemark closes. Parser, I/O and
     * number errors propagate to the caller.
     */
    public static int importKml(AirspaceList list, ProgressDlg progressDialog, NavDatabase db, String directory, String fileName, boolean checkDuplicates, String countryCode)
        throws IOException, XmlPullParserException
    {
        AirspaceItem airspace = null;
        int recordNum = 0, total=0;
        File file = new File(directory + "/" + fileName);
        int fileDay = (int) (file.lastModified()/1000/60/60/24);

        // Stack of currently open tags
        ArrayList<String> tagStack = new ArrayList<>();

        InputStream is = new FileInputStream(file);

        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setInput(is, null);
        int eventType = parser.getEventType();

        db.close();
        db.open(null, false);

        // Text is read only between a Placemark start and its end, so document-level name elements
        // do not reach any airspace.
        boolean inPlacemark = false;
        while (eventType!=XmlPullParser.END_DOCUMENT)
        {
            String eltName = null;
            String eltValue = null;
            switch (eventType)
            {
                case XmlPullParser.START_TAG:

                    eltName = parser.getName();
                    tagStack.add(eltName);

                    if (eltName.compareToIgnoreCase("Placemark")==0)
                    {
                        airspace = new AirspaceItem();
                        airspace.issueType = 4;
                        airspace.issueDate = fileDay;
                        if (countryCode.length()!=0)
                            airspace.countryCode = countryCode;
                        recordNum++;
                        inPlacemark = true;
                    }
                    break;

                case XmlPullParser.TEXT:

                    eltValue = parser.getText();
                    String tagName = tagStack.get(tagStack.size() - 1);
                    String parentTagName = "";
                    // The parent tag is looked up only when at least three tags are open.
                    // Otherwise it stays empty and coordinates are not read.
                    if (tagStack.size()>2) parentTagName = tagStack.get(tagStack.size() - 2);

                    if (inPlacemark)
                    {
                        if (tagName.compareToIgnoreCase("name") == 0) airspace.name = eltValue;
                        if (tagName.compareToIgnoreCase("code") == 0) airspace.code = eltValue;
                        if (tagName.compareToIgnoreCase("countryCode") == 0) airspace.countryCode = eltValue;
                        if (tagName.compareToIgnoreCase("color") == 0) airspace.color = eltValue;
                        if (tagName.compareToIgnoreCase("vhfCode") == 0) airspace.vhfCode = eltValue;
                        if (tagName.compareToIgnoreCase("squawk") == 0) airspace.squawk = eltValue;

                        // Numeric tags are parsed without a guard, so text that is not a number
                        // throws NumberFormatException out of the method.
                        if (tagName.compareToIgnoreCase("display") == 0) airspace.display = Integer.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("class") == 0) airspace.airspaceClass = Integer.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("type") == 0) airspace.type = Integer.valueOf(eltValue);

                        if (tagName.compareToIgnoreCase("minLat") == 0) airspace.minLat = Float.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("maxLat") == 0) airspace.maxLat = Float.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("minLon") == 0) airspace.minLon = Float.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("maxLon") == 0) airspace.maxLon = Float.valueOf(eltValue);

                        if (tagName.compareToIgnoreCase("bottom") == 0) airspace.bottom = Float.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("bottomType") == 0) airspace.bottomType = Integer.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("top") == 0) airspace.top = Float.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("topType") == 0) airspace.topType = Integer.valueOf(eltValue);

                        if (tagName.compareToIgnoreCase("issueDate") == 0) airspace.issueDate = Integer.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("issueType") == 0) airspace.issueType = Integer.valueOf(eltValue);

                        if (tagName.compareToIgnoreCase("operTimeType") == 0) airspace.operTimeType = Integer.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("operTimeFrom") == 0) airspace.operTimeFrom = Long.valueOf(eltValue);
                        if (tagName.compareToIgnoreCase("operTimeTo") == 0) airspace.operTimeTo = Long.valueOf(eltValue);

                        if (parentTagName.compareToIgnoreCase("LineString")==0)
                            if (tagName.compareToIgnoreCase("coordinates")==0)
                                if (eltValue!=null)
                                {
                                    // The list is cleared first, so a Placemark with several
                                    // coordinate blocks keeps only the last one. Fewer than three
                                    // pairs leave the list empty, because the break leaves the
                                    // switch, and a pair outside ±180 longitude or ±90 latitude
                                    // empties the whole list. Pairs with fewer than two comma
                                    // parts are skipped, and a third value, the altitude, is
                                    // ignored.
                                    airspace.coordsList.clear();
                                    String[] coordValuePairs = eltValue.split("[ \n\r]+");
                                    if (coordValuePairs.length<3) break;
                                    for (int n=0; n<coordValuePairs.length; n++)
                                    {
                                        String[] parts = coordValuePairs[n].split("[,]");
                                        if (parts.length<2) continue;
                                        Coordinate coord = new Coordinate();
                                        coord.longitude = Float.valueOf(parts[0]);
                                        coord.latitude = Float.valueOf(parts[1]);
                                        if (coord.longitude>180.0f || coord.longitude<-180.0f) { airspace.coordsList.clear(); break; }
                                        if (coord.latitude>90.0f || coord.latitude<-90.0f) { airspace.coordsList.clear(); break; }
                                        airspace.coordsList.add(coord);
                                        updateBounds(airspace, coord);
                                    }
                                }
                    }
                    break;

                case XmlPullParser.END_TAG:

                    eltName = parser.getName();

                    if (eltName.compareToIgnoreCase("Placemark")==0)
                    {
                        // A Placemark without coordinates is dropped without saving.
                        if (airspace.coordsList.size()!=0)
                        {
                            // A file with exactly this name carries pattern data as five
                            // ';'-separated parts in the name field. For example,
                            // "AB_CD1;Field_Name;1500;x;T" gives code ABCD1, VHF code ABCD, name
                            // "Field Name 1", top and bottom 1500 of type 1, and a class chosen
                            // from the fifth part. The digits 1 to 4 are removed anywhere in the
                            // code to form the VHF code.
                            if (fileName.equalsIgnoreCase("_patterns_for_import.kml"))
                            {
                                String[] parts1 = airspace.name.split(";");
                                // A name without exactly five parts skips the Placemark. The tag
                                // is popped and inPlacemark cleared here, because this break
                                // bypasses the common pop below.
                                if (parts1.length!=5) { tagStack.remove(tagStack.size()-1); inPlacemark = false; break; }
                                airspace.code = parts1[0].replaceAll("_","").trim();
                                airspace.vhfCode = airspace.code.replaceAll("1","").replaceAll("2","").replaceAll("3","").replaceAll("4","").trim();
                                airspace.name = parts1[1].replaceAll("_"," ").trim();
                                if (airspace.code.endsWith("1")) airspace.name = airspace.name + " 1";
                                if (airspace.code.endsWith("2")) airspace.name = airspace.name + " 2";
                                if (airspace.code.endsWith("3")) airspace.name = airspace.name + " 3";
                                if (airspace.code.endsWith("4")) airspace.name = airspace.name + " 4";
                                airspace.issueType = 1;
                                airspace.issueDate = fileDay;
                                airspace.type = 3;
                                String airspaceType = parts1[4];

                                if (airspaceType.equalsIgnoreCase(AirspaceItem.PATTERN_AIRPORT_XML_STR))
                                    airspace.airspaceClass = 1001;
                                else
                                if (airspaceType.equalsIgnoreCase(AirspaceItem.PATTERN_AIRPORT_UL_XML_STR))
                                    airspace.airspaceClass = 1002;
                                else
                                if (airspaceType.equalsIgnoreCase(AirspaceItem.PATTERN_AIRPORT_GLD_XML_STR))
                                    airspace.airspaceClass = 1003;
                                else
                                    airspace.airspaceClass = 1000;

                                airspace.top = Float.valueOf(parts1[2]);
                                airspace.topType = 1;
                                airspace.bottom = airspace.top;
                                airspace.bottomType = 1;

                                // checkDuplicates is a parameter, so once it is set false here it
                                // stays false for every later Placemark of the same file.
                                checkDuplicates = false;
                            }

                            int added = saveAirspace(db, airspace, checkDuplicates);
                            if (added>0)
                                Log.d("AAA", "Added = " + airspace.code + ", " + airspace.name);
                            total+=added;
                            if (total%1000==0)
                            {
                                db.close();
                                db.open(null, false);
                            }
                            if (recordNum%7 == 0) progressDialog.notifyMessage(list, list.getString(R.string.dialogs_CheckedImported) + " " + recordNum + "/" + total + "\n" + list.getString(R.string.dialogs_PleaseWait));
                        }
                        inPlacemark = false;
                    }

                    // Every end tag pops the stack, which keeps it matched with the pushes made at
                    // START_TAG.
                    tagStack.remove(tagStack.size()-1);
                    break;
            }

            eventType = parser.next();
        }

        is.close();
        return total;
    }

    /**
     * Carries out the row context-menu action for the row at indexFromInfo in the adapter's list.
     * Delete only asks for confirmation, and the confirmed action goes to
     * PositionedConfirmListener with the row index. Show in map ends the activity with a result.
     */
    public static void onContextItemClicked(AirspaceList list, int menuItemId, int indexFromInfo)
    {
        Intent intent;
        long airspaceId;
        NavDatabase navDatabase;

        ArrayList<ListItem> airspacesList;
        ListItem item;
        AirspaceItem airspace;
        switch (menuItemId)
        {
            case MENUITEM_DELETE:
                airspacesList = list.adapter.getItemList();
                if (airspacesList == null) break;
                item = airspacesList.get(indexFromInfo);
                if (item == null || item.data == null) break;
                String name;
                if (item.data instanceof NamedCode)
                {
                    NamedCode namedCode = (NamedCode) item.data;
                    name = namedCode.code + " " + namedCode.name;
                }
                else
                {
                    if (!(item.data instanceof AirspaceItem)) break;
                    airspace = (AirspaceItem) item.data;
                    name = airspace.code + " " + airspace.name;
                }
                // The message names the row as code plus name, for a country or an airspace alike.
                ConfirmDialog confirm = new ConfirmDialog(list, new ConfirmDismissListener(list), new PositionedConfirmListener(list, indexFromInfo), list.hideUi);
                confirm.setTitle(R.string.dialogs_Delete);
                confirm.setMessage(list.getString(R.string.dialogs_Delete) + " " + name + "?");
                confirm.setIconResource(R.drawable.icon_stop_red);
                if (!list.isFinishing())
                    confirm.show();
                break;

            case MENUITEM_VHF:
                airspace = list.adapter.getAirspaceAt(indexFromInfo);
                if (airspace==null) break;
                // The VHF code, as the row's frequencies are found; the code when it has none.
                String vhfCode = airspace.vhfCode != null && !airspace.vhfCode.isEmpty() ? airspace.vhfCode : airspace.code;
                intent = new Intent(list, VhfList.class);
                intent.putExtra("FilterICAO", vhfCode);
                list.startActivity(intent);
                break;

            case MENUITEM_EXPORT:
                // At level 0 the whole country is exported with id -1. At level 1 only the chosen
                // airspace is exported, under its own country code.
                if (list.directoryLevel == 0)
                {
                    NamedCode namedCode = list.adapter.getCountryAt(indexFromInfo);
                    if (namedCode == null) break;
                    list.launchExport(-1L, namedCode.code);
                }
                else
                {
                    airspace = list.adapter.getAirspaceAt(indexFromInfo);
                    if (airspace==null) break;
                    list.launchExport(airspace.id, airspace.countryCode);
                }
                break;

            case MENUITEM_EDIT:
                // Editing is offered only for airspace rows at level 1. The row position is kept
                // by openEditor so the result can refresh that row.
                if (list.directoryLevel != 1) break;
                airspacesList = list.adapter.getItemList();
                if (airspacesList == null) break;
                ListItem listItem = airspacesList.get(indexFromInfo);
                if (listItem == null) break;
                if (listItem.data == null || !(listItem.data instanceof AirspaceItem)) break;
                airspaceId = ((AirspaceItem) listItem.data).id;
                list.openEditor(indexFromInfo, airspaceId);
                break;

            case MENUITEM_SHOW_IN_MAP:

                // The airspace is reloaded from the database with its coordinates, because list
                // rows are read without them. Its first point is returned with ShowInMap in a
                // RESULT_OK intent, and the activity finishes.
                AirspaceItem selAirspaceItem = list.adapter.getAirspaceAt(indexFromInfo);
                if (selAirspaceItem == null) break;
                intent = new Intent();

                navDatabase = new NavDatabase();
                if (!navDatabase.openReadOnly())
                {
                    InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_DatabaseOpeningError, 1);
                    return;
                }

                // Find airspace with given ID including its coordinates
                AirspaceItem airspaceItem = navDatabase.getAirspace(selAirspaceItem.id, true);
                navDatabase.close();
                // A missing airspace, or one without points, shows a read-error toast and leaves
                // the list open.
                if (airspaceItem==null || (airspaceItem.coordsList.size()==0))
                {
                    InfoDialogManager.showToastResourceOnUi(list, R.string.dialogs_DatabaseReadError, 1);
                    return;
                }
                Coordinate firstCoord = airspaceItem.coordsList.get(0);

                intent.putExtra("ShowInMap", true);
                intent.putExtra("latitude", firstCoord.latitude);
                intent.putExtra("longitude", firstCoord.longitude);
                list.setResult(RESULT_OK, intent);
                list.finish();
                break;

            case MENUITEM_TAG:
                boolean retval = false;
                item = list.adapter.getItemList().get(indexFromInfo);
                if (item == null) break;
                if (item.data == null || !(item.data instanceof AirspaceItem)) break;
                // Any non-zero tag becomes 0 and 0 becomes 1. The row changes only if the database
                // update succeeds, but the adapter is refreshed either way.
                int newTag = ((AirspaceItem)item.data).tag!=0 ? 0 : 1;
                airspaceId = ((AirspaceItem)item.data).id;
                navDatabase = new NavDatabase();
                if (navDatabase.open(null, true))
                {
                    retval = navDatabase.setAirspaceTag(newTag, airspaceId);
                    navDatabase.close();
                }
                if (retval) ((AirspaceItem)item.data).tag = newTag;
                list.adapter.notifyDataSetChanged();
                break;

            case MENUITEM_INVERT_SELECTION:
                list.adapter.invertSelection();
                break;

            default:
                break;
        }
    }

    /**
     * Processes options menu item click events
     *
     * @param menuItemId id of options menu item that was clicked
     */
    public static void onMenuItemClicked(AirspaceList list, int menuItemId)
    {
        switch (menuItemId)
        {
            // Exports filterCountryCode with no single airspace. At level 0 that code is empty, so
            // writeAirspaces writes a folder for every country.
            case R.id.exportairspace:
                list.launchExport(-1L, list.filterCountryCode);
                break;

            case R.id.goBack:
                list.goBack();
                break;

            case R.id.importairspace:
                Intent intent = new Intent(list, FileOpenActivity.class);
                // FileOpenActivity is started with Type 5 for import selection, while launchExport
                // uses Type 4.
                intent.putExtra("Type", 5);
                list.importActivityLauncher.launch(intent, null);
                break;

            case R.id.removeTags:
                // Removing all tags is only confirmed here. The confirmed action goes to
                // AirspaceListRefreshListener.
                ConfirmDialog confirm = new ConfirmDialog(list, new AirspaceListDismissListener(list), new AirspaceListRefreshListener(list), list.hideUi);
                confirm.setTitle(R.string.airspacelistmenu_n_removeTags);
                confirm.setMessageResource(R.string.airspaceList_RemoveAllTags);
                confirm.setIconResource(R.drawable.icon_question_white);
                if (!list.isFinishing()) confirm.show();
                break;

            default:
                break;
        }
    }

    public static void showTypeFilterDialog(AirspaceList list)
    {
        // The current filter is wrapped in a one-element array that the dialog and the apply
        // listener share.
        AirspaceSettings[] filter = new AirspaceSettings[] {list.typeFilter};
        AirspaceFilterDialog d = new AirspaceFilterDialog(list, filter, 0, 0, new AirspaceFilterApplyListener(list, filter), list.hideUi);
        d.enableSelectAll();
        if (!list.isFinishing())
            d.show();
    }

    // Removes all airspace tags
    public static void refreshDatabase(AirspaceList list)
    {
        // Clears every airspace tag in the database, then in the adapter's rows, and confirms with
        // a toast. If the database cannot be opened, nothing changes and an error toast is shown.
        NavDatabase db = new NavDatabase();
        if (!db.open(null, false))
        {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, list, list.getString(R.string.dialogs_DatabaseOpeningError));
            return;
        }

        db.removeAllTags();
        db.close();

        list.adapter.clearTags();
        InfoDialogManager.showToast(Toast.LENGTH_LONG, list, list.getString(R.string.dialogs_ActionCompleted));
    }

    public static void resetNearest(AirspaceList list)
    {
        // Leaves nearest mode by returning to the country level, with no country filter and no
        // pending scroll target. It does nothing unless nearest mode is on, and it does not reload
        // the list.
        if (!list.isNearest) return;
        list.filterCountryCode = "";
        list.firstPosItemId = -1;
        list.directoryLevel = 0;
        list.isNearest = false;
    }

    public static void scrollToItem(AirspaceList list, int recordPosition)
    {
        ArrayList<ListItem> airspacesList = list.adapter.getItemList();
        // Only positions from 1 to size minus 1 scroll. Position 0 and out-of-range values are
        // ignored.
        if (airspacesList!=null && recordPosition>0 && recordPosition<airspacesList.size())
            list.recyclerView.scrollToPosition(recordPosition);
    }

    /**
     * Starts AirspaceExportThread with the given source and format after locking orientation and
     * showing a dialog.
     */
    public static void exportWithFormat(AirspaceList list, int source, int format)
    {
        Log.i("AAA", "Format = " + format);
        ActivityHelper.lockOrientation(list);
        ProgressDlg progressDialog = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Exporting),
                list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new AirspaceExportThread(list, source, format, progressDialog).start();
    }

    public static void updateDirectoryInfo(AirspaceList list)
    {
        TextView view = (TextView) list.findViewById(R.id.directoryInfo);
        // Level 0 shows the countries label, and level 1 shows the header followed by
        // filterCountryCode. Other levels leave the text unchanged.
        if (list.directoryLevel == 0)
        {
            view.setText(list.getString(R.string.vhfList_Countries));
            return;
        }
        if (list.directoryLevel != 1) return;
        view.setText(list.getString(R.string.airspaceList_Header1) + " " + list.filterCountryCode);
    }

    public static void updateAirspaces(AirspaceList list)
    {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progressDialog = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Updating),
                list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        // The current scroll state is captured and handed to the load thread together with the
        // dialog.
        new AirspaceItemsLoadThread(list, progressDialog, ScrollState.capture(list.recyclerView, list.layoutManager)).start();
    }

    /** Reloads the edited airspace (editedAirspacePos) from the database and highlights its row. */
    public static void updateDatabase(AirspaceList list)
    {
        // Starts HighlightThread, which receives the progress dialog and works on the row at
        // editedAirspacePos.
        ProgressDlg progressDialog = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Updating),
                list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new HighlightThread(list, progressDialog).start();
    }

    /**
     * Appends the point at the given bearing and distance from center and widens the airspace
     * bounds to include it.
     */
    public static void addPointAtBearing(AirspaceItem airspace, Coordinate center, double bearing, double distance)
    {
        double e[] = new double[2];
        // computeDestination fills the latitude at index 0 and the longitude at index 1.
        UnitConverter.computeDestination(center.latitude, center.longitude, bearing, distance, e);
        Coordinate coordinate = new Coordinate();
        coordinate.latitude = (float)e[0];
        coordinate.longitude = (float)e[1];
        airspace.coordsList.add(coordinate);
        updateBounds(airspace, coordinate);
    }

    /**
     * Approximates an arc by points every ARC_STEP degrees from startBearing toward endBearing,
     * always adding endBearing itself as the last point. The direction decides which way round the
     * circle the arc runs.
     */
    public static void addArc(AirspaceItem airspace, Coordinate center, double distance, double startBearing, double endBearing, boolean isClockwise)
    {
        // Make start and end bearing positive
        if (startBearing<0) startBearing += 360.0D;
        // Adding 360 once makes bearings from -360 upward non-negative. For example, -30 becomes
        // 330.
        if (endBearing<0) endBearing+=360.0D;

        // Clockwise
        if (isClockwise)
        {
            // Clockwise bearings must increase, so an end below the start is moved up by 360. For
            // example, from 350 to 20 gives an end of 380 and points at 350, 360 and 370, then
            // 380.
            double endBearing2 = (startBearing>endBearing) ? endBearing + 360.0D : endBearing;
            // The 0.5 degree margin keeps a stepped point from landing just before the end point.
            // For example, with the end at 30.3, the point at 30 is skipped and only 30.3 is
            // added.
            for (double i=startBearing; i<endBearing2-0.5D; i+=ARC_STEP)
                addPointAtBearing(airspace, center, i, distance);
            addPointAtBearing(airspace, center, endBearing2, distance);
        }
        else // counterclockwise
        {
            // Counterclockwise bearings must decrease, so an end above the start is moved down by
            // 360. For example, from 20 to 350 gives an end of -10 and points at 20, 10 and 0,
            // then -10.
            double endBearing2 = (startBearing<endBearing) ? endBearing-360.0D : endBearing;
            for (double i=startBearing; i>endBearing2+0.5D; i-=ARC_STEP)
                addPointAtBearing(airspace, center, i, distance);
            addPointAtBearing(airspace, center, endBearing2, distance);
        }
    }

    /**
     * adds the next coordinate to given airspace
     * @param airspace airspace to add coordinate to
     * @param str string containing coordinate in OpenAir format
     * @return true if addition was successful, false otherwise
     */
    public static boolean addCoordinateFromString(AirspaceItem airspace, String str)
    {
        Coordinate coordinate = parseCoordinate(str);
        if (coordinate==null)
        {
            Log.d("AAA", "AddOpenAirCoordinate error, str = " + str);
            return false;
        }
        airspace.coordsList.add(coordinate);
        updateBounds(airspace, coordinate);
        return true;
    }

    // Adds arc given by "radius,startBearing,endBearing"; radius is in nautical miles
    public static boolean addCircle(AirspaceItem airspace, String str, Coordinate center, boolean isClockwise)
    {
        // A DA line needs a valid center from an earlier V X= line of the same airspace and
        // exactly three comma-separated numbers: radius, start bearing and end bearing. For
        // example, "2.5,270,90" clockwise gives 19 points, from 270 to 440 in steps of 10 and then
        // 450.
        if (!center.isValid()) return false;
        String[] parts = str.split("[,]");
        if (parts.length!=3) return false;
        double distance, startBearing, endBearing;
        try
        {
            // The nautical-mile radius is multiplied by 1851.66003418 to get the distance that
            // addPointAtBearing uses. For example, 2.5 becomes about 4629.15.
            distance = Double.valueOf(parts[0])*1851.66003418f;
            startBearing = Double.valueOf(parts[1]);
            endBearing = Double.valueOf(parts[2]);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return false;
        }

        addArc(airspace, center, distance, startBearing, endBearing, isClockwise);
        return true;
    }

    public static boolean addArcBetween(AirspaceItem airspace, String str, Coordinate center, boolean isClockwise)
    {
        // A DB line holds exactly two coordinates separated by a comma, so neither coordinate may
        // contain a comma itself. The center must already be valid.
        if (!center.isValid()) return false;
        String[] parts = str.split("[,]");
        if (parts.length!=2) return false;
        Coordinate startPoint = parseCoordinate(parts[0]);
        Coordinate endPoint = parseCoordinate(parts[1]);
        if (startPoint==null || endPoint==null) return false;

        // The radius is the distance from the center to the start point. The end point supplies
        // only its bearing, so the arc ends on that bearing at the start point's distance.
        double distance = UnitConverter.calculateDistance(center.latitude, center.longitude, startPoint.latitude, startPoint.longitude);
        double startBearing = UnitConverter.calculateBearing(center.latitude, center.longitude, startPoint.latitude, startPoint.longitude);
        double endBearing = UnitConverter.calculateBearing(center.latitude, center.longitude, endPoint.latitude, endPoint.longitude);

        addArc(airspace, center, distance, startBearing, endBearing, isClockwise);
        return true;
    }

    public static boolean addRadiusCircle(AirspaceItem airspace, String str, Coordinate center)
    {
        // A DC line holds only a radius in nautical miles. The full circle is always drawn
        // clockwise from 0 to 360, ignoring any V D= direction, and gives 37 points.
        if (!center.isValid()) return false;
        double radius;
        try
        {
            radius = Double.valueOf(str);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return false;
        }
        // The radius uses the same nautical-mile factor as addCircle.
        addArc(airspace, center, radius*1851.66003418f, 0f,360f, true);
        return true;
    }

    /**
     * updates min and max bounds of airspace coordinates using given coordinate
     * @param airspace airspace to store bounds in
     * @param coordinate coordinate value to use
     */
    public static void updateBounds(AirspaceItem airspace, Coordinate coordinate)
    {
        // Each bound is replaced when the coordinate extends it or when the bound still holds
        // -1000000, which marks it as unset. The first point therefore sets all four bounds.
        if (coordinate.longitude<airspace.minLon || airspace.minLon == -1000000)
            airspace.minLon = coordinate.longitude;
        if (coordinate.longitude>airspace.maxLon || airspace.maxLon == -1000000)
            airspace.maxLon = coordinate.longitude;
        if (coordinate.latitude<airspace.minLat || airspace.minLat == -1000000)
            airspace.minLat = coordinate.latitude;
        if (coordinate.latitude>airspace.maxLat || airspace.maxLat == -1000000)
            airspace.maxLat = coordinate.latitude;
    }

    /*
    Extracts all digits from given string
     */
    public static String extractDigits(String str)
    {
        // Keeps the ASCII digits in order and drops everything else. For example, "FL095" gives
        // "095", and "-1,500 ft" gives "1500".
        String out = "";
        for (int n=0; n<str.length(); n++)
            switch (str.charAt(n))
            {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    out += str.charAt(n);
                    break;
                default:
                    break;
            }
        return out;
    }

    // Builds KML placemark description of given airspace
    public static String getDescription(AirspaceItem airspace)
    {
        // Bottom and top are formatted with a " MSL" suffix. A bottom that formats as plain GND is
        // turned into "GND MSL".
        String bottom = AirspaceItem.formatAltitudeWithUnit(airspace.bottom, airspace.bottomType, 0, false, " MSL");
        if (bottom.equalsIgnoreCase("GND"))
            bottom = "GND MSL";
        String top = AirspaceItem.formatAltitudeWithUnit(airspace.top, airspace.topType, 0, false, " MSL");
        String undefined = "?";
        // Lines are joined with CRLF, and their layout depends on the type. Most layouts end with
        // a fixed "2604" line. Type 4 then adds the squawk and the VHF code, and type 8 puts the
        // VHF code second. Types not listed, such as 0 or 9, give an empty description.
        switch (airspace.type)
        {
            case 1:
                return airspace.code + " " + airspace.name + "\r\n" + top + "\r\n" + bottom + "\r\n"
                        + airspace.countryCode + "\r\n" + AirspaceItem.getZodanTypeName(airspace.airspaceClass) + "\r\n2604";
            case 2:
            case 5:
                return airspace.code + "\r\n" + top + "\r\n" + bottom + "\r\n"
                        + airspace.countryCode + "\r\n" + AirspaceItem.getClassName(airspace.airspaceClass) + "\r\n2604";
            case 3:
            {
                String patternType;
                switch (airspace.airspaceClass)
                {
                    case 1001:
                        patternType = AirspaceItem.PATTERN_AIRPORT_XML_STR;
                        break;
                    case 1002:
                        patternType = AirspaceItem.PATTERN_AIRPORT_UL_XML_STR;
                        break;
                    case 1003:
                        patternType = AirspaceItem.PATTERN_AIRPORT_GLD_XML_STR;
                        break;
                    default:
                        patternType = AirspaceItem.PATTERN_UNDEFINED_STR;
                        break;
                }
                return airspace.code + "\r\n" + top + "\r\n" + bottom + "\r\n"
                        + airspace.countryCode + "\r\n" + patternType + "\r\n2604";
            }
            // The class text is used only for the class these importers assign to the type; any
            // other class is written as "?". Types 6, 8 and 10 do the same.
            case 4:
                return airspace.code + "\r\n" + top + "\r\n" + bottom + "\r\n" + airspace.countryCode + "\r\n"
                        + (airspace.airspaceClass == 1100 ? AirspaceItem.TMZ_UNDEFINED_STR : undefined) + "\r\n2604\r\n"
                        + airspace.squawk + "\r\n" + airspace.vhfCode;
            case 6:
                return "\r\n" + top + "\r\n" + bottom + "\r\n" + airspace.countryCode + "\r\n"
                        + (airspace.airspaceClass == 1200 ? AirspaceItem.PARK_UNDEFINED_STR : undefined) + "\r\n2604";
            // Type 7 drops the MSL suffix from both limits, puts the VHF code in place of the
            // country and ends with "FIS" instead of the fixed line.
            case 7:
                return airspace.code + "\r\n" + top.replaceAll(" MSL", "") + "\r\n" + bottom.replaceAll(" MSL", "")
                        + "\r\n" + airspace.vhfCode + "\r\nFIS";
            case 8:
                return airspace.code + "\r\n" + airspace.vhfCode + "\r\n" + top + "\r\n" + bottom + "\r\n"
                        + airspace.countryCode + "\r\n"
                        + (airspace.airspaceClass == 1500 ? AirspaceItem.PARA_UNDEFINED_STR : undefined) + "\r\n2604";
            case 10:
                return airspace.code + "\r\n" + top + "\r\n" + bottom + "\r\n" + airspace.countryCode + "\r\n"
                        + (airspace.airspaceClass == 1700 ? AirspaceItem.ARA_UNDEFINED_STR : undefined) + "\r\n2604";
            // Type 12 has no code line and uses countryName instead of countryCode.
            case 12:
                return top + "\r\n" + bottom + "\r\n\r\n" + airspace.countryName;
            default:
                return "";
        }
    }

    // Populates list view with items of current directory level
    public final void fillListBox(ScrollState prevScrollState)
    {
        // Locks orientation, shows a progress dialog and loads the current level on
        // AirspaceItemsLoadThread, passing along the given scroll state, which is null for none.
        ActivityHelper.lockOrientation(this);
        ProgressDlg progressDialog = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
        new AirspaceItemsLoadThread(this, progressDialog, prevScrollState).start();
    }

    public final void goBack()
    {
        // Back works only from level 1. It leaves nearest mode and reloads the country list with
        // the scroll state saved for level 0.
        if (directoryLevel == 1)
        {
            isNearest = false;
            setDirectory(0, "", recyclerViewStates[0]);
        }
    }

    public final void importFile(String directory, String fileName, boolean checkDuplicates)
    {
        // The extension is compared case-insensitively. A .gia file is imported right away with an
        // empty country code, while other files first need a country chosen from those in the
        // database.
        if (fileName.toLowerCase().endsWith(".gia"))
        {
            startImport(directory, fileName, "", checkDuplicates);
            return;
        }
        // The database is opened only to read the country codes and is closed before the dialog
        // opens. The chosen code reaches startImport through CountryDownloadListener.
        NavDatabase db = new NavDatabase();
        if (!db.open(null, true))
        {
            InfoDialogManager.showToastResource(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }
        String[] countryCodes = db.getCountryCodes();
        db.close();
        if (countryCodes == null)
        {
            InfoDialogManager.showToastResource(this, R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
            return;
        }

        // Let user select country of imported airspaces
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setColumns(1, 2);
        menuBuilder.setType(3);
        menuBuilder.setRootTitleRes(R.string.OtherMenuHeaders_AirspaceImportInfo);
        menuBuilder.addItems(countryCodes);
        ListDialog d = new ListDialog(this, menuBuilder, -1,
                new CountryDownloadListener(this, countryCodes, directory, fileName, checkDuplicates),
                new AirspaceListCancelListener(this), hideUi);
        d.setStyle(1);
        if (!isFinishing())
            d.show();
    }

    public final void startImport(String directory, String fileName, String countryCode, boolean checkDuplicates)
    {
        // Only .gia, .kml, .csv and .txt files start an import. Any other file returns silently,
        // without a dialog.
        if (!fileName.toLowerCase().endsWith(".gia") && !fileName.toLowerCase().endsWith(".kml")
                && !fileName.toLowerCase().endsWith(".csv") && !fileName.toLowerCase().endsWith(".txt"))
            return;
        ActivityHelper.lockOrientation(this);
        ProgressDlg progressDialog = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait), hideUi);
        new ImportThread(this, fileName, progressDialog, directory, checkDuplicates, countryCode).start();
    }

    // Imports traffic patterns from OpenAir file where pattern codes are derived from "*" comment lines
    public final int importOpenAirPatternsFile(ProgressDlg progressDialog, NavDatabase db, String directory, String fileName, boolean checkDuplicates, String countryCode)
    {
        // Unlike the other OpenAir importers, comments are not stripped. A "* code" line sets the
        // pattern code and the VHF code, the next AC line takes both over, and both then reset to
        // empty, so an AC line without a '*' line before it gets empty codes.
        File file = new File(directory + "/" + fileName);
        Coordinate center = new Coordinate(); center.invalidate();

        db.close();
        db.open(null, false);

        if (!file.exists())
        {
            InfoDialogManager.showToastResourceOnUi(this, R.string.dialogs_FileOpenError, 1);
            return 0;
        }

        int fileDay = (int) (file.lastModified()/1000/60/60/24);
        int errorCode = 0, total = 0, recordNum = 0;
        String patternCode = "", vhfCode = "";
        AirspaceItem airspace = null;
        boolean isClockwise = true;
        try
        {
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String nextString;
            while ((nextString = reader.readLine()) != null)
            {
                // The line is only trimmed, so lines starting with '*' remain and are read below.
                nextString = nextString.trim();
                if (nextString.length()<=2) continue;
                // The line is split on runs of spaces, so extra spaces between words produce no
                // empty parts.
                String[] parts = nextString.split("[ ]+");
                if (parts.length<=1) continue;

                if (parts[0].equalsIgnoreCase("AC"))
                {
                    if (airspace!=null && errorCode==0 && airspace.coordsList.size()>3)
                    {
                        // Airspaces closed by the next AC line are stored through db.addAirspace
                        // directly. This skips saveAirspace's sorting, point-count check and
                        // duplicate lookup. Only the last airspace of the file goes through
                        // saveAirspace.
                        total += db.addAirspace(airspace) ? 1 : 0;
                        if (total%1000==0)
                        {
                            db.close();
                            db.open(null, false);
                        }
                    }

                    airspace = new AirspaceItem();
                    center.invalidate();
                    airspace.countryCode = countryCode;
                    airspace.issueType = 1;
                    airspace.issueDate = fileDay;
                    airspace.type = 3;
                    airspace.code = patternCode;
                    airspace.vhfCode = vhfCode;
                    // The class comes from the AC token, matched case-sensitively: "B" gives 1001,
                    // "A" gives 1002 and anything else gives 1000. The type is always 3.
                    if (parts[1].equals("B"))
                        airspace.airspaceClass = 1001;
                    else if (parts[1].equals("A"))
                        airspace.airspaceClass = 1002;
                    else
                        airspace.airspaceClass = 1000;
                    vhfCode = "";
                    patternCode = "";
                    errorCode = 0;
                    isClockwise = true;
                }

                // Comment line preceding AC line names the airfield
                if (parts[0].equalsIgnoreCase("*"))
                {
                    // The second word is the default code. Each matching substring below replaces
                    // it, so when several match, the last one in this list wins.
                    String code = parts[1];
                    if (nextString.toUpperCase().contains("ED0424".toUpperCase())) code = "EDMELT";
                    if (nextString.toUpperCase().contains("ED0418".toUpperCase())) code = "EDHEI2";
                    if (nextString.toUpperCase().contains("ED0648".toUpperCase())) code = "EDBRA3";
                    if (nextString.toUpperCase().contains("ED2034".toUpperCase())) code = "EDDOL1";
                    if (nextString.toUpperCase().contains("ED0615".toUpperCase())) code = "EDERK1";
                    if (nextString.toUpperCase().contains("Altes Lager".toUpperCase())) code = "EDALT5";
                    if (nextString.toUpperCase().contains("Aukrug".toUpperCase())) code = "EDAKG5";
                    if (nextString.toUpperCase().contains("Bad Wildungen".toUpperCase())) code = "EDBAD3";
                    if (nextString.toUpperCase().contains("Pl\u00e4tzer".toUpperCase())) code = "EDPLA1";
                    if (nextString.toUpperCase().contains("Pl\ufffdtzer".toUpperCase())) code = "EDPLA1";
                    if (nextString.toUpperCase().contains("Bad K\u00f6nigshofen".toUpperCase())) code = "EDBAD1";
                    if (nextString.toUpperCase().contains("Bad K\ufffdnigshofen".toUpperCase())) code = "EDBAD1";
                    if (nextString.toUpperCase().contains("Sauldorf-Boll".toUpperCase())) code = "EDSAU1";
                    if (nextString.toUpperCase().contains("Crussow".toUpperCase())) code = "EDCRU1";
                    if (nextString.toUpperCase().contains("Aue Hattorf".toUpperCase())) code = "EDAUE1";
                    if (nextString.toUpperCase().contains("Dankern".toUpperCase())) code = "EDDAN1";
                    if (nextString.toUpperCase().contains("Kammermark".toUpperCase())) code = "EDKAM2";
                    if (nextString.toUpperCase().contains("Locktow".toUpperCase())) code = "EDLOK1";
                    if (nextString.toUpperCase().contains("Sultmer Berg".toUpperCase())) code = "EDSUL4";
                    if (nextString.toUpperCase().contains("Wertheim".toUpperCase())) code = "EDWER1";
                    vhfCode = code;
                    patternCode = code;
                }

                if (parts[0].equalsIgnoreCase("AN") && airspace!=null)
                {
                    // Approach and departure paths are skipped
                    if (nextString.toUpperCase().contains("Einflug".toUpperCase())) errorCode = -1;
                    if (nextString.toUpperCase().contains("Abflug".toUpperCase())) errorCode = -1;
                    if (nextString.toUpperCase().contains("Anflug".toUpperCase())) errorCode = -1;
                    // The name is the last word. When that word is one of the listed direction or
                    // surface words, the word before it is put in front. For example, "AN Runway
                    // 27 Nord" gives "27 Nord", and "AN Nord" gives "AN Nord".
                    airspace.name = parts[parts.length - 1];
                    if (airspace.name.equalsIgnoreCase("Sued") || airspace.name.equalsIgnoreCase("Nord")
                            || airspace.name.equalsIgnoreCase("Ost") || airspace.name.equalsIgnoreCase("Westen")
                            || airspace.name.equalsIgnoreCase("R/L") || airspace.name.equalsIgnoreCase("SW")
                            || airspace.name.equalsIgnoreCase("NW") || airspace.name.equalsIgnoreCase("NE")
                            || airspace.name.equalsIgnoreCase("Gras") || airspace.name.equalsIgnoreCase("Hartbelag")
                            || airspace.name.equalsIgnoreCase("Lang") || airspace.name.equalsIgnoreCase("Kurz"))
                        airspace.name = parts[parts.length - 2] + " " + parts[parts.length - 1];
                    recordNum++;
                }

                if (parts[0].equalsIgnoreCase("AL") && airspace!=null)
                {
                    // Here AL, not AH, sets the single pattern altitude, which is stored as the
                    // top and copied to the bottom.
                    parseAltitude(airspace, nextString.substring(3), true);
                    airspace.bottom = airspace.top;
                    airspace.bottomType = airspace.topType;
                }

                if (parts[0].equalsIgnoreCase("V") && airspace!=null)
                {
                    if (parts[1].toUpperCase().contains("D=-")) isClockwise = false;
                    if (parts[1].toUpperCase().contains("D=+")) isClockwise = true;
                    if (parts[1].toUpperCase().startsWith("X=") && !parseCenter(nextString, center)) errorCode = 2;
                }

                // No DP case is handled in this importer, so only DA, DB and DC lines add points.
                // Their failures set codes 4, 5 and 6.
                if (parts[0].equalsIgnoreCase("DA") && airspace!=null)
                    if (!addCircle(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 4;

                if (parts[0].equalsIgnoreCase("DB") && airspace!=null)
                    if (!addArcBetween(airspace, nextString.substring(3), center, isClockwise))
                        errorCode = 5;

                if (parts[0].equalsIgnoreCase("DC") && airspace!=null)
                    if (!addRadiusCircle(airspace, nextString.substring(3), center))
                        errorCode = 6;

                if (recordNum%7 == 0) progressDialog.notifyMessage(this, getString(R.string.dialogs_CheckedImported) + " " + recordNum + "/" + total + "\n" + getString(R.string.dialogs_PleaseWait));
            }
            is.close();
            // The last airspace of the file is stored through saveAirspace with the caller's
            // checkDuplicates.
            if (airspace!=null && errorCode==0 && airspace.coordsList.size()>3)
            {
                if (airspace.coordsList.size()>3)
                {
                    total += saveAirspace(db, airspace, checkDuplicates);
                    if (total%1000==0)
                    {
                        db.close();
                        db.open(null, false);
                    }
                }
            }
            else
                Log.d("AAA", "Import error code = " + errorCode);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(this, R.string.dialogs_FileOpenError, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            InfoDialogManager.showToastResourceOnUi(this, R.string.dialogs_FileReadError, 1);
        }
        return total;
    }

    public final void showItemContextMenu(int itemIndex)
    {
        // The menu depends on the row kind and on whether any row is selected. A row that does not
        // hold the data expected for the current level opens no menu.
        ArrayList<ListItem> airspacesList = adapter.getItemList();
        ListItem item = airspacesList.get(itemIndex);
        if (item == null) return;

        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setType(1);
        menuBuilder.clearItems();

        // While any row is selected, the menu offers only Invert selection, whichever row was
        // long-pressed.
        if (adapter.countSelected()==0)
        {
            if (directoryLevel==0)
            {
                if (item.data == null  || !(item.data instanceof NamedCode)) return;
                NamedCode namedCode = (NamedCode) item.data;
                menuBuilder.setRootTitle(namedCode.code + " " + namedCode.name);
                menuBuilder.addItem(getString(R.string.ContextMenu_Export),
                        MENUITEM_EXPORT, -1, R.drawable.icon_export_white, "");
                menuBuilder.addItem(getString(R.string.ContextMenu_Delete),
                        MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
            }
            else
            {
                if (item.data == null  || !(item.data instanceof AirspaceItem)) return;
                AirspaceItem airspace = (AirspaceItem) item.data;
                menuBuilder.setRootTitle(airspace.code + " " + airspace.name);
                menuBuilder.addItem(getString(R.string.ContextMenu_Edit),
                        MENUITEM_EDIT, -1, R.drawable.icon_edit_white, "");

                // Add VHF item
                MenuItem mi = menuBuilder.addItem(getString(R.string.mainmenu_c_vhfList),
                        MENUITEM_VHF, -1, R.drawable.icon_vhf_light, "");
                // The VHF entry is shown for every airspace but enabled only for types 2, 3, 4, 5
                // and 7.
                mi.enabled =
                        (airspace.type == 2) ||
                        (airspace.type == 3) ||
                        (airspace.type == 4) ||
                        (airspace.type == 5) ||
                        (airspace.type == 7);
                menuBuilder.addItem(getString(R.string.ContextMenu_ShowInMap),
                        MENUITEM_SHOW_IN_MAP, -1, R.drawable.icon_show_at_map_centre_white, "");

                if (airspace.tag==0)
                    menuBuilder.addItem(getString(R.string.AirspaceList_Tag),
                            MENUITEM_TAG, -1, R.drawable.icon_tag_white_empty, "");
                else
                    menuBuilder.addItem(getString(R.string.AirspaceList_RemoveTag),
                            MENUITEM_TAG, -1, R.drawable.icon_tag_white_remove, "");

                menuBuilder.addItem(getString(R.string.ContextMenu_Export),
                        MENUITEM_EXPORT, -1, R.drawable.icon_export_white, "");
                menuBuilder.addItem(getString(R.string.ContextMenu_Delete),
                        MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
            }
        }
        else
            menuBuilder.addItem(getString(R.string.ContextMenu_InvertSelection), MENUITEM_INVERT_SELECTION, -1, R.drawable.icon_invert_selection, "");

        if (menuBuilder.getItemCount()<=0)
            return;

        // No second dialog is opened while a list dialog is already showing.
        if (ListDialog.isOpen()) return;
        ListDialog d = new ListDialog(this, menuBuilder, itemIndex,
                new ListSelectionListener(this), new DismissListener(this), hideUi);
        d.setStyle(1);
        if (!isFinishing())
            d.show();
    }

    public final void openEditor(int position, long airspaceId)
    {
        // The position is stored before the editor starts, because the edit result arrives through
        // editActivityLauncher's callback after this method has returned.
        editedAirspacePos = position;
        Intent intent = new Intent(this, AirspaceEdit.class);
        intent.putExtra("AirspaceID", airspaceId);
        editActivityLauncher.launch(intent, null);
    }

    /**
     * Launches activity to select file name. Actual export is done by the result callback
     * registered in exportActivityLauncher.
     *
     * @param airspaceId airspace id to export; -1 if whole country should be exported
     * @param countryCode country code of exported airspaces
     */
    public final void launchExport(long airspaceId, String countryCode)
    {
        Intent intent = new Intent(this, FileOpenActivity.class);
        airspaceIdForExport = airspaceId;
        countryCodeForExport = countryCode;
        // Type 4 asks FileOpenActivity for an export target. The export then runs from the
        // launcher's callback, using the two fields set above.
        intent.putExtra("Type", 4);
        exportActivityLauncher.launch(intent, null);
    }

    public final void showOptionsMenu(boolean hideOnActivated)
    {
        // Plays long-tap feedback when hideOnActivated is set, then builds the menu from the
        // airspace_list_menu resource. It stops if the resource fails to load or has no items.
        if (hideOnActivated) AppUtils.playLongTapFeedback(this, 100);
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setType(1);
        menuBuilder.setColumns(2, 2);
        menuBuilder.clearItems();
        if (!menuBuilder.loadMenu(R.menu.airspace_list_menu)) return;
        if (menuBuilder.getItemCount()<=0) return;

        MenuItem mi = menuBuilder.findItemById(R.id.goBack);
        // Go back is enabled only above level 0, matching goBack, which acts only at level 1.
        mi.enabled = (directoryLevel>0);

        if (!ListDialog.isOpen())
        {
            ListDialog d = new ListDialog(this, menuBuilder, -1, new AirspaceListItemListener(this), new AirspaceListCloseListener(this), hideUi);
            d.setStyle(1);
            if (!isFinishing())
                d.show();
        }
    }

    // Writes one airspace, one country or all countries depending on parameters
    public final boolean writeAirspaces(NavDatabase db, XmlSerializer serializer, String countryCode, long airspaceId, int format)
    {
        // A given airspace id is written as a bare placemark, with no folder around it. An id that
        // is not found, or a serializer error, returns false.
        if (airspaceId != -1L)
        {
            AirspaceItem airspace = db.getAirspace(airspaceId, true);
            if (airspace == null) return false;
            try
            {
                writePlacemark(serializer, airspace, format);
                return true;
            }
            catch (IllegalArgumentException | IllegalStateException | IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        // A country is written as one folder only when no single airspace is asked for.
        if (countryCode.length() != 0 && airspaceId == -1L)
            return writeCountryFolder(db, serializer, countryCode, format);
        // With no country code, the unfiltered query returns one row per country, and a folder is
        // written for each row's country using the same search, AUP flag and type filter.
        if (countryCode.length() == 0)
        {
            // With no country code, a folder is written for the country of every row returned (one
            // row per country).
            Cursor cursor = db.queryAirspaces("", searchString, aupUupOnly, typeFilter.hasNoFilters() ? null : typeFilter);
            if (cursor != null)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    AirspaceItem airspace = new AirspaceItem();
                    db.readAirspace(airspace, cursor, false, -1);
                    writeCountryFolder(db, serializer, airspace.countryCode, format);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Wraps one country's airspaces in a Folder named by the country code, with open set to 0. Any
     * serializer error returns false, and the folder may then be left unclosed in the output.
     */
    public final boolean writeCountryFolder(NavDatabase db, XmlSerializer serializer, String countryCode, int format)
    {
        try
        {
            serializer.startTag("", "Folder");
            serializer.startTag("", "name");
            serializer.text(countryCode);
            serializer.endTag("", "name");
            serializer.startTag("", "open");
            serializer.text("0");
            serializer.endTag("", "open");
            // The filters are the same as in loadItems' query. Rows are read with true as the
            // third argument, whereas loadItems passes false and loads coordinates separately only
            // when it needs them.
            Cursor cursor = db.queryAirspaces(countryCode, searchString, aupUupOnly, typeFilter.hasNoFilters() ? null : typeFilter);
            if (cursor != null)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    AirspaceItem airspace = new AirspaceItem();
                    db.readAirspace(airspace, cursor, true, -1);
                    writePlacemark(serializer, airspace, format);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            serializer.endTag("", "Folder");
            return true;
        }
        catch (IllegalArgumentException | IllegalStateException | IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public final void updateSegmentColors()
    {
        // Highlights whichever segment matches aupUupOnly and gives the other the normal text
        // colour. onCreate calls this after setting the selected index.
        int textColorNormal = getColor(R.color.textview_text_normal);
        int textColorSelected = getColor(R.color.selected_color);

        SegmentedControlButton aupButton = (SegmentedControlButton) findViewById(R.id.segmentAup);
        aupButton.setTextColor(aupUupOnly ? textColorSelected : textColorNormal);

        SegmentedControlButton allButton = (SegmentedControlButton) findViewById(R.id.segmentAll);
        allButton.setTextColor(!aupUupOnly ? textColorSelected : textColorNormal);
    }

    public final void setDirectory(int directoryLevel, String filterCountryCode, ScrollState scrollState)
    {
        // Changes the level and the country together, then reloads. Callers pass the scroll state
        // to restore, or null.
        this.directoryLevel = directoryLevel;
        this.filterCountryCode = filterCountryCode;
        fillListBox(scrollState);
    }

    public final void updateFilterIcon()
    {
        ((ImageButton) findViewById(R.id.filterButton))
                .setImageResource(typeFilter.hasNoFilters() ? R.drawable.icon_filter_white : R.drawable.icon_filter_orange_fill);
    }

    public final OperationResult exportToKml(NavDatabase db, int format, FileOutputStream stream)
    {
        // Uses the target that launchExport stored. The document is named after filterCountryCode,
        // or the countries label at level 0. The first failing step returns its own result;
        // otherwise finishKml's result is returned.
        XmlSerializer xmlSerializer = Xml.newSerializer();
        OperationResult status = writeKmlHeader(this, stream, xmlSerializer,
                filterCountryCode.length() > 0 ? filterCountryCode : getString(R.string.vhfList_Countries));
        if (!status.isSuccess()) return status;
        OperationResult writeStatus;
        if (writeAirspaces(db, xmlSerializer, countryCodeForExport, airspaceIdForExport, format))
            writeStatus = new OperationResult("", Integer.valueOf(0));
        else
            writeStatus = new OperationResult(getString(R.string.dialogs_FileWriteError), Integer.valueOf(2));
        if (!writeStatus.isSuccess()) return writeStatus;
        return finishKml(this, xmlSerializer);
    }

    public final OperationResult exportSelectedToKml(NavDatabase db, int format, FileOutputStream stream, int source)
    {
        // Only source -2 writes rows. With any other source the file holds just the header styles
        // and the closing tags.
        final Integer FILE_WRITE_ERROR = 2;
        XmlSerializer xmlSerializer = Xml.newSerializer();
        OperationResult status = writeKmlHeader(this, stream, xmlSerializer, getString(R.string.dialogs_SelectedItems));
        if (!status.isSuccess()) return status;

        // Export selected items only
        if (source == -2)
        {
            // Rows are read by position from the adapter's live list, so a selection change during
            // export would affect which rows are written.
            int itemCount = adapter.getItemCount();
            for (int n = 0; n < itemCount; n++)
            {
                ListItem selItem = adapter.getItemList().get(n);
                if (!selItem.isSelected) continue;
                // At level 0 each selected country is written as a folder, and at level 1 each
                // selected airspace is written as a bare placemark.
                if (directoryLevel == 0)
                {
                    String code = "";
                    if (selItem.data instanceof NamedCode)
                        code = ((NamedCode) selItem.data).code;
                    if (!writeAirspaces(db, xmlSerializer, code, -1L, format))
                        return new OperationResult(getString(R.string.dialogs_FileWriteError), FILE_WRITE_ERROR);
                }
                else
                {
                    long selAirspaceId = -1L;
                    if (selItem.data instanceof AirspaceItem)
                        selAirspaceId = ((AirspaceItem) selItem.data).id;
                    if (!writeAirspaces(db, xmlSerializer, "", selAirspaceId, format))
                        return new OperationResult(getString(R.string.dialogs_FileWriteError), FILE_WRITE_ERROR);
                }
            }
        }
        return finishKml(this, xmlSerializer);
    }

    @Override
    public final void attachBaseContext(Context context)
    {
        // Wraps the base context with the app's locale before the activity uses it, so resources
        // load in that locale.
        super.attachBaseContext(ActivityHelper.applyLocale(context));
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // Back-press behaviour comes from the shared closeOnBackPressed preference, read once per
        // creation.
        closeOnBackPressed = preferences.getBoolean("closeOnBackPressed", false);
        // Inflates the layout and returns the hideUi flag that every later dialog receives.
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_airspace_list, R.id.mainLayout, true);
        // Keeps the screen on while this list is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((TitleBarView) findViewById(R.id.titleBar)).setListener(new ToolbarListener(this));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        // The adapter reports selection changes through SelectionListener, and that listener can
        // drive updateSelectionLayout.
        adapter = new AirspaceAdapter(this, layoutManager, new SelectionListener(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Enables swipe actions on the rows through the multiswipe library, with an icon width
        // ratio taken from SwipeHelper.
        com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeIconWidthRatio(this));
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        recyclerView.addItemDecoration(divider);
        ((ImageButton) findViewById(R.id.goBackbutton)).setOnLongClickListener(new NoOpLongClickListener(this));
        searchView = (SearchView) findViewById(R.id.searchView);
        if (searchView != null)
            searchView.setCallbacks(new AirspaceSearchListener(this), true);
        ((SegmentedControlButton) findViewById(R.id.segmentAup))
                .setText(getString(R.string.term_AUP).toUpperCase(Locale.getDefault()));
        ((SegmentedControlButton) findViewById(R.id.segmentAll))
                .setText(getString(R.string.term_ShowAll).toUpperCase(Locale.getDefault()));
        ((SegmentedControlGroup) findViewById(R.id.aupOnlySegment)).setSelectedIndex(!aupUupOnly ? 1 : 0, false);
        // Index 0 is AUP only and index 1 is show all. The index is set before the change callback
        // is attached, so this initial choice does not reach ToggleCallback.
        updateSegmentColors();
        ((SegmentedControlGroup) findViewById(R.id.aupOnlySegment)).setOnSelectedOptionChangeCallback(new ToggleCallback(this));
        ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new AirspaceTypeFilterClickListener(this));
        filterButton.setOnLongClickListener(new AirspaceTypeFilterLongClickListener(this));
        updateFilterIcon();
        if (AppUtils.shouldHideBackButton(this))
            findViewById(R.id.goBackbutton).setVisibility(View.GONE);

        try
        {
            // A display time from the caller replaces the default. Malformed JSON is ignored, and
            // the default filter is then used.
            String displayTimeJson = getIntent().getStringExtra(EXTRA_DISPLAY_TIME_JSON);
            if (displayTimeJson != null)
            {
                NotamTimeFilter time = (NotamTimeFilter) new Gson()
                        .fromJson(displayTimeJson, NotamTimeFilter.class);
                if (time != null)
                    displayTime = time;
            }
        }
        catch (Exception e) {}

        // Saved state is read only when the activity is recreated. Malformed JSON is treated as no
        // saved state.
        SavedState savedState = null;
        if (bundle != null)
        {
            String json = bundle.getString(KEY_SAVED_STATE);
            try
            {
                if (!AppUtils.isEmpty(json))
                    savedState = (SavedState) new Gson().fromJson(json, SavedState.class);
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
                savedState = null;
            }
        }

        // Restored state takes priority over the intent extras, so nearest mode, import requests
        // and scroll targets from the intent are not acted on again after recreation.
        if (savedState != null)
        {
            filterCountryCode = savedState.filterCountryCode;
            directoryLevel = savedState.directoryLevel;
            searchString = SavedState.getSearchString(savedState);
            airspaceIdsWhere = savedState.airspaceIdsWhere;
            isNearest = savedState.isNearest;
            nearestLatitude = savedState.nearestLatitude;
            nearestLongitude = savedState.nearestLongitude;
            currAltitude = savedState.currAltitude;
            currAgl = savedState.currAgl;
            currFl = savedState.currFl;
            aupUupOnly = savedState.aupUupOnly;
            ((SegmentedControlGroup) findViewById(R.id.aupOnlySegment)).setSelectedIndex(!aupUupOnly ? 1 : 0, false);
            updateSegmentColors();
            if (savedState.typeFilter != null)
                typeFilter = savedState.typeFilter;
            updateFilterIcon();
            // The scroll states are taken from the saved object, and the entry for the restored
            // level is handed to the first load.
            recyclerViewStates = SavedState.getRecyclerViewStates(savedState);
            fillListBox(recyclerViewStates[directoryLevel]);
        }
        else
        {
            try
            {
                // The intent extras are read only on a fresh start.
                Intent intent = getIntent();
                if (intent.hasExtra("FilterCountryCode"))
                    filterCountryCode = intent.getExtras().getString("FilterCountryCode");
                if (intent.hasExtra("NearestAirspacesIDsWhere"))
                {
                    // Nearest mode opens directly at level 1 and takes priority. countryCode and
                    // ImportExternalFile are checked only when it is absent.
                    directoryLevel = 1;
                    airspaceIdsWhere = intent.getExtras().getString("NearestAirspacesIDsWhere");
                    isNearest = true;
                    nearestLatitude = intent.getExtras().getFloat("Latitude");
                    nearestLongitude = intent.getExtras().getFloat("Longitude");
                    currAltitude = intent.getExtras().getFloat("Altitude");
                    currAgl = intent.getExtras().getFloat("AGL");
                    currFl = intent.getExtras().getFloat("FL");
                }
                else if (intent.hasExtra("countryCode"))
                {
                    filterCountryCode = intent.getExtras().getString("countryCode");
                    // The itemId marks the row to scroll to once the country's airspaces load.
                    firstPosItemId = intent.getExtras().getInt("itemId");
                    directoryLevel = 1;
                }
                else if (intent.hasExtra("ImportExternalFile"))
                {
                    // For example, /data/files/air.txt splits into /data/files and air.txt. The
                    // import starts before the list below is first filled.
                    String path = intent.getExtras().getString("ImportExternalFile");
                    String name = new File(path).getName();
                    // The directory is the path with its last "/name" removed. An external file is
                    // always imported with duplicate replacement on.
                    int idx = path.lastIndexOf("/" + name);
                    importFile(idx >= 0 ? path.substring(0, idx) : path, name, true);
                }
            }
            catch (Exception e) {}
            // Runs whether or not reading an extra failed. A fresh start has no scroll position to
            // restore.
            fillListBox(null);
        }
        // Back presses go to BackPressHandler, which is registered with this activity as its
        // lifecycle owner.
        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this));
    }

    public void onDeleteSelectedPressed(View view)
    {
        // The confirmation message counts the selected rows. The confirmed deletion goes to
        // DeleteSelectedConfirmListener.
        ConfirmDialog confirm = new ConfirmDialog(this, new ConfirmDismissListener(this), new DeleteSelectedConfirmListener(this), hideUi);
        confirm.setTitle(R.string.dialogs_Delete);
        confirm.setMessage(AppUtils.getDeleteSelectedMessage(this, adapter.countSelected()));
        confirm.setIconResource(R.drawable.icon_stop_red);
        if (!isFinishing())
            confirm.show();
    }

    public void onGoBackPressed(View view)
    {
        goBack();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        // Opens the custom options dialog instead, and returning false keeps the system options
        // menu from showing.
        showOptionsMenu(true);
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Every field that shapes the list is saved, so recreation rebuilds the same level,
        // filters and nearest context.
        SavedState state = new SavedState(0);
        state.filterCountryCode = filterCountryCode;
        state.directoryLevel = directoryLevel;
        SavedState.setSearchString(state, searchString);
        state.airspaceIdsWhere = airspaceIdsWhere;
        state.isNearest = isNearest;
        state.nearestLatitude = nearestLatitude;
        state.nearestLongitude = nearestLongitude;
        state.currAltitude = currAltitude;
        state.currAgl = currAgl;
        state.currFl = currFl;
        state.aupUupOnly = aupUupOnly;
        state.typeFilter = typeFilter;
        SavedState.setRecyclerViewStates(state, recyclerViewStates);
        // setRecyclerViewStates stores the activity's own array, so this capture also updates
        // recyclerViewStates for the current level.
        SavedState.getRecyclerViewStates(state)[directoryLevel] = ScrollState.capture(recyclerView, layoutManager);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // This lets Gson write NaN or infinite floats instead of throwing when the position values
        // hold them.
        gsonBuilder.serializeSpecialFloatingPointValues();
        bundle.putString(KEY_SAVED_STATE, gsonBuilder.create().toJson(state));
    }

    public void onSendSelectedPressed(View view)
    {
        // One entry per format in FileOpenActivity.EXPORT_AIRSPACE_AS, labelled by its suffix. The
        // chosen index goes to AirspaceExportItemListener.
        int formatCount = FileOpenActivity.EXPORT_AIRSPACE_AS.length;
        String[] formatNames = new String[formatCount];
        for (int n = 0; n < formatCount; n++)
            formatNames[n] = FileOpenActivity.getSuffixLabel(FileOpenActivity.EXPORT_AIRSPACE_AS[n]);

        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setColumns(1, 1);
        menuBuilder.setType(3);
        menuBuilder.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
        menuBuilder.addItems(formatNames);
        ListDialog d = new ListDialog(this, menuBuilder, -1, new AirspaceExportItemListener(this),
                new AirspaceListCancelListener(this), hideUi);
        d.setStyle(1);
        if (!isFinishing())
            d.show();
    }

    // Deletes country or airspace from database; returns negative value on error
    public final int deleteItemFromDb(NavDatabase db, ArrayList<ListItem> items, int index)
    {
        // The cast depends on the level: level 0 expects a NamedCode row and deletes the whole
        // country by code, while level 1 expects an AirspaceItem and deletes it by id. Any other
        // level returns -1, which callers treat as an error.
        if (directoryLevel == 0)
            return db.deleteCountry(((NamedCode) items.get(index).data).code);
        if (directoryLevel == 1)
            return db.deleteAirspace(((AirspaceItem) items.get(index).data).id);
        return -1;
    }

    public final void updateGoBackButton()
    {
        // Enabled above level 0, matching the go back menu entry.
        View view = (ImageButton) findViewById(R.id.goBackbutton);
        view.setEnabled(directoryLevel > 0);
    }

    // Stores this activity state needed before shutdown
    public static class SavedState
    {
        /**
         * Mirrors the activity fields saved in onSaveInstanceState. Gson writes and reads this
         * object as JSON under KEY_SAVED_STATE.
         */
        public String filterCountryCode = "";
        public int directoryLevel = 0;
        private String searchString = "";
        String airspaceIdsWhere = "";
        boolean isNearest = false;

        float nearestLatitude = 0f, nearestLongitude = 0f;
        float currAltitude = -1000000f, currAgl = -1000000f, currFl = -1000000f;

        boolean aupUupOnly = false;

        /**
         * Null means no filter was saved, and onCreate then keeps the filter it already has.
         */
        AirspaceSettings typeFilter = null;

        // Scroll states for each directory level
        private ScrollState[] recyclerViewStates = null;

        /**
         * Gson uses this no-argument constructor when decoding, so the field defaults apply to any
         * value missing from the JSON.
         */
        private SavedState(){}

        /**
         * The int argument is ignored. This constructor only delegates to the private one.
         */
        public SavedState(int i)
        {
            this();
        }

        /**
         * Returns the stored array itself, not a copy, so writes through it change the saved
         * state.
         */
        public static ScrollState[] getRecyclerViewStates(SavedState state) { return state.recyclerViewStates; }

        public static String getSearchString(SavedState state) { return state.searchString; }

        public static void setRecyclerViewStates(SavedState state, ScrollState[] recyclerViewStates) { state.recyclerViewStates = recyclerViewStates; }

        public static void setSearchString(SavedState state, String searchString) { state.searchString = searchString; }
    }
}
