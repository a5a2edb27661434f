/*
 * Holds the visibility, label and word-filter settings for each airspace category at a single map
 * zoom level, loaded from and saved to SharedPreferences. Each category is an AirspaceTypeConfig
 * whose preference keys combine a master key, a type key and the zoom. Its defaults come from zoom
 * thresholds: visible by default up to maxDefaultTrueZoom, and hidden wherever isAvailableAtZoom
 * is false. The prefs constructor builds every config for one zoom, and getSettingFor maps an
 * AirspaceItem's type and airspaceClass to its config. The static helpers build a complete
 * settings object per zoom to test an item, while the no-argument constructor gives all-hidden
 * configs for in-memory queries.
 */
package gps.ils.vor.glasscockpit.data.airspace;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;

import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

public class AirspaceSettings {
    /**
     * Above this zoom the constructor forces showLabel off, whatever was stored.
     */
    public static final int LABEL_MAX_ZOOM = 9;
    /**
     * When nothing is stored, labels default to on only up to this zoom, and only while
     * defaultShowLabel is true.
     */
    public static final int LABEL_DEFAULT_ON_MAX_ZOOM = 8;

    /**
     * Settings for one airspace category at one zoom level. The public fields hold the current
     * values, and the final fields fix the preference key and the zoom limits.
     */
    public static class AirspaceTypeConfig {
        private static final String PREF_KEY_IS_VISIBLE = "_isVisible";
        private static final String PREF_KEY_ACTIVATED_ONLY = "_activatedOnly";
        private static final String PREF_KEY_SHOW_LABEL = "_showLabel";
        private static final String PREF_KEY_ONLY_WITH_WORDS = "_isOnlyWithWords";
        private static final String PREF_KEY_AVOID_WORDS = "_avoidWords";

        private final String masterPrefsKey;
        private final int zoomLevel;
        private final String typeKey;
        private final int maxAvailableZoom;
        private final int maxDefaultTrueZoom;
        /**
         * MAX_VALUE and MIN_VALUE make the extra zoom range empty, so only maxAvailableZoom
         * applies until setZoomRanges is called.
         */
        private int alsoAvailableFromZoom = Integer.MAX_VALUE;
        private int alsoAvailableToZoom = Integer.MIN_VALUE;
        private int alsoDefaultTrueToZoom = Integer.MIN_VALUE;

        public boolean isVisible;
        public boolean activatedOnly;
        public boolean showLabel;
        /**
         * True until loadLabelSetting sets it false. It also decides the label default in
         * resetToDefaults.
         */
        private boolean defaultShowLabel = true;
        public String contain;
        public String exclude;

        // Constructor for empty config
        public AirspaceTypeConfig() {
            // Everything is hidden and the filters are empty. The key parts are empty strings, so
            // these configs are meant to be changed in memory rather than saved.
            this.masterPrefsKey = "";
            this.typeKey = "";
            this.maxAvailableZoom = 0;
            this.maxDefaultTrueZoom = 0;
            this.zoomLevel = 0;
            isVisible = false;
            activatedOnly = false;
            showLabel = false;
            contain = "";
            exclude = "";
        }

        // Constructor reading the settings for the given zoom level
        public AirspaceTypeConfig(SharedPreferences prefs, String masterKey, int zoomLevel, String typeKey, int maxAvailableZoom, int maxDefaultTrueZoom) {
            this.masterPrefsKey = masterKey;
            this.zoomLevel = zoomLevel;
            this.typeKey = typeKey;
            this.maxAvailableZoom = maxAvailableZoom;
            this.maxDefaultTrueZoom = maxDefaultTrueZoom;

            // The stored value wins; otherwise the default is zoom <= maxDefaultTrueZoom. For
            // example, pattern has 7, so it defaults to visible at zoom 7 and hidden at zoom 8.
            // Passing -1 makes the default hidden at every zoom.
            isVisible = prefs.getBoolean(key(PREF_KEY_IS_VISIBLE), zoomLevel <= maxDefaultTrueZoom);

            activatedOnly = prefs.getBoolean(key(PREF_KEY_ACTIVATED_ONLY), false);
            // defaultShowLabel is still true here, because loadLabelSetting can only run after
            // construction.
            showLabel = prefs.getBoolean(key(PREF_KEY_SHOW_LABEL), defaultShowLabel && zoomLevel <= LABEL_DEFAULT_ON_MAX_ZOOM);
            contain = prefs.getString(key(PREF_KEY_ONLY_WITH_WORDS), "");
            exclude = prefs.getString(key(PREF_KEY_AVOID_WORDS), "");

            // Availability overrides even a stored true. At this point the extra range is still
            // empty, so only maxAvailableZoom counts.
            if (!isAvailableAtZoom(zoomLevel))
                isVisible = false;

            if (zoomLevel > LABEL_MAX_ZOOM) {
                showLabel = false;
            }
        }

        // Copy constructor
        public AirspaceTypeConfig(AirspaceTypeConfig source) {
            // The strings are immutable, so sharing contain and exclude with the source is enough
            // to keep the copy independent.
            this.masterPrefsKey = source.masterPrefsKey;
            this.typeKey = source.typeKey;
            this.maxAvailableZoom = source.maxAvailableZoom;
            this.maxDefaultTrueZoom = source.maxDefaultTrueZoom;
            this.zoomLevel = source.zoomLevel;

            this.alsoAvailableFromZoom = source.alsoAvailableFromZoom;
            this.alsoAvailableToZoom = source.alsoAvailableToZoom;
            this.alsoDefaultTrueToZoom = source.alsoDefaultTrueToZoom;

            this.isVisible = source.isVisible;
            this.activatedOnly = source.activatedOnly;
            this.showLabel = source.showLabel;
            this.defaultShowLabel = source.defaultShowLabel;
            this.contain = source.contain;
            this.exclude = source.exclude;
        }

        /**
         * Must be called after the constructor. It widens availability to fromZoom..toZoom and
         * rereads isVisible with a default that also covers fromZoom..maxDefaultTrueToZoom.
         * Example: if getZoomCount() returned 15, zone A gets (12, 14, 13) and maxAvailableZoom
         * 11, so it becomes available at 12 to 14 and defaults to visible at 12 and 13.
         */
        public final void setZoomRanges(SharedPreferences prefs, int fromZoom, int toZoom, int maxDefaultTrueToZoom) {
            this.alsoAvailableFromZoom = fromZoom;
            this.alsoAvailableToZoom = toZoom;
            this.alsoDefaultTrueToZoom = maxDefaultTrueToZoom;

            // Only visibility is reread here; the label and filter values stay as the constructor
            // loaded them.
            isVisible = prefs.getBoolean(key(PREF_KEY_IS_VISIBLE),
                    (zoomLevel <= maxDefaultTrueZoom) ||
                    (zoomLevel >= alsoAvailableFromZoom && zoomLevel <= alsoDefaultTrueToZoom));

            if (!isAvailableAtZoom(zoomLevel))
                isVisible = false;
        }

        /**
         * save and every read build keys through this method, so changing the format orphans
         * values already stored.
         */
        public final String key(String suffix) {
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(masterPrefsKey).append("_").append(typeKey).append("_z");
            return StringUtils.buildZoomKey(keyBuilder, zoomLevel, suffix);
        }

        /**
         * Two ranges joined by OR: zero to maxAvailableZoom, plus the extra range from
         * setZoomRanges.
         */
        public final boolean isAvailableAtZoom(int zoom) {
            return zoom <= maxAvailableZoom || (zoom >= alsoAvailableFromZoom && zoom <= alsoAvailableToZoom);
        }

        /**
         * Migrates from the legacy key only while the new key is absent. Once save has written the
         * new key, the legacy value is ignored.
         */
        public final void loadDefaultVisibility(SharedPreferences prefs, String legacyKey) {
            if (!prefs.contains(key(PREF_KEY_IS_VISIBLE))) {
                isVisible = prefs.getBoolean(legacyKey, isVisible);
                if (!isAvailableAtZoom(zoomLevel))
                    isVisible = false;
            }
        }

        public final void save(SharedPreferences.Editor editor) {
            editor.putBoolean(key(PREF_KEY_IS_VISIBLE), isVisible);
            editor.putBoolean(key(PREF_KEY_ACTIVATED_ONLY), activatedOnly);
            editor.putBoolean(key(PREF_KEY_SHOW_LABEL), showLabel);
            // Whitespace is normalised before saving: "  a   b " is stored as "a b", and null is
            // stored as an empty string.
            editor.putString(key(PREF_KEY_ONLY_WITH_WORDS), contain == null ? "" : contain.trim().replaceAll("\\s+", " "));
            editor.putString(key(PREF_KEY_AVOID_WORDS), exclude == null ? "" : exclude.trim().replaceAll("\\s+", " "));
        }

        /**
         * Rebuilds the same defaults as the constructor plus setZoomRanges. Types that went
         * through loadLabelSetting get labels off.
         */
        public final void resetToDefaults() {
            isVisible = (zoomLevel <= maxDefaultTrueZoom) ||
                    (zoomLevel >= alsoAvailableFromZoom && zoomLevel <= alsoDefaultTrueToZoom);
            if (!isAvailableAtZoom(zoomLevel))
                isVisible = false;
            activatedOnly = false;
            showLabel = defaultShowLabel && zoomLevel <= LABEL_DEFAULT_ON_MAX_ZOOM;
            contain = "";
            exclude = "";
        }

        /**
         * Makes labels default to off for this type. A stored value still wins.
         */
        public final void loadLabelSetting(SharedPreferences prefs) {
            defaultShowLabel = false;
            showLabel = prefs.getBoolean(key(PREF_KEY_SHOW_LABEL), defaultShowLabel);
        }
    }

    public AirspaceTypeConfig undefined;
    public AirspaceTypeConfig pattern;
    public AirspaceTypeConfig tmz;
    public AirspaceTypeConfig rmz;
    public AirspaceTypeConfig park;
    public AirspaceTypeConfig para;
    public AirspaceTypeConfig golf;
    public AirspaceTypeConfig ara;
    public AirspaceTypeConfig glider;
    public AirspaceTypeConfig notam;

    /**
     * Both fir and fis are available at every zoom, and both are made visible by hideAll for the
     * monitor's query.
     */
    public AirspaceTypeConfig fir;              // TYPE_US_CONTROL && airspaceClass == FAA_CLASS_US_FIR_UIR
    public AirspaceTypeConfig fis;              // all other TYPE_US_CONTROL

    /**
     * The index equals the item's airspaceClass for ZoneCont items, as getSettingFor uses it. The
     * order here must match that mapping and the type keys below.
     */
    public AirspaceTypeConfig[] zoneCont = new AirspaceTypeConfig[9];     // for TYPE_ZoneCont
    public NotamSearchSettings notamFilter = null;

    // Zones created from AUP, to be activated or not
    public AirspaceTypeConfig[] zodan = new AirspaceTypeConfig[10];


    // Constructor for empty settings
    public AirspaceSettings() {
        // All configs are empty and hidden, and notamFilter is null. Callers such as hideAll then
        // switch on the types they need.
        undefined = new AirspaceTypeConfig();
        pattern = new AirspaceTypeConfig();
        tmz = new AirspaceTypeConfig();
        rmz = new AirspaceTypeConfig();
        park = new AirspaceTypeConfig();
        para = new AirspaceTypeConfig();
        golf = new AirspaceTypeConfig();
        ara = new AirspaceTypeConfig();
        glider = new AirspaceTypeConfig();
        notam = new AirspaceTypeConfig();
        fir = new AirspaceTypeConfig();
        fis = new AirspaceTypeConfig();
        notamFilter = null;
        for (int i = 0; i < 9; i++)
            zoneCont[i] = new AirspaceTypeConfig();
        for (int i = 0; i < 10; i++)
            zodan[i] = new AirspaceTypeConfig();
    }

    // Constructor reading the settings for the given zoom level
    public AirspaceSettings (SharedPreferences prefs, String masterKey, int zoomLevelToShow) {
        // The last valid zoom index, used so fir and fis are available and visible by default at
        // every zoom.
        int lastAvailableZoom = MapZoom.getZoomCount() - 1;
        int maxNotamZoom = NotamFaaHelper.getMaxNotamZoomLevel();
        // The last two arguments are maxAvailableZoom and maxDefaultTrueZoom. For example, pattern
        // and golf are available up to 11 but visible by default only up to 7.
        undefined = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "undefined", 11, 11);
        pattern = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "pattern", 11, 7);
        tmz = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "tmz", 11, 11);
        rmz = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "rmz", 11, 11);

        park = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "park", 11, 11);
        // Called after construction for park, para, golf, ara, glider, fir and fis, so their
        // labels default to off.
        park.loadLabelSetting(prefs);

        para = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "para", 11, 11);
        para.loadLabelSetting(prefs);

        golf = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "golf", 11, 7);
        golf.loadLabelSetting(prefs);

        ara = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "ara", 11, 10);
        ara.loadLabelSetting(prefs);

        glider = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "glider", 11, 10);
        glider.loadLabelSetting(prefs);

        // NOTAM availability and default visibility both stop at the NOTAM zoom limit reported by
        // NotamFaaHelper.
        notam = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "notam", maxNotamZoom, maxNotamZoom);

        fir = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "fir", lastAvailableZoom, lastAvailableZoom);
        fir.loadLabelSetting(prefs);
        fis = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "fis", lastAvailableZoom, lastAvailableZoom);
        fis.loadLabelSetting(prefs);

        notamFilter = NearbyObjects.loadNotamFilter(prefs, masterKey, zoomLevelToShow);

        // Maintain "Show NOTAMs" switch
        String oldVisibleKey = "ShowInMapNotam" + masterKey + zoomLevelToShow;
        // Must run after notam is built. It takes the old "Show NOTAMs" value only while no
        // new-style key exists.
        notam.loadDefaultVisibility(prefs, oldVisibleKey);

        zoneCont[0] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zoneCont_undefined",  11, 11);
        zoneCont[1] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zoneCont_A",          11, 11);
        zoneCont[2] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zoneCont_B",          11, 11);
        zoneCont[3] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zoneCont_C",          11, 11);
        zoneCont[4] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zoneCont_D",          11, 11);
        // A maxDefaultTrueZoom of -1 makes E, F and G hidden by default at zooms 0 to 11 unless
        // the user turned them on.
        zoneCont[5] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zoneCont_E",          11, -1);
        zoneCont[6] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zoneCont_F",          11, -1);
        zoneCont[7] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zoneCont_G",          11, -1);
        zoneCont[8] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zoneCont_ATZ",        11, 10);

        // All three thresholds count back from the last zoom, so the extra ranges move with
        // getZoomCount().
        int toStop = MapZoom.getZoomCount() - 3;    // stop displaying at this zoom
        int toTrue = MapZoom.getZoomCount() - 2;    // display at true for some at this zoom
        int toCont = MapZoom.getZoomCount() - 1;    // continue displaying at this zoom
        for (int i = 0; i < 9; i++) {
            // ATZ gets only toStop, and its default-true bound, getZoomCount()-4, lies below that,
            // so it defaults to hidden there. A to D default to visible at toStop and toTrue. E, F
            // and G are available up to toCont but default to hidden. Undefined defaults to
            // visible only at toStop.
            if (i == 8)
                zoneCont[i].setZoomRanges(prefs, toStop, toStop, MapZoom.getZoomCount() - 4);  // ATZ
            else if (i == 1 || i == 2 || i == 3 || i == 4)
                zoneCont[i].setZoomRanges(prefs, toStop, toCont, toTrue);  // A B C D
            else if (i == 5 || i == 6 || i == 7)
                zoneCont[i].setZoomRanges(prefs, toStop, toCont, MapZoom.getZoomCount() - 4);  // E F G (none showing at toStop zoom)
            else
                zoneCont[i].setZoomRanges(prefs, toStop, toCont, toStop);  // undefined
        }

        // The index is airspaceClass minus 20; for example, class 21 maps to zodan[1]. These
        // configs get no extra zoom range.
        zodan[0] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_unknown",         11, 11);
        zodan[1] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_restricted",      11, 11);
        zodan[2] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_danger",          11, 11);
        zodan[3] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_alert",           11, 11);
        zodan[4] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_military",        11, 11);
        zodan[5] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_LFA",             11, 11);
        zodan[6] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_prohibited",      11, 11);
        zodan[7] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_warning",         11, 11);
        zodan[8] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_TSA",             11, 11);
        zodan[9] = new AirspaceTypeConfig (prefs, masterKey, zoomLevelToShow, "zodan_TRA",             11, 11);

    }

    // Copy constructor
    public AirspaceSettings(AirspaceSettings source) {
        // Each config is rebuilt, so changing the copy leaves the source untouched.
        this.undefined = new AirspaceTypeConfig (source.undefined);
        this.pattern = new AirspaceTypeConfig (source.pattern);
        this.tmz = new AirspaceTypeConfig (source.tmz);
        this.rmz = new AirspaceTypeConfig (source.rmz);
        this.park = new AirspaceTypeConfig (source.park);
        this.para = new AirspaceTypeConfig (source.para);
        this.golf = new AirspaceTypeConfig (source.golf);
        this.ara = new AirspaceTypeConfig (source.ara);
        this.glider = new AirspaceTypeConfig (source.glider);
        this.notam = new AirspaceTypeConfig (source.notam);
        this.fir = new AirspaceTypeConfig (source.fir);
        this.fis = new AirspaceTypeConfig (source.fis);

        // Deep copy NOTAM filter settings
        NotamSearchSettings sourceFilter = source.notamFilter;
        NotamSearchSettings copiedFilter;
        try {
            // Deep copy through a JSON round trip. If it throws or yields null, a new
            // NotamSearchSettings is used, so the copy's filter is never null.
            String json = NotamSearchSettings.toJson(sourceFilter);
            copiedFilter = NotamSearchSettings.fromJson(json);
            if (copiedFilter == null)
                copiedFilter = new NotamSearchSettings();
        } catch (Exception e) {
            copiedFilter = new NotamSearchSettings();
        }
        this.notamFilter = copiedFilter;

        // The arrays already exist through their field initialisers, so only the elements need
        // creating.
        for (int i = 0; i < 9; i++)
            zoneCont[i] = new AirspaceTypeConfig (source.zoneCont[i]);
        for (int i = 0; i < 10; i++)
            zodan[i] = new AirspaceTypeConfig (source.zodan[i]);
    }

    // Save to preferences
    public final void save(SharedPreferences.Editor editor) {
        // Writes every config, notam included. notamFilter is not written here.
        undefined.save(editor);
        pattern.save(editor);
        tmz.save(editor);
        rmz.save(editor);
        park.save(editor);
        para.save(editor);
        golf.save(editor);
        ara.save(editor);
        glider.save(editor);
        notam.save(editor);
        fir.save(editor);
        fis.save(editor);
        for (int i = 0; i < 9; i++)
            zoneCont[i].save(editor);
        for (int i = 0; i < 10; i++)
            zodan[i].save(editor);
    }

    // Return the zoom level nearest to currentZoom such that this type is visible at that zoom.
    // Search: first DOWN to 0, then UP to getZoomCount()-1.
    // Return -1 if no zoom level in range [0, getZoomCount()-1] shows this item.
    public static int findNearestVisibleZoom(SharedPreferences prefs, String masterKey,
                                             AirspaceItem a, int currentZoom) {
        // First check if visible at current zoom
        if (isTypeVisibleAtZoom(prefs, masterKey, a, currentZoom))
            return currentZoom;
        // Search DOWN to zoom 0
        for (int z = currentZoom - 1; z >= 0; z--)
            if (isTypeVisibleAtZoom(prefs, masterKey, a, z))
                return z;
        // Search UP to zoom getZoomCount()-1
        for (int z = currentZoom + 1; z < MapZoom.getZoomCount(); z++)
            if (isTypeVisibleAtZoom(prefs, masterKey, a, z))
                return z;
        // Example: with currentZoom 5, zooms 5, then 4 down to 0, then 6 up to the last zoom are
        // tested. Each test builds a full AirspaceSettings from prefs, so this can take up to
        // getZoomCount() builds.
        return -1;  // never visible at any zoom
    }

    public static boolean isMasterSwitchOn (SharedPreferences prefs, String masterKey) {
        // Defaults to on when the switch was never stored.
        return prefs.getBoolean(masterKey + "_airspacesMasterSwitch", true);
    }

    public static boolean areLabelsEnabled (SharedPreferences prefs, String masterKey) {
        return prefs.getBoolean(masterKey + "_airspaceLabelsMasterSwitch", true);
    }

    public static boolean isTypeVisibleAtZoom (SharedPreferences prefs, String masterKey,
                                               AirspaceItem a, int zoomLevel) {
        // A full settings object is built for one lookup, which reads every category's
        // preferences.
        AirspaceSettings settings = new AirspaceSettings(prefs, masterKey, zoomLevel);
        AirspaceTypeConfig cfg = settings.getSettingFor(a);
        // An item whose type or class has no config counts as not visible.
        return (cfg != null && cfg.isVisible);
    }

    // True if visible and no contain/exclude word filters are set
    public static boolean hasNoWordFilter (AirspaceTypeConfig c) {
        // Whitespace-only filters count as empty. A hidden type always fails, even when it has no
        // filters.
        return c.isVisible &&
                (c.contain == null || c.contain.trim().isEmpty()) &&
                (c.exclude == null || c.exclude.trim().isEmpty());
    }

    /**
     * Returns null for unknown types, and for ZoneCont or ZODAN classes outside their arrays;
     * callers must check for null. For US control, class 1400 maps to fir and every other class
     * maps to fis.
     */
    public final AirspaceTypeConfig getSettingFor(AirspaceItem a) {
        switch (a.type) {
            case 0:   return undefined;
            case 3:   return pattern;
            case 4:   return tmz;
            case 5:   return rmz;
            case 11:  return glider;
            case 10:  return ara;
            case 8:   return para;
            case 6:   return park;
            case 9:   return golf;
            case 7:     // US control
                if (a.airspaceClass == 1400)
                    return fir;
                else
                    return fis;
            case 2:     // ZoneCont
                int index = a.airspaceClass;
                if (index >= 0 && index < 9)
                    return zoneCont[index];
                else
                    return null;
            case 1:     // ZODAN
                // ZODAN classes 20 to 29 map to zodan[0] to zodan[9]; for example, class 28 maps
                // to zodan[8].
                index = a.airspaceClass - 20;
                if (index >= 0 && index < 10)
                    return zodan[index];
                else
                    return null;
            case 12:    // NOTAM
                return notam;
            default:
                return null;
        }
    }


    // Return true if restricted zones are shown only when activated
    public final boolean isRestrictedActivatedOnly() {
        // Reads only zodan[1], whatever setActivatedOnly wrote to the TSA and TRA entries.
        return zodan[1].activatedOnly;
    }

    // Return true if every type except NOTAM is visible and has no word filter
    public final boolean hasNoFilters() {
        // notam is left out of the check. If any config fails, the result is false.
        if (hasNoWordFilter(undefined) && hasNoWordFilter(pattern) && hasNoWordFilter(tmz) &&
                hasNoWordFilter(rmz) && hasNoWordFilter(park) && hasNoWordFilter(para) &&
                hasNoWordFilter(golf) && hasNoWordFilter(ara) && hasNoWordFilter(glider) &&
        hasNoWordFilter(fir) && hasNoWordFilter(fis)) {
            for (int i = 0; i < 9; i++)
                if (!hasNoWordFilter(zoneCont[i]))
                    return false;
            for (int i = 0; i < 10; i++)
                if (!hasNoWordFilter(zodan[i]))
                    return false;
            return true;
        }
        else
            return false;
    }

    // Return true if AUP is enabled, this is a zodan zone shown only when activated and its tag is not 2
    // RESTRICTED = 21     TSA = 28    TRA = 29
    public final boolean isZodanActivated (AirspaceItem a) {
        // Returns false early unless AUP is in use and the item is a ZODAN zone.
        if (!AupHelper.isAupUsed() || a.type != 1)
            return false;
        // type is ZODAN
        switch (a.airspaceClass) {
            case 21: case 28: case 29: break;   // RESTRICTED TSA TRA
            default: return false;
        }
        // Example: class 29 reads zodan[9]. If that entry is activated-only, any tag except 2
        // returns true.
        if (zodan[a.airspaceClass - 20].activatedOnly) {
            if (a.tag == 2)
                return false;
            else
                return true;
        }
        else
            return false;
    }

    // Turn all visibility switches on or off, except NOTAM
    public final void setVisible(boolean v) {
        // NOTAM visibility is left as it is.
        undefined.isVisible = v;
        pattern.isVisible = v;
        tmz.isVisible = v;
        rmz.isVisible = v;
        park.isVisible = v;
        para.isVisible = v;
        golf.isVisible = v;
        ara.isVisible = v;
        glider.isVisible = v;
        fir.isVisible = v;
        fis.isVisible = v;
        for (int i = 0; i < 9; i++)
            zoneCont[i].isVisible = v;
        for (int i = 0; i < 10; i++)
            zodan[i].isVisible = v;
    }

    // Hide all types except NOTAM, FIR and FIS; FIR and FIS are made visible
    public final void hideAll() {
        // NOTAM visibility is left as it is. FIR and FIS are switched on, so a query run with
        // these settings covers only those two types.
        undefined.isVisible = false;
        pattern.isVisible = false;
        tmz.isVisible = false;
        rmz.isVisible = false;
        park.isVisible = false;
        para.isVisible = false;
        golf.isVisible = false;
        ara.isVisible = false;
        glider.isVisible = false;
        for (int i = 0; i < 10; i++)
            zodan[i].isVisible = false;
        for (int i = 0; i < 9; i++)
            zoneCont[i].isVisible = false;
        fir.isVisible = true;
        fis.isVisible = true;
    }

    public final void setActivatedOnly(boolean v) {
        // The indices follow the ZODAN mapping of class minus 20: 21, 28 and 29.
        zodan[1].activatedOnly = v; // restricted
        zodan[8].activatedOnly = v; // TSA
        zodan[9].activatedOnly = v; // TRA
    }

    public final void showOnlyFir() {
        // Order matters: hideAll switches fis on, so it has to be hidden afterwards.
        hideAll();
        fis.isVisible = false;
    }

    @Override
    public final String toString() {
        // Lists only the zoneCont entries and the types named below; fir, fis, zodan and notam are
        // not included.
        String s = "";
        for (int i = 0; i < 9; i++)
            s = TextBuilder.appendWithSeparator(s, ", ") + AirspaceItem.getSubTypeName(i, 2) + "=" + zoneCont[i].isVisible;
        return "Undefined=" + undefined.isVisible + ", mPattern_O=" + pattern.isVisible + s +
                ", TMZ=" + tmz.isVisible + ", RMZ=" + rmz.isVisible +
                ", Park" + park.isVisible + ", Para" + para.isVisible + ", Golf" + golf.isVisible + ", ARA" + ara.isVisible;
    }
}
