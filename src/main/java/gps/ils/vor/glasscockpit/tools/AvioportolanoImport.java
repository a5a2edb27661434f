/*
 * Imports airports from an XML file into the navigation database, together with each airport's
 * runways and radio frequencies. importAirports first checks that the destination path is empty,
 * then streams the file through a pull parser in parseAirports. The parser collects one airport at
 * a time into a NavItem plus reusable RWY and Vhf arrays. At each closing Airport tag the record
 * is validated, and only then are the airport, its runway items and its VHF entries written. A
 * separate background check lists the imported items and logs which ones also appear under another
 * database path.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.Vhf;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AvioportolanoImport {

    private final static String AVIO_FOLDER = "Avio";

    /**
     * Converted once per parse by NavItem.getIntDateFromAiracCycle; that value becomes the issue
     * date of every airport, and runways and VHFs copy it from the airport.
     */
    private final static String AIRAC_CYCLE = "1808";
    /**
     * Every imported airport and VHF gets this country code, whatever the file says (see
     * getCountryCode).
     */
    private final static String COUNTRY_CODE = "LI";

    /**
     * The parse errors (-1 to -6) and validation codes (-1001 to -1008) sit apart from each other
     * and from non-negative airport counts, so one int can carry any of them. NO_ERR is returned
     * only by testAirport; the validation codes are only logged and never reach importAirports'
     * caller.
     */
    public final static int NO_ERR = -1000;
    public final static int ERR_FILE_READ_ERROR = -1;
    public final static int ERR_DB_PATH_MUST_BE_EMPTY = -2;
    public final static int ERR_PARSE_ERR_1 = -3;
    public final static int ERR_PARSE_ERR_2 = -4;
    public final static int ERR_OTHER = -5;
    public final static int ERR_DB_WRITE = -6;

    public final static int ERR_ICAO = -1001;          //icao code is empty
    public final static int ERR_NOTES = -1002;          //icao name is empty
    public final static int ERR_COUNTRY = -1003;          //country is empty
    public final static int ERR_DISMISSED = -1004;          //airport is dismissed
    public final static int ERR_DETAIL = -1005;          //detail is unknown
    public final static int ERR_DETAIL_MILITARY = -1006;          //detail is military - blacklist
    public final static int ERR_ELEV = -1007;          //elevation is bad
    public final static int ERR_COORD = -1008;          //coordinates are invalid

    /**
     * Length of each runway array. getRWYIndex only yields indices 0 to 4, so the remaining slots
     * stay in their default state and createRWY rejects them.
     */
    private static final int MAX_RWYS = 10;

    /**
     * Caps how many RadioFrequency records per airport are captured; later ones are counted but
     * their text is ignored.
     */
    private static final int MAX_VHFS = 20;

    /**
     * insertAPT skips airports whose ICAO code matches an entry here, compared case-insensitively.
     */
    private static final String[] BLACK_ICAO_LIST = {
            "LIAF", "LIAQ", "LIBC", "LIBD", "LIBF", "LIBG", "LIBP", "LICA", "LICB", "LICC", "LICD", "LICJ", "LICT", "LIDA", "LIDB", "LIDE", "LIDF", "LIDG",
            "LIDH", "LIDL", "LIDP", "LIDR", "LIDT", "LIDU", "LIDV", "LIDW", "LIEE", "LIEO", "LIER", "LILA", "LILB", "LILC", "LILE", "LILG", "LILH", "LILI",
            "LILM", "LILO", "LILQ", "LILR", "LILV", "LIMA", "LIMB", "LIMC", "LIME", "LIMF", "LIMG", "LIMJ", "LIML", "LIMP", "LIMR", "LIMW", "LIPB", "LIPD",
            "LIPE", "LIPF", "LIPG", "LIPH", "LIPK", "LIPM", "LIPN", "LIPQ", "LIPR", "LIPU", "LIPV", "LIPX", "LIPY", "LIPZ", "LIQB", "LIQL", "LIQN", "LIQS",
            "LIRA", "LIRF", "LIRI", "LIRQ", "LIRU", "LIRZ", "LIVV"};




    /**
     * Buffers one runway threshold while the XML is read. Each field starts at a sentinel, and
     * createRWY refuses to build a runway until all of them have been overwritten. Index i in rwyA
     * and in rwyB share the same width and surface, but each holds its own threshold name and
     * coordinates.
     */
    public class RWY {
        int mDetail = 0;
        String mName = "";
        String mNotes = "";
        double mWidth_m = -1000000.0; //negative = no width defined, RWY not added
        double mThrLat = -1000000.0;
        double mThrLon = -1000000.0;
        double mEndLat = -1000000.0;
        double mEndLon = -1000000.0;
    }

    /**
     * Parses the width in metres and stores it in both A and B entries at the tag's runway index.
     * On a number that cannot be parsed it returns false, and the width stays negative, so
     * createRWY drops that runway.
     */
    private boolean addRWYWidth(String tag, String value, RWY[] rwyA, RWY[] rwyB) {
        try {
            double w = Double.valueOf(value);     //in metres
            int rwy = getRWYIndex(tag);
            rwyA[rwy].mWidth_m = w;
            rwyB[rwy].mWidth_m = w;
            return true;
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps the surface text to a detail code, with 0 for any text not listed. The raw text goes
     * into mNotes either way, and both A and B entries at the index get the same values. Returning
     * false only triggers a log line; the runway is still kept.
     */
    private boolean addSurfaceToRWY(String tag, String value, RWY[] rwyA, RWY[] rwyB) {
        int d = 0;          //detail, 0 mean unknown surface
        if (value.equalsIgnoreCase("asfalto")) d = 1;
        else if (value.equalsIgnoreCase("cemento")) d = 1;
        else if (value.equalsIgnoreCase("tarmac")) d = 1;
        else if (value.equalsIgnoreCase("terra")) d = 5;
        else if (value.equalsIgnoreCase("erba")) d = 2;
        else if (value.equalsIgnoreCase("sabbia")) d = 2;
        else if (value.equalsIgnoreCase("pietrisco")) d = 2;
        else if (value.equalsIgnoreCase("stabilizzato")) d = 5;
        else if (value.equalsIgnoreCase("acqua")) d = 3;
        else if (value.equalsIgnoreCase("erba-sabbia")) d = 2;
        else if (value.equalsIgnoreCase("terra-erba")) d = 2;
        else if (value.equalsIgnoreCase("asfalto-terra")) d = 1;
        else if (value.equalsIgnoreCase("asfalto-erba")) d = 1;
        int rwy = getRWYIndex(tag);
        rwyA[rwy].mDetail = d;
        rwyB[rwy].mDetail = d;
        rwyA[rwy].mNotes = value;
        rwyB[rwy].mNotes = value;
        return d != 0;
    }

    /**
     * An empty value or "NIL" leaves mName empty, which makes createRWY reject that threshold.
     * Otherwise, for example, "09" becomes "RWY 09".
     */
    private boolean addThrName(String tag, String value, RWY[] rwyA, RWY[] rwyB) {
        if (value.isEmpty()) return false;
        if (value.equalsIgnoreCase("NIL")) return false;
        RWY rwy = getRWY(tag, rwyA, rwyB);
        rwy.mName = "RWY " + value;
        return true;
    }

    /**
     * getRWY chooses between the A and B entry from the tag. For example, a tag containing "2a"
     * resolves to rwyA[1], and one with "2" but no "2a" resolves to rwyB[1]. Unparseable text
     * returns false and keeps the sentinel.
     */
    private boolean addThrLat(String tag, String value, RWY[] rwyA, RWY[] rwyB) {
        try {
            RWY rwy = getRWY(tag, rwyA, rwyB);
            double d = Double.valueOf(value);
            rwy.mThrLat = d;
            return true;
        }
        catch (NumberFormatException e) {

            return false;
        }
    }

    private boolean addThrLon(String tag, String value, RWY[] rwyA, RWY[] rwyB) {
        try {
            RWY rwy = getRWY(tag, rwyA, rwyB);
            double d = Double.valueOf(value);
            rwy.mThrLon = d;
            return true;
        }
        catch (NumberFormatException e) {

            return false;
        }
    }

    /**
     * Same pattern as the threshold setters, but fills the far end of the runway that createRWY
     * needs to build the item.
     */
    private boolean addEndLat(String tag, String value, RWY[] rwyA, RWY[] rwyB) {
        try {
            RWY rwy = getRWY(tag, rwyA, rwyB);
            double d = Double.valueOf(value);
            rwy.mEndLat = d;
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean addEndLon(String tag, String value, RWY[] rwyA, RWY[] rwyB) {
        try {
            RWY rwy = getRWY(tag, rwyA, rwyB);
            double d = Double.valueOf(value);
            rwy.mEndLon = d;
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Replaces every slot with a fresh RWY rather than resetting fields, so no value from the
     * previous airport can leak into the next.
     */
    private void cleanRWYs(RWY[] rwyA, RWY[] rwyB) {
        for (int i = 0; i < MAX_RWYS; i++) {
            rwyA[i] = new RWY();
            rwyB[i] = new RWY();
        }
    }

    /**
     * The result is stored in NavItem.itemId during the import, and testAirport reads any non-zero
     * value as dismissed.
     */
    private int getDismissed(String value) {
        if (value.equalsIgnoreCase("True")) return 1;
        return 0;
    }

    /**
     * Unlisted typologies return 100, which testAirport rejects as ERR_DETAIL. Two typologies map
     * to 4, and testAirport rejects both as ERR_DETAIL_MILITARY.
     */
    private int getDetail(String value) {
        if (value.equalsIgnoreCase("Aviosuperficie")) return 5;
        if (value.equalsIgnoreCase("CampoVolo")) return 5;
        if (value.equalsIgnoreCase("AeroportoMisto")) return 4;
        if (value.equalsIgnoreCase("AeroportoCivile")) return 2;
        if (value.equalsIgnoreCase("AeroportoMilitare")) return 4;
        if (value.equalsIgnoreCase("Idrosuperficie")) return 9;
        return 100;
    }

    /**
     * The argument is ignored; a Country element only needs to be present for the country to
     * become COUNTRY_CODE.
     */
    private String getCountryCode(String value) {
        return COUNTRY_CODE;
    }

    /**
     * Converts metres to feet, so 100 m gives about 328.08 ft. Unparseable text yields the
     * -1000000 sentinel that testAirport reports as ERR_ELEV.
     */
    private float getElev(String value) {
        try {
            float s = Float.valueOf(value);
            return s / 0.3048f;
        }
        catch (NumberFormatException e) {
            return -1000000.0f;
        }
    }

    /**
     * The checks run in a fixed order and the first failure decides the code. A dismissed military
     * airport, for example, reports ERR_DISMISSED. An airport with no Typology keeps detail 100
     * from its creation and fails with ERR_DETAIL.
     */
    private int testAirport(NavItem apt) {
        if (apt.icao.isEmpty()) return ERR_ICAO;
        if (apt.notes.isEmpty()) return ERR_NOTES;
        if (apt.country.isEmpty()) return ERR_COUNTRY;

        if (apt.itemId != 0) return ERR_DISMISSED;        //itemId is used for dismissed
        if (apt.detail==100) return ERR_DETAIL;
        if (apt.detail==4) return ERR_DETAIL_MILITARY;      //black list
        if (apt.elev == -1000000.0f) return ERR_ELEV;
        if (apt.latitude == -1000000.0) return ERR_COORD;
        if (apt.longitude == -1000000.0) return ERR_COORD;
        return NO_ERR;
    }

    /**
     * Takes the true direction of the first A entry that createRWY accepts. That call builds a
     * full runway item, terrain lookup included, only to read its direction. If none qualifies,
     * rwyMainTrueDir is left unchanged and false is returned, which insertAPT ignores.
     */
    private boolean getMainRWYDir(NavItem gps, RWY[] rwyA) {
        for (int i=0; i<MAX_RWYS; i++) {
            NavItem rwy = createRWY(gps, rwyA[i]);
            if (rwy != null) {
                gps.rwyMainTrueDir = rwy.trueDirection;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null unless the name, a non-negative width and all four coordinates were set.
     * Country, ICAO code and issue date are copied from the airport item, so this must run after
     * the airport record is complete.
     */
    private NavItem createRWY(NavItem gps, RWY r) {
        if (r.mName.isEmpty()) return null;
        if (r.mWidth_m < 0.0) return null;
        if (r.mThrLat == -1000000.0) return null;
        if (r.mThrLon == -1000000.0) return null;
        if (r.mEndLat == -1000000.0) return null;
        if (r.mEndLon == -1000000.0) return null;

        NavItem rwy = new NavItem();        //rwy are stored as NavItems
        rwy.itemType = 7;
        rwy.country = gps.country;
        rwy.icao = gps.icao;
        rwy.issueDate = gps.issueDate;
        rwy.issueType = 1;
        rwy.name = r.mName;
        rwy.notes = r.mNotes;
        rwy.detail = r.mDetail;
        // Metres to feet, so a 45 m runway is stored as about 147.6 ft.
        rwy.rwyWidth = r.mWidth_m / 0.3048f;

        rwy.latitude = r.mThrLat;
        rwy.longitude = r.mThrLon;
        rwy.rwyEndLatitude = r.mEndLat;
        rwy.rwyEndLongitude = r.mEndLon;

        float elev;
        float elev1 = ElevationData.getOnePointElevation3(rwy.latitude, rwy.longitude);
        // Both sentinel values from the terrain lookup fall back to the airport elevation, which
        // is already in feet, so no conversion is applied on that branch.
        if (elev1 == -1000000.0f || elev1 == -10000.0f) elev = gps.elev;     //no terrain elevation - use airport elevation
        else elev = elev1 / 0.3048f;  //metres to feet

        if (elev == -1000000.0f) {
            Log.d("AAA", gps.icao + ", Bad elev");
            return null;
        }

        // Adding 0.98 before truncating rounds up any fraction above 0.02 ft: 328.10 becomes 329,
        // while 328.01 stays 328.
        rwy.elev = (int) (elev+0.98);
        // Runs last, after both threshold and end coordinates are in place on the item.
        rwy.calculateRWYLengthAndDirections();
        return rwy;
    }

    private void cleanVHFs(Vhf[] vhfs) {
        for (int i = 0; i < MAX_VHFS; i++) vhfs[i] = new Vhf();
    }

    /**
     * Checks digits in order 1 to 5 and takes the first one found anywhere in the tag, so the
     * result is always 0 to 4, or -1 when no such digit occurs.
     */
    private int getRWYIndex(String tag) {
        if (tag.contains("1")) return 0;
        if (tag.contains("2")) return 1;
        if (tag.contains("3")) return 2;
        if (tag.contains("4")) return 3;
        if (tag.contains("5")) return 4;
        return -1;
    }

    /**
     * True when the tag contains the runway number followed by "a", for example "3a" for index 2.
     */
    private boolean getIsA(String tag, int rwy) {
        if (tag.contains(String.format("%da", rwy + 1))) return true;
        return false;
    }

    /**
     * Returns null for a tag without a runway digit, in addition to picking between the A and B
     * arrays.
     */
    private RWY getRWY(String tag, RWY[] rwyA, RWY[] rwyB) {
        int rwy = getRWYIndex(tag);
        if (rwy < 0 || rwy >= MAX_RWYS) return null;
        if (getIsA(tag, rwy)) return rwyA[rwy];   //return A item
        return rwyB[rwy];
    }

    private boolean isInBlackList(String icao) {
        for (int i = 0; i < BLACK_ICAO_LIST.length; i++) {
            if (BLACK_ICAO_LIST[i].equalsIgnoreCase(icao)) return true;
        }
        return false;
    }

    /**
     * Runways go into the airport's own subfolder, folder + "/" + ICAO, the same path insertAPT
     * created. Slots that createRWY rejects are skipped silently, and the first database failure
     * stops the loop.
     */
    private boolean insertRWYs(FIFDatabase db, String folder, NavItem gps, RWY[] rwyA) {
        for (int i = 0; i < MAX_RWYS; i++) {
            NavItem rwy = createRWY(gps, rwyA[i]);
            if (rwy != null) {
                    if (!db.insertNavItemToTable(folder + "/" + gps.icao, rwy)) {
                        return false;
                    }
            }
        }
        return true;
    }

    /**
     * A null cursor counts as zero items; the cursor is closed after counting.
     */
    private int getNavItemNum(FIFDatabase db, String path) {
        Cursor listCursor = db.getNavItemsCursor(path);
        if (listCursor == null) return 0;
        int num = listCursor.getCount();
        listCursor.close();
        return num;
    }

    /**
     * Counts subfolders at the path the same way; importAirports adds this to the item count so
     * that a path holding only folders is also treated as non-empty.
     */
    private int getFolderNum(FIFDatabase db, String path) {
        Cursor listCursor = db.getNavItemFolderListBoxCursor(path);
        if (listCursor == null) return 0;
        int num = listCursor.getCount();
        listCursor.close();
        return num;
    }

    /**
     * Records lacking a type, frequency, call sign or airport ICAO are logged and refused. The
     * rest get country, ICAO code, issue date and issue type from the airport.
     */
    private boolean insertVHF(FIFDatabase db, NavItem gps, Vhf vhf) {
        if (vhf.type == 0 || vhf.frequency.isEmpty() || vhf.callSign.isEmpty() || gps.icao.isEmpty()) {
            Log.d("AAA", gps.icao + ", type: " + Vhf.getAbbreviation(vhf.type) + ", CS:" + vhf.callSign + ", " + vhf.frequency);
            return false;
        }
        vhf.countryCode = COUNTRY_CODE;
        vhf.icaoCode = gps.icao;
        vhf.issueDate = gps.issueDate;
        vhf.issueType = gps.issueType;
        vhf.priority = -1;

        try {
            // A frequency that Vhf rejects with IllegalArgumentException is still stored, with a
            // two-space frequencyInfo instead of failing the insert.
            vhf.frequencyInfo = Vhf.getFrequencyInfo(vhf.frequency);
        } catch (IllegalArgumentException e) {
            Log.d("AAA", "VHF is bad: " + gps.icao + ", " + vhf.frequency);
            vhf.frequencyInfo = "  ";
        }

        if (!Vhf.getSpacing(vhf.frequencyInfo).isEmpty()) Log.d("AAA", "8.333 " + gps.icao + ", " + vhf.frequency);

        // A VHF with the same country, ICAO code, frequency and type already in the table is not
        // inserted again and counts as a failure in insertVHFs.
        if (db.checkIfVhfExists(vhf.countryCode, vhf.icaoCode, vhf.frequency, vhf.type, null) > 0) return false;    //exist already
        return db.insertVhfToTable(vhf);
    }

    /**
     * Stops at vhfNum or the array length, whichever is smaller, because vhfnum keeps counting
     * past MAX_VHFS. One failed entry does not stop the rest.
     */
    private boolean insertVHFs(FIFDatabase db, NavItem apt, Vhf[] vhfs, int vhfNum) {
        boolean insertedOK = true;
        for (int n = 0; n < vhfNum && n < vhfs.length; n++) {
            if (!insertVHF(db, apt, vhfs[n])) insertedOK = false;
        }
        return insertedOK;
    }

    /**
     * The airport counts as inserted once its folder and its own item are written. Results of the
     * runway and VHF inserts are not checked. getMainRWYDir must run before the airport item is
     * inserted so that rwyMainTrueDir is saved with it.
     */
    private boolean insertAPT(FIFDatabase navDB, String destPathNew, NavItem gps, RWY[] rwyA, RWY[] rwyB, Vhf[] vhfs, int vhfNum) {
        if (isInBlackList(gps.icao)) return false;
        getMainRWYDir(gps, rwyA);
        // Creates the per-airport subfolder named after the ICAO code; insertRWYs writes runway
        // items into this same path.
        long idlist = navDB.insertNewNavItemFolder(destPathNew, gps.icao, false, -1, gps.notes, (int) FIFLicence.getMobileNum(), 1);
        if (idlist == -1) {
            return false;
        }
        if (!navDB.insertNavItemToTable(destPathNew + "/" + gps.icao, gps)) {
            return false;
        }
        insertRWYs(navDB, destPathNew, gps, rwyA);
        insertRWYs(navDB, destPathNew, gps, rwyB);
        insertVHFs(navDB, gps, vhfs, vhfNum);
        return true;
    }

    /**
     * Returns the number of airports inserted, or a negative parse error code. Nesting is tracked
     * with boolean flags set on start tags and cleared on end tags, and each text node is routed
     * by the most recent start tag name held in `last`.
     */
    private int parseAirports(FIFDatabase navDB, XmlPullParser parser, String destPathNew) {
        int i = 0;
        int eventType;
        String last = "";
        String nodename = "";
        boolean isInAirport = false;
        boolean isInGeneral = false;
        boolean isInTechnical = false;
        boolean isInRwys = false;
        boolean isInRadio = false;
        RWY[] rwysA = new RWY[MAX_RWYS];
        RWY[] rwysB = new RWY[MAX_RWYS];
        Vhf[] vhfs = new Vhf[MAX_VHFS];

        NavItem apt = null;
        int vhfnum = 0;

        int date = NavItem.getIntDateFromAiracCycle(AIRAC_CYCLE);

        try {
            // Initialized before the loop so the arrays never hold null, even if runway or radio
            // text appears before any Airport start tag.
            cleanRWYs(rwysA, rwysB);
            cleanVHFs(vhfs);
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        last = parser.getName();

                        if (last.equalsIgnoreCase("Airport")) isInAirport = true;
                        else if (last.equalsIgnoreCase("GeneralInformation")) isInGeneral = true;
                        else if (last.equalsIgnoreCase("TechnicalInformation")) isInTechnical = true;
                        else if (last.equalsIgnoreCase("Rwys")) isInRwys= true;
                        else if (last.equalsIgnoreCase("RadioFrequencies")) isInRadio = true;

                        //start of airport new rec
                        if (last.equalsIgnoreCase("Airport")) {
                            cleanRWYs(rwysA, rwysB);        //clean data belonging to last airport
                            cleanVHFs(vhfs);
                            vhfnum = 0;
                            apt = new NavItem();
                            apt.itemType = 8;
                            apt.detail = 100;               //unknown (invalid to start with)
                            apt.issueDate = date;
                            apt.issueType = 1;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Whitespace between elements also arrives here, but `last` is cleared on
                        // every end tag, so such text matches no tag name and is ignored.
                        String v = parser.getText().trim(); //returns the text, e.g. <tag>text</tag> or the text between the name and /name

                        //alternate name and code for AvioportoLano
                        if (isInAirport) if (last.equalsIgnoreCase ("AvioportolanoCode")) apt.icao = v;

                        if (isInAirport && isInGeneral) {
                            if (last.equalsIgnoreCase("IcaoCode") && !v.isEmpty()) apt.icao = v;
                            if (last.equalsIgnoreCase("Name")) apt.notes = v;
                            if (last.equalsIgnoreCase("Dismissed")) apt.itemId = getDismissed(v);
                            if (last.equalsIgnoreCase("AvioportolanoNote")) apt.description = v;
                            if (last.equalsIgnoreCase("Country")) apt.country = getCountryCode(v);
                            // Typology also writes description, so it replaces any
                            // AvioportolanoNote read earlier in the same airport.
                            if (last.equalsIgnoreCase("Typology")) {
                                apt.detail = getDetail(v);
                                apt.description = v;     //original
                            }
                        }
                        if (isInAirport && isInTechnical) {
                            if (last.equalsIgnoreCase("Elevation")) apt.elev = getElev(v);
                            if (last.equalsIgnoreCase("Latitude")) {
                                if (!apt.parseLatitude(v)) apt.latitude = -1000000.0;               //if error, mark as invalid
                            }
                            if (last.equalsIgnoreCase("Longitude")) {
                                if (!apt.parseLongitude(v)) apt.longitude = -1000000.0;            //if error, mark as invalid
                            }
                        }
                        if (isInAirport && isInRwys) {
                            // Surface and width tags are matched by prefix, while threshold and
                            // end tags are matched by suffix. getRWY and getRWYIndex then derive
                            // the runway index, and the A or B side, from the rest of the tag
                            // name.
                            if (last.startsWith("SurfaceRwy")) {
                                if (!addSurfaceToRWY(last, v, rwysA, rwysB)) Log.d("AAA", apt.icao + ", Unknown surface = " + v);
                            }
                            if (last.startsWith("WidthRwy")) {
                                if (!addRWYWidth(last, v, rwysA, rwysB)) Log.d("AAA", apt.icao + ", Unknown width = " + v);
                            }
                            if (last.endsWith("ThrName")) {
                                // "NIL" is a normal way to leave a value empty, so it is not
                                // logged as an error.
                                if (!addThrName(last, v, rwysA, rwysB)) if (!v.equalsIgnoreCase("NIL")) Log.d("AAA", apt.icao + ", Bad Thr Name = " + v);
                            }
                            if (last.endsWith("ThrLat")) {
                                if (!addThrLat(last, v, rwysA, rwysB)) if (!v.equalsIgnoreCase("NIL")) Log.d("AAA", apt.icao + ", Bad Thr Lat = " + v);
                            }
                            if (last.endsWith("ThrLon")) {
                                if (!addThrLon(last, v, rwysA, rwysB)) if (!v.equalsIgnoreCase("NIL")) Log.d("AAA", apt.icao + ", Bad Thr Lon = " + v);
                            }
                            if (last.endsWith("EndLat")) {
                                if (!addEndLat(last, v, rwysA, rwysB)) if (!v.equalsIgnoreCase("NIL")) Log.d("AAA", apt.icao + ", Bad End Lat = " + v);
                            }
                            if (last.endsWith("EndLon")) {
                                if (!addEndLon(last, v, rwysA, rwysB)) if (!v.equalsIgnoreCase("NIL")) Log.d("AAA", apt.icao + ", Bad End Lon = " + v);
                            }
                        }

                        // Text is written into the slot for the frequency currently open; the slot
                        // index advances only when a RadioFrequency element closes.
                        if (isInAirport && isInRadio && (vhfnum < MAX_VHFS)) {
                            if (last.contentEquals("Service")) vhfs[vhfnum].type = Vhf.getVhfType(v);
                            if (last.contentEquals("CallSign")) vhfs[vhfnum].callSign = v;
                            if (last.contentEquals("Frequency")) vhfs[vhfnum].frequency = v;

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        nodename = parser.getName();

                        if (nodename.equalsIgnoreCase("Airport")) isInAirport = false;
                        else if (nodename.equalsIgnoreCase("GeneralInformation")) isInGeneral = false;
                        else if (nodename.equalsIgnoreCase("TechnicalInformation")) isInTechnical = false;
                        else if (nodename.equalsIgnoreCase("Rwys")) isInRwys = false;
                        else if (nodename.equalsIgnoreCase("RadioFrequencies")) isInRadio = false;

                        if (nodename.equalsIgnoreCase("RadioFrequency")) {
                            vhfnum++;
                        }

                        //last in airport loop - insert apt
                        if (nodename.equalsIgnoreCase("Airport")) {
                            apt.name = apt.icao;    //name is always icao
                            int result = testAirport(apt);      //works because itemId is used for isDismissed in import
                            if (result == ERR_DETAIL_MILITARY || result == ERR_DISMISSED) {     //normal cases - dismissed manually or military
                                //nothing to do - airport is skipped
                            }
                            else {
                                if (result != NO_ERR) {
                                    Log.d("AAA", "Error " + result + ", icao = " + apt.icao + ", Notes = " + apt.notes);
                                }
                                else if (insertAPT(navDB, destPathNew, apt, rwysA, rwysB, vhfs, vhfnum)) i++;
                            }
                            // Cleared so that text arriving after this airport and before the next
                            // Airport tag fails instead of being written onto a record that has
                            // already been handled.
                            apt = null;
                        }


                        last = "";
                        break;
                }

                eventType = parser.next();
            } //end of loop

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return ERR_PARSE_ERR_1;
        }
        catch (IOException e) {
            e.printStackTrace();
            return ERR_PARSE_ERR_2;
        }
        catch (Exception e) {
            e.printStackTrace();
            return ERR_OTHER;
        }


        return i;
    }

    /**
     * Returns the inserted airport count, a negative code from parseAirports,
     * ERR_DB_PATH_MUST_BE_EMPTY when the destination already holds items or folders, or
     * ERR_FILE_READ_ERROR when opening or setting up the parser throws.
     */
    public int importAirports(Context context, FIFDatabase navDb, String destPathNew, String sourceFolder,  String fileName) {

        if (getNavItemNum(navDb, destPathNew) + getFolderNum(navDb, destPathNew) != 0) return ERR_DB_PATH_MUST_BE_EMPTY;   //target DB is not empty

        InputStream istream = null;
        try {
            File sourceFile = new File(sourceFolder + "/" + fileName);
            istream = new FileInputStream(sourceFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null encoding leaves the parser to detect the encoding from the XML content.
            parser.setInput(istream, null);
            // parseAirports catches its own exceptions, so a parse failure comes back here as a
            // return value and the stream is still closed on the normal path.
            int airportNum = parseAirports(navDb, parser, destPathNew);
            istream.close();
            return airportNum;
        }
        catch (Exception e) {
            if (istream != null) {
                try {istream.close();}
                catch (IOException e1) {}
            }
            return ERR_FILE_READ_ERROR;
        }

    }

    /**
     * Only logs results. It iterates every airport-type item under AVIO_FOLDER and its subfolders,
     * takes column 0 of each row as an ICAO code, and reports how many matching items exist under
     * a fixed country path for that code.
     */
    private void testAirports(Context context, FIFDatabase db) {
        //get Avio items
        Cursor apList = db.getNavItemsListBoxCursorWithSubFolders(AVIO_FOLDER, "SELECT text_res1", 8, -1, "", "", "", true, true, "");
        if (apList == null) {
            Log.d("AAA", "Error finding Avio");
            return;
        }

        Log.d("AAA", "Avioportolano Items = " + apList.getCount());

        // The inner cursor for each code is closed as soon as it has been counted, so only two
        // cursors are ever open at once.
        apList.moveToFirst();
        while (!apList.isAfterLast()){
            String icao = apList.getString(0);
            Cursor apList1 = db.getNavItemsListBoxCursorWithSubFolders("World database/Italy/Airports/" + icao, "SELECT text_res1", 8, -1, "", "", "", true, true, "");
            if (apList1 == null)  Log.d("AAA", "Cursor error = " + icao);
            else {
                if (apList1.getCount() > 0) Log.d("AAA", icao + ", founded = " + apList1.getCount());
                apList1.close();
            }
            apList.moveToNext();
        }
        apList.close();
}

    /**
     * Shows a toast on the calling thread, then runs the check on a new thread after a two-second
     * pause. An interrupted pause simply lets the check start early. The thread opens its own
     * read-only database and closes it when done.
     */
    public void testAirportsThread(Context context) {
        InfoEngine.toast(context, "Test Avioportolano", 0);
        new Thread() {
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                }

                FIFDatabase navDB = new FIFDatabase();
                navDB.openForReadOnly();
                testAirports(context, navDB);
                navDB.close();
                Log.d("AAA", "Avioportolano check finished" + AVIO_FOLDER);
            }
        }.start();
    }


}
