/*
 * Holds, for one map and zoom level, a visibility flag and include/exclude word lists for each
 * airspace category. Controlled zones are split by class and ZODAN airspaces by type, each in its
 * own array. Each category is a Set whose preference keys combine a master key, a type key and the
 * zoom level, so one stored configuration exists per map and zoom. The preferences constructor
 * loads all Sets and the copy constructor duplicates them. The preset methods overwrite only
 * visibility flags, and saveToPreferences writes the Sets through a caller-supplied editor, which
 * the caller must still commit or apply.
 */
package gps.ils.vor.glasscockpit.data.airspace;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;

// Class holds airspace filtering data
public class AirspaceFilter {

    /**
     * Sizes of the zoneCont and zodan arrays. Index 0 of each holds the undefined or unknown
     * class, so zoneCont covers classes 0 to 8 and zodan covers types 0 to 9.
     */
    private static final int MAX_ZONE_CLASS = 9;
    private static final int MAX_ZODAN_CLASS = 10;

    /**
     * The filter for one category. The final fields fix its identity and zoom limits at
     * construction; only isVisible, contain and exclude change afterwards.
     */
    public static class Set {
        // ------------- Properties -----------------
        /** Whether visible */
        public boolean isVisible;
        /** List of words which must be contained in the name */
        public String contain;
        /** List of words which must not be contained in the name */
        public String exclude;

        /**
         * masterPrefsKey, typeKey and zoomLevel together form every preference key of this Set.
         * maxAvailableZoom bounds isAvailable, and maxDefaultTrueZoom decides the default
         * visibility.
         */
        private final String masterPrefsKey;
        private final String typeKey;
        private final int maxAvailableZoom;
        private final int maxDefaultTrueZoom;
        private final int zoomLevel;

        private static final String PREF_KEY_IS_VISIBLE = "_isVisible";
        private static final String PREF_KEY_ONLY_WITH_WORDS = "_isOnlyWithWords";
        private static final String PREF_KEY_AVOID_WORDS = "_avoidWords";


        /**
         * Produces a Set not bound to preferences, with empty keys, all limits at 0 and visibility
         * off. Calling setDefault on such a Set makes it visible, because its zoom of 0 is not
         * above its default limit of 0.
         */
        public Set() {
            masterPrefsKey = "";
            typeKey = "";
            maxAvailableZoom = 0;
            maxDefaultTrueZoom = 0;
            zoomLevel = 0;
            isVisible = false;
            contain = "";
            exclude = "";
        }

        public Set(SharedPreferences sharedPref, String masterPrefsKey, int zoomLevel, String typeKey,
                   int maxAvailableZoom, int maxDefaultTrueZoom) {
            this.masterPrefsKey = masterPrefsKey;
            this.zoomLevel = zoomLevel;
            this.typeKey = typeKey;
            this.maxAvailableZoom = maxAvailableZoom;
            this.maxDefaultTrueZoom = maxDefaultTrueZoom;
            // A missing key falls back to visible only up to maxDefaultTrueZoom. For example,
            // pattern has limit 7, so it defaults to visible at zoom 7 and hidden at zoom 8.
            // Missing word lists default to empty strings.
            isVisible = sharedPref.getBoolean(getPrefsKey(PREF_KEY_IS_VISIBLE), zoomLevel <= maxDefaultTrueZoom);
            contain = sharedPref.getString(getPrefsKey(PREF_KEY_ONLY_WITH_WORDS), "");
            exclude = sharedPref.getString(getPrefsKey(PREF_KEY_AVOID_WORDS), "");
        }

        /**
         * Copies field by field. Strings are immutable, so sharing the word lists does not tie the
         * two Sets together: assigning a new string to one leaves the other unchanged.
         */
        public Set(Set c) {
            masterPrefsKey = c.masterPrefsKey;
            typeKey = c.typeKey;
            maxAvailableZoom = c.maxAvailableZoom;
            maxDefaultTrueZoom = c.maxDefaultTrueZoom;
            zoomLevel = c.zoomLevel;

            isVisible = c.isVisible;
            contain = c.contain;
            exclude = c.exclude;
        }

        // Returns preference name
        private String getPrefsKey(String key) { return masterPrefsKey + "_" + typeKey + "_z" + zoomLevel + key; }

        /**
         * A Set is available at zooms up to and including maxAvailableZoom; with 11, zoom 11 is
         * available and zoom 12 is not.
         */
        public boolean isAvailable(int zoomLevel) { return zoomLevel <= maxAvailableZoom; }

        public void saveToPreferences(SharedPreferences.Editor editor) {
            // Keys follow getPrefsKey: master "Map", type "tmz" and zoom 3 give
            // "Map_tmz_z3_isVisible".
            editor.putBoolean(getPrefsKey(PREF_KEY_IS_VISIBLE), isVisible);
            // Word lists are normalized only when saved, so in-memory values keep the user's
            // spacing until they are reloaded.
            editor.putString(getPrefsKey(PREF_KEY_ONLY_WITH_WORDS), normalizeWords(contain));
            editor.putString(getPrefsKey(PREF_KEY_AVOID_WORDS), normalizeWords(exclude));
        }

        /**
         * Null becomes an empty string. Otherwise the ends are trimmed and each run of whitespace
         * collapses to one space, so "  a   b " gives "a b".
         */
        private static String normalizeWords(String words) {
            if (words == null) return "";
            return words.trim().replaceAll("\\s+", " ");
        }

        /**
         * Restores the same defaults that the preferences constructor uses when nothing is stored.
         */
        public void setDefault() {
            isVisible = zoomLevel <= maxDefaultTrueZoom;
            contain = "";
            exclude = "";
        }
    }


    // -------------------- Properties --------------------
    public Set undefined;
    public Set pattern;
    public Set tmz;
    public Set rmz;
    public Set park;
    public Set para;
    public Set ara;
    public Set glider;
    public Set notam;
    /**
     * notamFilter is a NOTAM search setting loaded through NearbyObjects, outside the Set
     * machinery; the default constructor leaves it null.
     */
    public NotamSearchSettings notamFilter;
    public Set fir;
    public Set fis;
    public Set golf;
    /** Class of zone contact airspaces filter, for not set index 0 is used */
    public Set[] zoneCont = new Set[MAX_ZONE_CLASS];
    /** ZODAN airspace types filter, for unknown type index 0 is used */
    public Set[] zodan = new Set[MAX_ZODAN_CLASS];


    // Filling in default settings
    public AirspaceFilter() {
        // Every Set here is unbound and hidden, so this filter shows nothing until it is loaded,
        // copied or set by a preset method.
        undefined = new Set();
        pattern = new Set();
        tmz = new Set();
        rmz = new Set();
        park = new Set();
        para = new Set();
        golf = new Set();
        ara = new Set();
        glider = new Set();
        notam = new Set();
        fir = new Set();
        fis = new Set();
        notamFilter = null;

        // Set all Zone contact airspaces

        // clazz=0 - undefined
        for (int clazz = 0; clazz < MAX_ZONE_CLASS; clazz++ ) {
            zoneCont[clazz] = new Set();
        }

        // Set ZODA+N airspace types

        // clazz=0 - undefined
        for (int clazz = 0; clazz < MAX_ZODAN_CLASS; clazz++) {
            zodan[clazz] = new Set();
        }
    }



    public AirspaceFilter(SharedPreferences sharedPref, String masterPrefsKey, int zoomLevel) {
        // The NOTAM Set is bounded by the NOTAM zoom limit, and FIR and FIS by the last zoom index
        // (with 12 zoom levels, index 11). The other categories use 11 as their available limit
        // and 7, 10 or 11 as their default-visible limit.
        int maxZoomForNotam = NotamFaaHelper.getMaxNotamZoomLevel();
        int maxZoomLevel = MapZoom.getZoomCount() - 1;
        undefined = new Set(sharedPref, masterPrefsKey, zoomLevel, "undefined", 11, 11);
        pattern = new Set(sharedPref, masterPrefsKey, zoomLevel, "pattern", 11, 7);
        tmz = new Set(sharedPref, masterPrefsKey, zoomLevel, "tmz", 11, 11);
        rmz = new Set(sharedPref, masterPrefsKey, zoomLevel, "rmz", 11, 11);
        park = new Set(sharedPref, masterPrefsKey, zoomLevel, "park", 11, 11);
        para = new Set(sharedPref, masterPrefsKey, zoomLevel, "para", 11, 11);
        golf = new Set(sharedPref, masterPrefsKey, zoomLevel, "golf", 11, 7);
        ara = new Set(sharedPref, masterPrefsKey, zoomLevel, "ara", 11, 10);
        glider = new Set(sharedPref, masterPrefsKey, zoomLevel, "glider", 11, 10);
        notam = new Set(sharedPref, masterPrefsKey, zoomLevel, "notam", maxZoomForNotam, maxZoomForNotam);
        fir = new Set(sharedPref, masterPrefsKey, zoomLevel, "fir", maxZoomLevel, maxZoomLevel);
        fis = new Set(sharedPref, masterPrefsKey, zoomLevel, "fis", maxZoomLevel, maxZoomLevel);
        notamFilter = NearbyObjects.loadNotamFilter(sharedPref, masterPrefsKey, zoomLevel);
        // NOTAM visibility is stored under its own key and is never visible above the NOTAM zoom limit
        notam.isVisible = sharedPref.getBoolean("ShowInMapNotam" + masterPrefsKey + zoomLevel, zoomLevel <= maxZoomForNotam);
        // The NOTAM key has no separators, so master "Map" at zoom 3 reads "ShowInMapNotamMap3". A
        // stored true above the limit is still overridden here.
        if (zoomLevel > maxZoomForNotam) notam.isVisible = false;

        // Set all Zone contact airspaces

        zoneCont[0] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zoneCont_undefined", 11, 11);
        // Indices 1 to 7 are classes A to G, and 8 is ATZ, the same class number Airspace.checkATZ
        // assigns. ATZ alone defaults to visible only up to zoom 10.
        zoneCont[1] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zoneCont_A", 11, 11);
        zoneCont[2] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zoneCont_B", 11, 11);
        zoneCont[3] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zoneCont_C", 11, 11);
        zoneCont[4] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zoneCont_D", 11, 11);
        zoneCont[5] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zoneCont_E", 11, 11);
        zoneCont[6] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zoneCont_F", 11, 11);
        zoneCont[7] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zoneCont_G", 11, 11);
        zoneCont[8] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zoneCont_ATZ", 11, 10);

        // Set ZODA+N airspace types

        zodan[0] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_unknown", 11, 11);
        // ZODAN indices follow the type key names, and all ten types default to visible up to zoom
        // 11.
        zodan[1] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_restricted", 11, 11);
        zodan[2] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_danger", 11, 11);
        zodan[3] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_alert", 11, 11);
        zodan[4] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_military", 11, 11);
        zodan[5] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_LFA", 11, 11);
        zodan[6] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_prohibited", 11, 11);
        zodan[7] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_warning", 11, 11);
        zodan[8] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_TSA", 11, 11);
        zodan[9] = new Set(sharedPref, masterPrefsKey, zoomLevel, "zodan_TRA", 11, 11);
    }


    // ---------------------------
    public AirspaceFilter(AirspaceFilter f) {
        // Every Set, including each array entry, gets a new object, so presets applied to the copy
        // leave f unchanged.
        undefined = new Set(f.undefined);
        pattern = new Set(f.pattern);
        tmz = new Set(f.tmz);
        rmz = new Set(f.rmz);
        park = new Set(f.park);
        para = new Set(f.para);
        golf = new Set(f.golf);
        ara = new Set(f.ara);
        glider = new Set(f.glider);
        notam = new Set(f.notam);
        fir = new Set(f.fir);
        fis = new Set(f.fis);
        // Every Set is copied field by field. The notam filter is passed to
        // a JSON round trip (as NearbyObjects.getNotamFilter copies it).
        notamFilter = NotamSearchSettings.fromJson(NotamSearchSettings.toJson(f.notamFilter));

        // Set all Zone contact airspaces
        for (int clazz = 0; clazz < MAX_ZONE_CLASS; clazz++ )
            zoneCont[clazz] = new Set(f.zoneCont[clazz]);

        // Set ZODA+N airspace types
        for (int clazz = 0; clazz < MAX_ZODAN_CLASS; clazz++ )
            zodan[clazz] = new Set(f.zodan[clazz]);
    }


    // ---------- Static methods to work with shared preferences ------------

    /** Gets whether airspace polygons should be displayed at all */
    public static boolean isAirspaceDisplayed(SharedPreferences sharedPref, String mapName) {
        // The master switch is stored per map only, for example "Map_airspacesMasterSwitch",
        // independent of zoom level, and it defaults to on.
        return sharedPref.getBoolean(mapName + "_airspacesMasterSwitch", true);
    }

    /** Sets whether airspace polygons should be displayed at all */
    public static void setAirspaceDisplaying(SharedPreferences.Editor editor, String mapName, boolean value) {
        editor.putBoolean(mapName + "_airspacesMasterSwitch", value);
    }

    // ------------------ Properties Methods ---------------------

    public void loadDefault() {
        // Resets every Set, notam included, to its zoom-based default; notamFilter is left as it
        // is.
        undefined.setDefault();
        pattern.setDefault();
        tmz.setDefault();
        rmz.setDefault();
        park.setDefault();
        para.setDefault();
        golf.setDefault();
        ara.setDefault();
        glider.setDefault();
        notam.setDefault();
        fir.setDefault();
        fis.setDefault();

        // Default for all Zone contact airspaces
        for (int clazz = 0; clazz < MAX_ZONE_CLASS; clazz++ )
            zoneCont[clazz].setDefault();

        // Default for all ZODA+N airspace types
        for (int clazz = 0; clazz < MAX_ZODAN_CLASS; clazz++ )
            zodan[clazz].setDefault();
    }



    // --------------------------------------------------------------
    public void saveToPreferences(SharedPreferences.Editor editor) {
        // The notam Set and notamFilter are not written here; notam visibility is read from its
        // own key in the preferences constructor.
        undefined.saveToPreferences(editor);
        pattern.saveToPreferences(editor);
        tmz.saveToPreferences(editor);
        rmz.saveToPreferences(editor);
        park.saveToPreferences(editor);
        para.saveToPreferences(editor);
        golf.saveToPreferences(editor);
        ara.saveToPreferences(editor);
        glider.saveToPreferences(editor);
        fir.saveToPreferences(editor);
        fis.saveToPreferences(editor);

        for (int clazz = 0; clazz < MAX_ZONE_CLASS; clazz++ )
            zoneCont[clazz].saveToPreferences(editor);

        for (int clazz = 0; clazz < MAX_ZODAN_CLASS; clazz++ )
            zodan[clazz].saveToPreferences(editor);
    }


    // --------------------------------------------------------------
    public void setFirFisOnly() {
        // Hides every category except FIR and FIS; the notam Set and notamFilter keep their
        // current values.
        undefined.isVisible = false;
        pattern.isVisible = false;
        tmz.isVisible = false;
        rmz.isVisible = false;
        park.isVisible = false;
        para.isVisible = false;
        golf.isVisible = false;
        ara.isVisible = false;
        glider.isVisible = false;

        // Hide all ZODA+N airspace types
        for (int clazz = 0; clazz < MAX_ZODAN_CLASS; clazz++ )
            zodan[clazz].isVisible = false;

        // Hide all Zone contact airspaces
        for (int clazz = 0; clazz < MAX_ZONE_CLASS; clazz++ )
            zoneCont[clazz].isVisible = false;

        fir.isVisible = true;
        fis.isVisible = true;
    }

    /** Sets only FIR objects visible */
    public void setFirOnly() {
        // setFirOnly and setFisOnly both start from setFirFisOnly and then hide the other of FIR
        // and FIS.
        setFirFisOnly();
        fis.isVisible = false;
    }

    /** Sets only FIS objects visible */
    public void setFisOnly() {
        setFirFisOnly();
        fir.isVisible = false;
    }


    // --------------------------------------------------------------
    public void setForNotam() {
        // Unlike setFirFisOnly, this preset also hides NOTAM airspaces, while controlled zones of
        // classes 1 to 7 stay visible along with FIR and FIS.
        undefined.isVisible = false;
        pattern.isVisible = false;
        tmz.isVisible = false;
        rmz.isVisible = false;
        park.isVisible = false;
        para.isVisible = false;
        golf.isVisible = false;
        ara.isVisible = false;
        glider.isVisible = false;
        notam.isVisible = false;

        // Hide all ZODA+N airspace types
        for (int clazz = 0; clazz < MAX_ZODAN_CLASS; clazz++ )
            zodan[clazz].isVisible = false;

        // Set all Zone contact airspaces except undefined and ATZ visible
        for (int clazz = 0; clazz < MAX_ZONE_CLASS; clazz++ )
            zoneCont[clazz].isVisible = true;

        // ATZ and undefined not using for NOTAM
        zoneCont[0].isVisible = false;
        zoneCont[8].isVisible = false;

        fir.isVisible = true;
        fis.isVisible = true;
    }


    /** Sets airspaces for warning zone window by default */
    public void setForWarningDefault() {
        // The notam Set and notamFilter are not changed by this preset.
        undefined.isVisible = false;
        pattern.isVisible = false;
        glider.isVisible = true;
        tmz.isVisible = true;
        rmz.isVisible = true;
        park.isVisible = true;
        para.isVisible = true;
        golf.isVisible = true;
        ara.isVisible = true;

        // Set all ZODA+N airspace types visible
        for (int clazz = 0; clazz < MAX_ZODAN_CLASS; clazz++ )
            zodan[clazz].isVisible = true;

        // Set only Zone contact airspaces A, B, C, D and ATZ visible
        zoneCont[0].isVisible = false;
        zoneCont[1].isVisible = true;
        zoneCont[2].isVisible = true;
        zoneCont[3].isVisible = true;
        zoneCont[4].isVisible = true;
        zoneCont[5].isVisible = false;
        zoneCont[6].isVisible = false;
        zoneCont[7].isVisible = false;
        zoneCont[8].isVisible = true;

        fir.isVisible = true;
        fis.isVisible = true;
    }

    /** Gets a string describing visibility of the features */
    @Override
    public String toString() {
        // Lists only the undefined, pattern, controlled-zone, TMZ, RMZ, park, para, golf and ARA
        // flags; ZODAN, glider, NOTAM, FIR and FIS are left out. Zone class names come from
        // AirspaceItem.getClassName for indices 0 to 8.
        String info = "";

        for (int clazz = 0; clazz < MAX_ZONE_CLASS; clazz++ )
            info += ", " + AirspaceItem.getClassName(clazz) + "=" + zoneCont[clazz].isVisible;

        return 	"Undefined=" + undefined.isVisible + ", mPattern_O=" + pattern.isVisible +
                info +
                ", TMZ=" + tmz.isVisible +
                ", RMZ=" + rmz.isVisible +
                ", Park"  + park.isVisible +
                ", Para"  + para.isVisible +
                ", Golf" + golf.isVisible +
                ", ARA"  + ara.isVisible;
    }
}
