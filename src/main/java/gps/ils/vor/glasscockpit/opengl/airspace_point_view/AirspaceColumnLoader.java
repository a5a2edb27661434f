package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.opengl.AirspaceRenderer;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer;
import gps.ils.vor.glasscockpit.opengl.GlTextLabel;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads the airspaces that contain a point as vertical bands (altitude ranges) of a column and
 * lays out their labels.
 */
public class AirspaceColumnLoader {

    private static final String TAG = "AirspaceColumnLoader";

    /** Radius around the point used for the airspace and NOTAM queries (nautical miles). */
    private static final float BBOX_MARGIN_NM = 1.0f;

    /** Margin subtracted from a lane's wrap width. */
    private static final float NAME_LANE_MARGIN_H = 0.60f;
    /** Maximum number of wrapped name lines; further lines are merged into the last one. */
    private static final int NAME_MAX_LINES = 3;

    /** Wrap width of a name before it is divided by the lane count and the camera height. */
    private static final float NAME_WRAP_WIDTH_H = 20.0f;
    /** Lower bound of the wrap width. */
    private static final float NAME_WRAP_WIDTH_MIN_H = 4.0f;

    /** Loads the bands of the airspaces (and NOTAM areas) containing the given point. */
    public static AirspaceColumn loadBands2(Context context, double lat1, double lon1, float maxAlt_ft,
                                           AirspaceSettings visibility, TimeRange timeRange,
                                           AirspaceStyles styles, float camera_h,
                                           String hiddenFiltersPrefsKey) {
        float terrain_m = MapOverlayRenderer.getTerrainElevation(lat1, lon1);
        // Missing terrain data is marked with -1E06; altitudes are then computed over ground level 0.
        if (terrain_m < -1000)
            terrain_m = -1E06f;
        float maxAlt_m = maxAlt_ft * 0.3048f;
        float ground_m = terrain_m == -1E06f ? 0 : terrain_m;

        ArrayList<AirspaceBand> bands = new ArrayList<>();

        // Preferences of the hidden-airspace filters; bands hidden by them stay in the list but
        // are flagged.
        SharedPreferences prefs = hiddenFiltersPrefsKey != null ? PreferenceManager.getDefaultSharedPreferences(context) : null;

        // Airspaces from the navigation database that contain the point
        NavDatabase navDb = new NavDatabase();
        Cursor navCursor = null;
        if (navDb.openDatabase()) {
            try {
                navCursor = navDb.queryAirspaces(BBOX_MARGIN_NM, (float) lat1, (float) lon1, null, visibility);
                if (navCursor != null) {
                    navCursor.moveToFirst();
                    while (!navCursor.isAfterLast()) {
                        AirspaceItem item = new AirspaceItem();
                        if (navDb.readAirspace(item, navCursor, true, -1) &&
                                item.coordsList.size() >= 3 &&
                                item.isPointInside(lat1, lon1)) {
                            if (timeRange != null) {
                                ArrayList schedules = new ArrayList<>();
                                // Schedules are applied only to items whose tag is still 0; tag 2
                                // then marks them as schedule-applied for this load.
                                if (item.tag == 0 && navDb.loadTimeSchedules(item, timeRange, schedules)) {
                                    item.tag = 2;
                                    item.mergeLimits(schedules);
                                }
                            }
                            float bottom_m = RouteAirspaceScanner.altitudeToMeters(item.bottom, ground_m, item.bottomType, true);
                            float top_m = RouteAirspaceScanner.altitudeToMeters(item.top, ground_m, item.topType, false);
                            if (top_m > ground_m) {
                                item.isCTR = AirspaceItem.isCtrAirspace(item.name, item.type, item.airspaceClass);
                                // Without terrain data ground_m is 0, so top_m > ground_m then
                                // keeps every band whose top is above sea level.
                                item.colorSet = styles.styleFor(item);
                                item.proximity = 1;
                                AirspaceBand band = createBand(item, bottom_m, top_m,
                                        navDb.findVhf(item.name, item.countryCode, item.code,
                                                item.vhfCode, item.airspaceClass, item.type, false));
                                // Bands hidden by the airspace filters stay in the list, flagged only.
                                band.hiddenOnMap = !(prefs == null || (
                                        AirspaceSettings.isMasterSwitchOn(prefs, hiddenFiltersPrefsKey) &&
                                        AirspaceSettings.findNearestVisibleZoom(prefs, hiddenFiltersPrefsKey, item, 0) >= 0 &&
                                        AirspaceRenderer.getProximity(item, AirspaceRenderer.isInFlight()) != 5));
                                bands.add(band);
                            }
                        }
                        navCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "loadBands() error: " + e.getMessage());
            } finally {
                if (navCursor != null) {
                    try {
                        navCursor.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
                navDb.closeDatabase();
            }
        }

        // NOTAM restricted airspaces
        if (visibility.notam.isVisible && visibility.notamFilter != null && timeRange != null) {
            NotamDatabase notamDb = new NotamDatabase();
            if (notamDb.openWithoutCreate()) {
                Cursor cur = null;
                try {
                    NotamSearchSettings notamSearch = visibility.notamFilter;
                    // These writes mutate the shared notamFilter object in the caller's settings,
                    // so its query type, area, time and zoom stay changed after this call.
                    notamSearch.downloadQuery.type = 2;
                    notamSearch.downloadQuery.rectArea = BoundingBox.fromCenter((float) lat1, (float) lon1, BBOX_MARGIN_NM);
                    notamSearch.notamFilter.displayTime = timeRange;
                    notamSearch.downloadQuery.zoomLevel = 0;
                    float notamGround_m = terrain_m == -1E06f ? 0 : terrain_m;
                    cur = notamDb.getGroupedCursor(notamSearch, 0f);
                    if (cur != null) {
                        cur.moveToFirst();
                        while (!cur.isAfterLast()) {
                            AirspaceItem[] areas = NotamDatabase.readAirspacesFromCursor(cur);
                            if (areas != null) {
                                for (AirspaceItem item : areas) {
                                    if (item.coordsList.size() >= 3 && item.isPointInside(lat1, lon1)) {
                                        float bottom_m = RouteAirspaceScanner.altitudeToMeters(item.bottom, notamGround_m, item.bottomType, true);
                                        float top_m = RouteAirspaceScanner.altitudeToMeters(item.top, notamGround_m, item.topType, false);
                                        // The NOTAM bounds use notamGround_m, but the visibility
                                        // test compares with ground_m; both resolve to the same
                                        // value, so the two must change together.
                                        if (top_m > ground_m) {
                                            item.colorSet = styles.notam;
                                            item.proximity = 1;
                                            bands.add(createBand(item, bottom_m, top_m, ""));
                                        }
                                    }
                                }
                            }
                            cur.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "loadNotamBands() error: " + e.getMessage());
                } finally {
                    if (cur != null) {
                        try {
                            cur.close();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                    notamDb.close();
                }
            }
        }

        // Nesting depth: number of other bands whose altitude range encloses this band's range
        // (identical ranges are not counted).
        for (AirspaceBand band : bands) {
            int nesting = 0;
            for (AirspaceBand other : bands) {
                if (other == band)
                    continue;
                // Example: 0..3000 encloses 500..1500 (depth +1); a second 0..3000 band is
                // identical and adds nothing to either.
                boolean covers = other.bottom_m <= band.bottom_m && band.top_m <= other.top_m;
                boolean identical = other.bottom_m == band.bottom_m && band.top_m == other.top_m;
                if (covers && !identical)
                    nesting++;
            }
            band.nestDepth = nesting;
        }

        // Sort before assigning the label lanes
        Collections.sort(bands, new LabelOrderComparator(2));

        // Group bands with overlapping altitude ranges (connected components of the overlap
        // relation) and assign label lanes within each group.
        int laneCount = bands.size();
        boolean[] assigned = new boolean[laneCount];
        for (int seed = 0; seed < laneCount; seed++) {
            if (assigned[seed])
                continue;
            // Collect the whole group first (overlap closure starting at the seed)
            ArrayList<Integer> group = new ArrayList<>();
            group.add(seed);
            assigned[seed] = true;
            // The group list grows while it is iterated, giving a breadth-first closure; bands
            // that touch only at an edge (top == bottom) do not overlap.
            for (int g = 0; g < group.size(); g++) {
                AirspaceBand b = bands.get(group.get(g));
                for (int i = 0; i < laneCount; i++) {
                    if (assigned[i])
                        continue;
                    AirspaceBand o = bands.get(i);
                    if (b.bottom_m < o.top_m && o.bottom_m < b.top_m) {
                        assigned[i] = true;
                        group.add(i);
                    }
                }
            }
            // Each band takes the smallest lane not used by an overlapping band placed before it;
            // laneCount = number of lanes used by the group.
            Collections.sort(group);
            int groupLanes = 1;
            for (int g = 0; g < group.size(); g++) {
                AirspaceBand b = bands.get(group.get(g));
                // Sized by group size: a band overlaps at most group.size()-1 earlier bands, so a
                // free lane always exists within the array.
                boolean[] used = new boolean[group.size()];
                for (int i = 0; i < g; i++) {
                    AirspaceBand lower = bands.get(group.get(i));
                    if (b.bottom_m < lower.top_m && lower.bottom_m < b.top_m)
                        used[lower.laneIndex] = true;
                }
                int lane = 0;
                // Example: earlier overlapping bands hold lanes 0 and 2, so this band gets lane 1.
                while (used[lane])
                    lane++;
                b.laneIndex = lane;
                if (lane + 1 > groupLanes)
                    groupLanes = lane + 1;
            }
            // All bands in a group share the group's lane count, so lane widths are equal within a
            // group but differ between groups.
            for (int i : group) {
                bands.get(i).laneCount = groupLanes;
            }
        }

        // Ground gap: a band above the terrain gets a gap to the terrain unless a lower band in an
        // overlapping lane reaches above the terrain.
        if (terrain_m != -1E06f) {
            for (AirspaceBand band : bands) {
                if (band.bottom_m <= terrain_m)
                    continue;
                boolean over = false; // a lower band in an overlapping lane lies between terrain and band
                for (AirspaceBand other : bands) {
                    if (other == band)
                        continue;
                    // Lanes are compared as fractions of the column width, because bands of
                    // different groups divide it into different lane counts; the 0.001 tolerance
                    // keeps lanes that only touch from counting as overlapping.
                    boolean xOverlap = band.laneIndex / (float) band.laneCount < (other.laneIndex + 1) / (float) other.laneCount - 0.001f &&
                            other.laneIndex / (float) other.laneCount < (band.laneIndex + 1) / (float) band.laneCount - 0.001f;
                    if (xOverlap && other.bottom_m < band.bottom_m && other.top_m > terrain_m) {
                        over = true;
                        break;
                    }
                }
                // groundGap_m is set only here, so bands resting on terrain, or covered below by
                // another band, keep the unset value tested later.
                if (!over)
                    band.groundGap_m = band.bottom_m - terrain_m;
            }
        }

        AirspaceColumn column = new AirspaceColumn(lat1, lon1, terrain_m, maxAlt_m, bands);

        // Name labels: each name is wrapped to its lane's width; blocks wider than that shrink all
        // name labels by one common factor (not below 0.7).
        float scale = camera_h > 0 ? camera_h : 1;
        ArrayList<ArrayList<String>> allLines = new ArrayList<>(column.bands.size());
        float shrink = 1; // common size factor of the name labels (1 = no shrink)
        for (AirspaceBand band : column.bands) {
            // Example: camera_h 1 and 2 lanes gives 20/2 - 0.6 = 9.4; with 10 lanes 20/10 - 0.6 =
            // 1.4 is raised to the floor 4.
            float maxW = Math.max(NAME_WRAP_WIDTH_MIN_H, NAME_WRAP_WIDTH_H / (band.laneCount * scale) - NAME_LANE_MARGIN_H);
            String name = band.name;
            // An empty or blank name splits to one empty word, giving a single empty line.
            String[] words = name.trim().split("\\s+");
            ArrayList<String> wrapped = wrapLines(words, maxW);
            // Balance the lines: the narrowest width that needs no more lines than the first wrap
            if (wrapped.size() > 1) {
                float w = 0;
                for (String word : words)
                    w = Math.max(w, GlTextLabel.getTextWidth(word));
                // Start from the widest word or the even share of the full width, whichever is
                // larger; narrower widths cannot keep the line count.
                w = Math.max(w, GlTextLabel.getTextWidth(name.trim()) / wrapped.size());
                ArrayList<String> cand = wrapLines(words, w);
                // Widen in 8% steps up to maxW; the last step is capped at maxW, so the loop
                // always ends.
                while (cand.size() > wrapped.size() && w < maxW) {
                    w = Math.min(w * 1.08f, maxW);
                    cand = wrapLines(words, w);
                }
                if (cand.size() <= wrapped.size())
                    wrapped = cand;
            }
            // Extra lines are joined onto the last one, which may then be wider than maxW; the
            // shrink factor below then scales all labels.
            while (wrapped.size() > NAME_MAX_LINES) {
                String lastLine = wrapped.remove(wrapped.size() - 1);
                wrapped.set(wrapped.size() - 1, wrapped.get(wrapped.size() - 1) + " " + lastLine);
            }
            // Class label and VHF text follow the name lines
            if (!AppUtils.isNullOrEmpty(band.classStr))
                wrapped.add(band.classStr);
            // A VHF text wider than the lane is split at its first space into two lines
            band.vhfLineCount = 0;
            if (!AppUtils.isNullOrEmpty(band.vhf)) {
                int blank = band.vhf.indexOf(' ');
                // Without a space after the first character (blank <= 0) the VHF text cannot be
                // split and stays on one line even if too wide.
                if (GlTextLabel.getTextWidth(band.vhf) <= maxW || blank <= 0) {
                    wrapped.add(band.vhf);
                    band.vhfLineCount = 1;
                } else {
                    // The part after the space is added first, so it comes before the leading part
                    // in the line list.
                    wrapped.add(band.vhf.substring(blank + 1));
                    wrapped.add(band.vhf.substring(0, blank));
                    band.vhfLineCount = 2;
                }
            }
            float blockW = 0;
            for (String line : wrapped)
                blockW = Math.max(blockW, GlTextLabel.getTextWidth(line));
            if (blockW > maxW)
                shrink = Math.min(shrink, Math.max(0.7f, maxW / blockW));
            allLines.add(wrapped);
        }
        for (int bi = 0; bi < column.bands.size(); bi++) {
            AirspaceBand band = column.bands.get(bi);
            ArrayList<String> wrapped = allLines.get(bi);
            // Name height is relative to camera_h; camera_h 0 gives zero-height labels, although
            // wrapping above used 1 instead.
            band.nameTextH = 0.036f * camera_h * shrink;
            band.nameTexts.clear();
            band.nameLines.clear();
            for (String line : wrapped) {
                GlTextLabel text = new GlTextLabel();
                text.invertColors();
                text.setText(line, 0, 0, band.nameTextH, 2, true, 0);
                band.nameTexts.add(text);
                band.nameLines.add(line);
            }
            // Altitude limit labels
            band.bottomText.invertColors();
            band.topText.invertColors();
            band.bottomText.setText(band.bottomLabel, 0, 0, 0.028f * camera_h, 2, true, 0);
            band.topText.setText(band.topLabel, 0, 0, 0.028f * camera_h, 2, true, 0);
            band.bottomLabelW = GlTextLabel.getTextWidth(band.bottomLabel);
            band.topLabelW = GlTextLabel.getTextWidth(band.topLabel);
            // Ground gap indicator label (floating bands only)
            if (band.groundGap_m != -1E06f) {
                String gapStr = Math.round(UnitConverter.convertAltitude(band.groundGap_m, 1)) + " " + UnitConverter.getAltitudeUnitName();
                band.gapText = new GlTextLabel();
                band.gapText.invertColors();
                band.gapText.setText(gapStr, 0, 0, 0.028f * camera_h, 2, true, 0);
                band.gapLabelW = GlTextLabel.getTextWidth(gapStr);
            }
        }

        // Cast to int truncates the terrain value, whereas the gap label above rounds.
        String terrainStr = column.terrain_m == -1E06f ? context.getString(R.string.term_NoData) : (((int) UnitConverter.convertAltitude(column.terrain_m, 1))) + " " + UnitConverter.getAltitudeUnitName();
        column.terrainText.setNormalColors();
        column.terrainText.setText(terrainStr, 0, 0, 0.0385f * camera_h, 2, true, 0);
        column.terrainTextW = GlTextLabel.getTextWidth(terrainStr);
        column.terrainTextDescent = GlTextLabel.getTextDescent(terrainStr);

        return column;
    }

    /** Greedy word wrap to at most {@code maxW} per line. */
    public static ArrayList wrapLines(String[] words, float maxW) {
        ArrayList<String> lines = new ArrayList<>(NAME_MAX_LINES);
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            if (line.length() == 0) {
                line.append(word);
                continue;
            }
            // A single word wider than maxW still forms its own line; words are never broken.
            if (GlTextLabel.getTextWidth(line + " " + word) <= maxW) {
                line.append(' ');
                line.append(word);
            } else {
                lines.add(line.toString());
                line.setLength(0);
                line.append(word);
            }
        }
        if (line.length() > 0)
            lines.add(line.toString());
        return lines;
    }

    /**
     * Creates a band for an airspace with its class label, VHF text and altitude limit labels.
     */
    public static AirspaceBand createBand(AirspaceItem item, float bottom_m, float top_m, String vhf) {
        String classStr;
        if (item.isCTR)
            classStr = ""; // no class/type label for control zones
        else if (item.type == 2)
            classStr = item.airspaceClass >= 1 && item.airspaceClass <= 7 ? AirspaceItem.getClassLetter(item.airspaceClass) : AirspaceItem.getClassName(item.airspaceClass);
        else
            classStr = AirspaceItem.getSubTypeName(item.airspaceClass, item.type);
        if (classStr == null)
            classStr = "";
        // Skip the class/type if the name already contains it as a whole word
        if (!classStr.isEmpty() &&
                (" " + item.name.toUpperCase() + " ").contains(" " + classStr.toUpperCase() + " "))
            classStr = "";
        int unit = UnitConverter.getAltitudeUnit();
        String bottomText = AirspaceItem.formatAltitudeWithUnit(item.bottom, item.bottomType, unit, true, "");
        String topText = AirspaceItem.formatAltitudeWithUnit(item.top, item.topType, unit, true, "");
        return new AirspaceBand(item, bottom_m, top_m, item.name, classStr, vhf == null ? "" : vhf, bottomText, topText);
    }

    /** Returns airspace settings with every airspace type visible. */
    public static AirspaceSettings createAllVisibleSettings() {
        AirspaceSettings settings = new AirspaceSettings();
        settings.undefined.isVisible = true;
        settings.pattern.isVisible = true;
        settings.tmz.isVisible = true;
        settings.rmz.isVisible = true;
        settings.park.isVisible = true;
        settings.para.isVisible = true;
        settings.golf.isVisible = true;
        settings.ara.isVisible = true;
        settings.glider.isVisible = true;
        settings.notam.isVisible = true;
        settings.fir.isVisible = true;
        settings.fis.isVisible = true;
        for (int i = 0; i < settings.zoneCont.length; i++)
            settings.zoneCont[i].isVisible = true;
        for (int i = 0; i < settings.zodan.length; i++)
            settings.zodan[i].isVisible = true;
        return settings;
    }

}
