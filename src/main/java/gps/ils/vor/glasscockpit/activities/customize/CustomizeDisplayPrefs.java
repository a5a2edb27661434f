/*
 * Static helpers that read display settings from SharedPreferences with fixed defaults, build key
 * prefixes for map layouts, reset the group design, and back up or import settings. Backup and
 * import work by serialising a key-to-value map. Most loaders fill arrays owned by the caller in
 * place instead of returning new ones. Many methods are plain aliases of another, so either name
 * gives the same result. Backup and import share SettingGroupFlags.accepts: backup writes every
 * key that some group accepts, and import stores only keys the caller's flags accept.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

/**
 * The display customisation stored in the preferences: value windows (label slots, compass and
 * track labels), their colour slots, the group design, the colour palette and the map layouts.
 * ScreenCustomizePager writes these keys (putLabelPrefs, putIntSlots, putColorSlots); the screens
 * read them back here. Key scheme, for a key prefix K: label slot i = K + i, colour slot i =
 * K + "Color" + i, compass labels K + "TopCompassValueKey" / "BottomCompassValueKey", track label
 * K + "TrkValueKey", compass colours K + COMPASS_COLOR_APPENDS[k]; per screen group G: G +
 * "GroupDesign", G + "GroupLineWidthPct"; palette "ScreenLabelMapPalette" + k.
 */
public final class CustomizeDisplayPrefs {

    /** Suffixes of the colour slots of the top compass, bottom compass and track boxes. */
    public static final String[] COMPASS_COLOR_APPENDS = {"TopCompassColor", "BottomCompassColor", "TrkColor"};

    /** Screen groups that have a group design and line width. */
    private static final String[] GROUPS = {"ScreenLabelMap", "ScreenLabelTerrain", "ScreenLabelValuesILS", "ScreenLabelValuesSmallILS"};

    /**
     * Number of palette entries that loadPalette returns. DEFAULT_PALETTE also has ten colours,
     * and defaultPaletteColor wraps larger indexes with modulo.
     */
    private static final int PALETTE_SIZE = 10;

    /** Classes that a settings file written by backupDisplayPrefs may contain. */
    private static final List<String> IMPORT_CLASSES = Arrays.asList(
            "java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Boolean",
            "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Number");

    /** Default palette: dark fills that keep white text readable and tell the groups apart. */
    private static final int[] DEFAULT_PALETTE = {
            0xFF202020, 0xFF1E3A5F, 0xFF1B4D2E, 0xFF5F1E1E, 0xFF1E4D4D,
            0xFF3D1E5F, 0xFF5F4A1E, 0xFF37474F, 0xFF4D4D1E, 0xFF1E1E4D};

    private CustomizeDisplayPrefs() {
    }

    /** Which groups of display settings an import takes over from a file. */
    public static final class SettingGroupFlags {
        /**
         * Every flag starts true, so a fresh instance accepts every group. backupDisplayPrefs
         * relies on this to write all groups at once.
         */
        public boolean dataFields = true;
        public boolean designAndSizes = true;
        public boolean colorPalette = true;
        public boolean objectsSizes = true;
        public boolean mapObjects = true;
        public boolean mapDetailLevel = true;
        public boolean airspaceFilter = true;
        public boolean airspaceDesign = true;
        public boolean airspaceVisibility = true;
        public boolean lines = true;
        public boolean terrain = true;
        public boolean verticalProfile = true;
        public boolean rainfallRadar = true;
        public boolean metarTaf = true;
        public boolean windForecast = true;

        /** True when the key belongs to one of the chosen groups. */
        public boolean accepts(String key) {
            // Tests run top to bottom and the first match decides. So ScreenLabelMapPalette3
            // counts as palette although it also starts with ScreenLabel, and
            // ScreenLabelMapGroupDesign goes to designAndSizes, not dataFields.
            if (key.startsWith("ScreenLabelMapPalette")) return colorPalette;
            if (key.endsWith("GroupDesign") || key.endsWith("GroupLineWidthPct") || key.endsWith("RowHeightPct")
                    || key.endsWith("ColumnWidthPct") || key.equals("ScreenLabelDrawOverCutout")) return designAndSizes;
            // Every remaining ScreenLabel key, including one naming Terrain, is a data field,
            // because this test comes before the Terrain test.
            if (key.startsWith("ScreenLabel") || key.startsWith("customizeScreen.map") || key.contains("_ShowTrk_")) return dataFields;
            if (key.endsWith("IconSize") || key.endsWith("TextSize") || key.endsWith("AircraftSize") || key.endsWith("LabelSizeK")
                    || key.equals("aircraftSymbol") || key.equals("mapObjectLabelOutlined")) return objectsSizes;
            // ShowInMap keys are claimed here before the substring tests below. A ShowInMap key
            // containing Wind therefore counts as mapObjects, not windForecast.
            if (key.startsWith("ShowInMap") || key.startsWith("OpenGLRadar.ShowInMap")) return mapObjects;
            if (key.equals("maxdisttoshownormal") || key.equals("mindisttohide")) return mapDetailLevel;
            if (key.startsWith("airspaceColor")) return airspaceDesign;
            // Substring test without the first letter, so both airspaceFilter and AirspaceFilter
            // keys match. Keys starting with airspaceColor were already taken one line above.
            if (key.contains("irspaceFilter")) return airspaceFilter;
            if (key.equals("showallairspaces") || key.startsWith("altToHideAirspaces") || key.endsWith("_airspacesMasterSwitch")
                    || key.endsWith("_airspaceLabelsMasterSwitch")) return airspaceVisibility;
            if (key.contains("VerticalCut") || key.contains("LinkMapProfileZoom") || key.contains("GlideSlope")
                    || key.contains("RouteGuide") || key.contains("ShowActiveRoute") || key.contains("ShowAirspaceLabels")) return verticalProfile;
            // Leaving out the first letter lets both Rainfall and rainfall match. The next line
            // does the same for Metar and metar.
            if (key.contains("ainfall")) return rainfallRadar;
            if (key.contains("etar") || key.contains("etarTaf")) return metarTaf;
            // Any key containing the letters ind that no earlier test took counts as windForecast.
            // For example, a Terrain key that also contains ind lands here, not in terrain.
            if (key.contains("ind")) return windForecast;
            if (key.contains("Terrain")) return terrain;
            if (key.startsWith("AllMaps") || key.startsWith("RouteLine") || key.startsWith("BrgLabel") || key.startsWith("OpenGLTrack")
                    || key.endsWith("LineWidth") || key.equals("DisplayActiveLogbookTrack")) return lines;
            // Keys that no group claims are rejected, so backup leaves them out and import never
            // writes them.
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Value windows

    /** Label slots K + i (defaults where unset) and the two compass labels of prefix K. */
    public static void loadGroupValues(SharedPreferences prefs, String prefix, int[] defaults, int[] labels, int[] compassLabels) {
        // Only the first min(defaults.length, labels.length) slots are set. For example, 6
        // defaults and 8 labels leave labels[6] and labels[7] untouched. The compass labels are
        // loaded afterwards under the same prefix.
        for (int i = 0; i < defaults.length && i < labels.length; i++)
            labels[i] = prefs.getInt(prefix + i, defaults[i]);
        loadCompassLabels(prefs, prefix, compassLabels);
    }

    public static void loadLabels(SharedPreferences prefs, String prefix, int[] defaults, int[] labels, int[] compassLabels) {
        loadGroupValues(prefs, prefix, defaults, labels, compassLabels);
    }

    /** Label slots of one map layout; the compass labels are kept under compassPrefix. */
    public static void loadLabelList(SharedPreferences prefs, String layoutKey, String compassPrefix, int[] defaults, int[] labels) {
        // Same bounds rule as loadGroupValues. Each slot i is read from layoutKey + i, falling
        // back to defaults[i].
        for (int i = 0; i < defaults.length && i < labels.length; i++)
            labels[i] = prefs.getInt(layoutKey + i, defaults[i]);
    }

    /** As loadLabelList, plus the compass labels of compassPrefix. */
    public static void loadMappedValues(SharedPreferences prefs, String layoutKey, String compassPrefix, int[] defaults, int[] labels) {
        loadLabelList(prefs, layoutKey, compassPrefix, defaults, labels);
    }

    /** Top and bottom compass labels (defaults 3 and 13). */
    public static void loadCompassLabels(SharedPreferences prefs, String prefix, int[] compassLabels) {
        // compassLabels needs at least two entries, or an ArrayIndexOutOfBoundsException is
        // thrown.
        compassLabels[0] = prefs.getInt(prefix + "TopCompassValueKey", 3);
        compassLabels[1] = prefs.getInt(prefix + "BottomCompassValueKey", 13);
    }

    /** Colour slots K + "Color" + i; without defaults, unset slots keep their value. */
    public static void loadColorSlots(SharedPreferences prefs, String prefix, int[] slots, int[] defaults) {
        for (int i = 0; i < slots.length; i++) {
            // With defaults null or shorter than slots, the slot's current value is the fallback.
            // For example, 2 defaults and four slots leave slots 2 and 3 as they were when their
            // keys are unset.
            int def = (defaults != null && i < defaults.length) ? defaults[i] : slots[i];
            slots[i] = prefs.getInt(prefix + "Color" + i, def);
        }
    }

    public static void loadCellColors(SharedPreferences prefs, String prefix, int[] slots, int[] defaults) {
        loadColorSlots(prefs, prefix, slots, defaults);
    }

    public static void loadLabelColorSlots(SharedPreferences prefs, String layoutKey, int[] slots, int[] defaults) {
        loadColorSlots(prefs, layoutKey, slots, defaults);
    }

    /** Colour slots of the compass and track boxes; without defaults, unset slots keep their value. */
    public static void loadCompassColors(SharedPreferences prefs, String prefix, int[] slots, int[] defaults) {
        // At most three slots are read. Slot k pairs with COMPASS_COLOR_APPENDS[k], so 0 is the
        // top compass, 1 the bottom compass and 2 the track.
        for (int k = 0; k < COMPASS_COLOR_APPENDS.length && k < slots.length; k++) {
            int def = (defaults != null && k < defaults.length) ? defaults[k] : slots[k];
            slots[k] = prefs.getInt(prefix + COMPASS_COLOR_APPENDS[k], def);
        }
    }

    public static void loadCompassColorSlots(SharedPreferences prefs, String prefix, int[] slots, int[] defaults) {
        loadCompassColors(prefs, prefix, slots, defaults);
    }

    /**
     * The track label of prefix K. Where none is stored, the older show-track switch of the screen
     * (showTrkPrefix + "_ShowTrk_portrait|landscape") decides: track label 2, or 0 when it was off.
     */
    public static int getTrkValue(SharedPreferences prefs, String prefix, String showTrkPrefix, boolean portrait) {
        // The show-track switch defaults to true, so with neither key stored the result is 2. With
        // the switch stored as false and no TrkValueKey, it is 0. A stored TrkValueKey always
        // takes precedence.
        boolean showTrk = prefs.getBoolean(showTrkPrefix + "_ShowTrk_" + (portrait ? "portrait" : "landscape"), true);
        return prefs.getInt(prefix + "TrkValueKey", showTrk ? 2 : 0);
    }

    public static int getTrkLabelType(SharedPreferences prefs, String prefix, String showTrkPrefix, boolean portrait) {
        return getTrkValue(prefs, prefix, showTrkPrefix, portrait);
    }

    // ---------------------------------------------------------------------------------------------
    // Map layouts

    /** Rows of the portrait map value windows (default 4). */
    public static int getPortraitRowNum(SharedPreferences prefs, String prefix) {
        return prefs.getInt(prefix + "CustomizeScreen.MapPortraitValueRowNum", 4);
    }

    /** Key prefix of the portrait map layout with the given rows. */
    public static String mapPortraitPrefix(int rows) {
        // For example, 4 rows give ScreenLabelMapP4R, so each portrait row count has its own set
        // of keys.
        return "ScreenLabelMapP" + rows + "R";
    }

    public static String mapPortraitCellPrefix(int rows) {
        return mapPortraitPrefix(rows);
    }

    public static String portraitLayoutKey(int rows) {
        return mapPortraitPrefix(rows);
    }

    /** Key prefix of the landscape map layout with the given rows and columns. */
    public static String mapLandscapeCellPrefix(int rows, int columns) {
        // For example, 3 rows and 2 columns give ScreenLabelMapL3R2C, so each landscape grid size
        // keeps separate keys.
        return "ScreenLabelMapL" + rows + "R" + columns + "C";
    }

    public static String landscapeLayoutKey(int rows, int columns) {
        return mapLandscapeCellPrefix(rows, columns);
    }

    /** Height of a portrait value row in per cent of the default (100). */
    public static int getRowHeightPct(SharedPreferences prefs, String layoutKey) {
        // Keyed per layout, so each layout keeps its own row height. An unset key means 100.
        return prefs.getInt(layoutKey + "RowHeightPct", 100);
    }

    /** Width of a landscape value column in per cent of the default (100). */
    public static int getColumnWidthPct(SharedPreferences prefs, String layoutKey) {
        return prefs.getInt(layoutKey + "ColumnWidthPct", 100);
    }

    // ---------------------------------------------------------------------------------------------
    // Group design and palette

    /** 0 = plain windows, 1 = grouped with rounded corners, 2 = grouped square; grouped is the default. */
    public static int defaultDesignFor(String group) {
        // The group argument is not read, so every group gets design 1.
        return 1;
    }

    public static int defaultLineWidthPct(String group) {
        return 100;
    }

    public static int getGroupDesign(SharedPreferences prefs, String group) {
        // Unset keys fall back to defaultDesignFor, which gives 1 for every group.
        return prefs.getInt(group + "GroupDesign", defaultDesignFor(group));
    }

    public static int loadGroupDesign(SharedPreferences prefs, String group) {
        return getGroupDesign(prefs, group);
    }

    /** The zoom circle has rounded caps with the rounded group design (1). */
    public static int getZoomCircleCaps(SharedPreferences prefs, String group) {
        // Returns the group design value unchanged. Design 1 is the rounded case.
        return getGroupDesign(prefs, group);
    }

    public static int getGroupLineWidthPct(SharedPreferences prefs, String group) {
        return prefs.getInt(group + "GroupLineWidthPct", defaultLineWidthPct(group));
    }

    public static int loadGroupLineWidthPct(SharedPreferences prefs, String group) {
        return getGroupLineWidthPct(prefs, group);
    }

    /** Sets every screen group back to the default design and line width. */
    public static void resetGroupDesign(SharedPreferences prefs) {
        // All puts share one editor, and commit writes them in a single synchronous step.
        SharedPreferences.Editor editor = prefs.edit();
        for (String group : GROUPS) {
            editor.putInt(group + "GroupDesign", defaultDesignFor(group));
            editor.putInt(group + "GroupLineWidthPct", defaultLineWidthPct(group));
        }
        editor.commit();
    }

    public static ColorRgba defaultPaletteColor(int index) {
        // The index wraps modulo the palette length, so 12 maps to entry 2. Each byte of the ARGB
        // int is divided by 255 into the range 0 to 1. For example, 0xFF202020 gives 32/255 ≈
        // 0.125 for red, green and blue, and 1.0 for alpha.
        int c = DEFAULT_PALETTE[index % DEFAULT_PALETTE.length];
        return new ColorRgba(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f, ((c >>> 24) & 0xFF) / 255f);
    }

    public static ColorRgba[] loadPalette(SharedPreferences prefs) {
        // Always returns ten entries. Each key ScreenLabelMapPalette0 to 9 is read through
        // ColorRgba.load with the matching default colour.
        ColorRgba[] palette = new ColorRgba[PALETTE_SIZE];
        for (int k = 0; k < PALETTE_SIZE; k++)
            palette[k] = ColorRgba.load(prefs, "ScreenLabelMapPalette" + k, defaultPaletteColor(k));
        return palette;
    }

    public static ColorRgba[] loadMapPalette(SharedPreferences prefs) {
        return loadPalette(prefs);
    }

    // ---------------------------------------------------------------------------------------------
    // Object filter check boxes

    /**
     * A checked box shows the "detail" background only when some but not all details are on;
     * with every detail on, or the box unchecked, the plain background is used.
     */
    public static void updateCheckBoxBackground(LinearLayout layout, CheckBox checkBox, boolean[] details) {
        // Counts the enabled details. For example, {true, false, true} gives 2, which differs from
        // 3, so a checked box gets the detail background. An empty array gives 0 equal to 0, so it
        // uses the plain background.
        int count = 0;
        for (boolean d : details) if (d) count++;
        if (checkBox.isChecked() && count != details.length)
            layout.setBackgroundResource(R.drawable.checkbox_background_detail);
        else
            layout.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
    }

    public static void updateDetailsVisibility(LinearLayout layout, CheckBox checkBox, boolean[] details) {
        updateCheckBoxBackground(layout, checkBox, details);
    }

    // ---------------------------------------------------------------------------------------------
    // Backup and import

    /** Writes every display setting (all groups) to the file; false when it cannot be written. */
    public static boolean backupDisplayPrefs(Context context, String path) {
        // Reads the default SharedPreferences, the same store that importDisplayPrefs writes to.
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SettingGroupFlags all = new SettingGroupFlags();
        HashMap<String, Object> values = new HashMap<>();
        // Only keys that some group accepts are copied. Values are kept exactly as getAll returns
        // them, so the map can hold Boolean, Integer, Long, Float, String and string-set values.
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet())
            if (all.accepts(e.getKey())) values.put(e.getKey(), e.getValue());
        // try-with-resources closes the stream on every path. Any exception, such as a missing
        // directory or a value that cannot be serialised, is printed and reported as false.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(path)))) {
            out.writeObject(values);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Reads a file written by backupDisplayPrefs and stores the settings of the chosen groups. */
    public static boolean importDisplayPrefs(Context context, String path, SettingGroupFlags flags) {
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // resolveClass is overridden so the stream refuses any class not in IMPORT_CLASSES. An
        // unlisted class throws InvalidClassException, which the catch turns into false. Number is
        // listed because Integer, Long and Float name it as their superclass in the stream.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(path))) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!IMPORT_CLASSES.contains(desc.getName())) throw new InvalidClassException(desc.getName());
                return super.resolveClass(desc);
            }
        }) {
            // A non-map object or a non-String key throws ClassCastException, which is caught
            // below. Nothing is committed before the loop ends, so a failed import leaves the
            // stored settings unchanged.
            Map<?, ?> map = (Map<?, ?>) in.readObject();
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = (String) e.getKey();
                if (!flags.accepts(key)) continue;
                Object v = e.getValue();
                // Only the five scalar types are written. Other values, such as string sets, are
                // skipped without error.
                if (v instanceof Boolean) editor.putBoolean(key, (Boolean) v);
                else if (v instanceof Integer) editor.putInt(key, (Integer) v);
                else if (v instanceof Long) editor.putLong(key, (Long) v);
                else if (v instanceof Float) editor.putFloat(key, (Float) v);
                else if (v instanceof String) editor.putString(key, (String) v);
            }
            // Returns commit's own result, so a failed write to storage is also reported as false.
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
