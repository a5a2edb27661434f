/*
 * Collects, off the UI thread, what is around the current position and hands an HTML text to a
 * PositionInfoDialog. run opens a NavDatabase and finds the nearest item within the owner's range,
 * storing it and refreshing the rows at once. It then records the FIS airspace and VHF, and lists
 * nearby airspaces that contain or will soon contain the position, sorted by category. Next it
 * lists ATIS frequencies of airports within 50000, sorted by distance. It joins these around the
 * FIS text and posts the result to the owner's main handler. All owner state is read and written
 * through static PositionInfoDialog helpers.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.database.Cursor;

import java.util.ArrayList;

import geo.NavItem;
import geo.NavItemFilter;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceMonitor;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer;
import gps.ils.vor.glasscockpit.opengl.airspace_point_view.AirspaceColumnLoader;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/**
 * Collects nearby info (nearest item, airspaces and ATIS frequencies) in a background thread
 * and posts the resulting text to the owner dialog.
 */
public final class NearbyInfoThread extends Thread {

    /**
     * Dialog that receives every result; the thread writes into it only through
     * PositionInfoDialog's static accessors.
     */
    final PositionInfoDialog owner;

    public NearbyInfoThread(PositionInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        String airspaceText = "";

        NavDatabase ndb = new NavDatabase();
        // If the database cannot be opened, run does nothing: no rows are refreshed and no text is
        // posted.
        if (ndb.open(null, true)) {
            // 1. Find the nearest item
            NavItem nearest = ndb.findNearestItem(
                PositionInfoDialog.getNearestRangeMetre(owner),
                NavigationState.currLatitude,
                NavigationState.currLongitude,
                NavItem.aptDetailMask());

            if (nearest != null) {
                // An item with an empty path gets its path looked up by pathId; a negative id or a
                // null lookup leaves the path empty.
                if (nearest.path.isEmpty()) {
                    if (nearest.pathId >= 0) {
                        String path = ndb.getPathById(nearest.pathId);
                        if (path != null)
                            nearest.path = path;
                    }
                }
                PositionInfoDialog.setNearestNavItem(owner, nearest);
                PositionInfoDialog.setNearestName(owner,
                        PositionInfoDialog.buildNavNameLabel(PositionInfoDialog.getNearestNavItem(owner)));
                // The nearest-item rows are refreshed here, before the slower airspace and ATIS
                // queries run.
                PositionInfoDialog.postRowsRefresh(owner);
            }

            // 2. Check FIS airspace
            AirspaceMonitor fw = new AirspaceMonitor();
            // checkLocation must run before the getters, which return what it found for this
            // position.
            fw.checkLocation(NavigationState.currLatitude, NavigationState.currLongitude);
            PositionInfoDialog.setFisAirspace(owner, fw.getFisAirspace());
            PositionInfoDialog.setFisVhf(owner, fw.getFisVhf());

            // 2b. Airspaces around the current position
            final float alat = NavigationState.currLatitude;
            // The position is copied once, so every airspace test in this block uses the same
            // point even if NavigationState changes meanwhile.
            final float alon = NavigationState.currLongitude;
            {
                StringBuilder sb = new StringBuilder();
                Cursor acur = null;
                try {
                    AirspaceSettings vis = AirspaceColumnLoader.createAllVisibleSettings();
                    // FIR and FIS airspaces are excluded from this list; FIS is reported
                    // separately through the monitor above.
                    vis.fir.isVisible = false;
                    vis.fis.isVisible = false;
                    float alt_msl, alt_agl, alt_fl;
                    // All three altitudes come from one source, GPS or barometric, so
                    // computeAltPosition compares the airspace limits against consistent values.
                    if (!AirDataHelper.isUsingBaroAltitude()) {
                        alt_msl = AirDataHelper.getGpsAltitude(1);
                        alt_agl = AirDataHelper.mGPS_AGL_m;
                        alt_fl = AirDataHelper.mGPS_FL;
                    } else {
                        alt_msl = AirDataHelper.getBaroAltitude(1);
                        alt_agl = AirDataHelper.getBaroAglAltitude(1);
                        alt_fl = AirDataHelper.getFlightLevel();
                    }
                    float gs = NavigationState.gs_kmh;
                    // The query radius is at least 100; for example, a cautionDist of 40 still
                    // queries 100, while 250 queries 250.
                    float cautionDist = AirspaceWarningEngine.distanceInWarningTime(gs);
                    // dist holds the true track, not a distance; the value -1E06f disables the
                    // approach test below.
                    float dist = NavigationState.trk_true;
                    acur = ndb.queryAirspacesAround(
                            Math.max(100.0f, cautionDist),
                            alat, alon, null, vis);
                    if (acur != null) {
                        ArrayList<Integer> accats = new ArrayList<>();
                        ArrayList<String> acinfo = new ArrayList<>();
                        for (acur.moveToFirst(); !acur.isAfterLast(); acur.moveToNext()) {
                            AirspaceItem aitem = new AirspaceItem();
                            if (!ndb.readAirspace(aitem, acur, false, -1)) continue;
                            short altpos = aitem.computeAltPosition(alt_msl, alt_agl, alt_fl);
                            // Airspaces whose altitude position is 2 or 3 are skipped.
                            if (altpos == 3 || altpos == 2) continue;
                            if (!ndb.loadAirspaceCoords(aitem)) continue;
                            // Fewer than three coordinates cannot enclose an area, so such
                            // airspaces are dropped.
                            if (aitem.coordsList.size() < 3) continue;
                            // 1.e9f is a sentinel for "not approaching"; willEnclose is true only
                            // when distanceToEdges returns another value, and an airspace already
                            // containing the point keeps the sentinel.
                            float dpca = 1.e9f;
                            boolean enclose = aitem.isPointInside(alat, alon);
                            // The approach test runs only when the point is outside, the caution
                            // distance is positive and a track is known; the coordinates are
                            // sorted before the edge distance is computed.
                            if (!enclose && cautionDist > 0 && dist != -1E06f) {
                                aitem.sortCoords();
                                dpca = aitem.distanceToEdges(alat, alon, dist, cautionDist);
                            }
                            boolean willEnclose = dpca != 1.e9f;
                            if (!enclose && !willEnclose) continue;
                            VhfStation[] vhfsta = ndb.findAirspaceFrequencies(aitem.name, aitem.countryCode, aitem.code,
                                    aitem.vhfCode, aitem.airspaceClass, aitem.type);
                            // An airspace without a first station or a first-station frequency is
                            // left out, even if the point is inside it.
                            if (vhfsta == null) continue;
                            if (vhfsta[0] == null) continue;
                            if (AppUtils.isNullOrEmpty(vhfsta[0].frequency)) continue;
                            int idx = 0;
                            int cat = MapOverlayRenderer.getAirspaceCategory(aitem);
                            String pinfo = aitem.code + "  " + aitem.name;
                            pinfo = pinfo.trim();
                            // Airspaces that are only being approached get an ETA from the edge
                            // distance and ground speed, and are wrapped in grey.
                            if (willEnclose)
                                pinfo = pinfo + ", " + PositionInfoDialog.formatEta(dpca, gs);
                            pinfo = PositionInfoDialog.buildHtmlLabel(pinfo, vhfsta[0].frequency, vhfsta[0].callSign);
                            if (willEnclose)
                                pinfo = "<font color=\"#909090\">" + pinfo + "</font>";
                            // Insertion sort by category that stops only at a strictly greater
                            // category, so equal categories keep query order; with [1, 3], a new 3
                            // goes to index 2 and a new 2 to index 1.
                            for (; idx < accats.size(); idx++)
                                if (accats.get(idx) > cat)
                                    break;
                            accats.add(idx, cat);
                            acinfo.add(idx, pinfo);
                        }
                        for (String pinfo : acinfo) {
                            if (sb.length() > 0)
                                sb.append("<br><br>");
                            sb.append(pinfo);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (acur != null) {
                        try { acur.close(); } catch (Exception e) { }
                        acur = null;
                    }
                }
                airspaceText = sb.toString();
            }

            // 3. Find ATIS frequencies near the aircraft
            final float atisLat = NavigationState.currLatitude;
            final float atisLon = NavigationState.currLongitude;
            String atisText;
            {
                StringBuilder sb = new StringBuilder();
                Cursor atisc = null;
                try {
                    NavItemFilter atisFilter = new NavItemFilter();
                    // The query is centred on the position with 50000 as its first argument.
                    atisFilter.configureFor(50000f, atisLat, atisLon, 8);
                    atisc = ndb.queryNavItems(atisFilter);
                    if (atisc != null) {
                        ArrayList<Double> adists = new ArrayList<>();
                        ArrayList<String> alines = new ArrayList<>();
                        for (atisc.moveToFirst(); !atisc.isAfterLast(); atisc.moveToNext()) {
                            NavItem navitem = new NavItem();
                            NavDatabase.readNavItem(navitem, atisc);
                            // Items without an ICAO code cannot be matched to airport frequencies
                            // and are skipped.
                            if (navitem.icao.isEmpty()) continue;
                            double distm = NavigationState.calculateDistance(
                                    atisLat, atisLon, navitem.latitude, navitem.longitude);
                            // An exact distance check with the same 50000 limit drops any returned
                            // item beyond it.
                            if (distm > 50000) continue;
                            VhfStation[] vhfs = ndb.findAirportFrequencies(navitem.country, navitem.icao);
                            if (vhfs == null) continue;
                            // The station at index 1 is the one used as ATIS, so it must exist and
                            // have a frequency.
                            if (vhfs.length < 2) continue;
                            if (vhfs[1] == null) continue;
                            if (AppUtils.isNullOrEmpty(vhfs[1].frequency)) continue;
                            // An empty call sign is replaced by the abbreviation of the station
                            // type.
                            String campos = vhfs[1].callSign.isEmpty()
                                    ? VhfStation.getAbbreviation(vhfs[1].type) : vhfs[1].callSign;
                            String name = AppUtils.isNullOrEmpty(navitem.notes) ? navitem.name : navitem.notes;
                            // A name equal to the ICAO code is blanked to avoid repeating it; trim
                            // then removes the trailing spaces.
                            if (name.equalsIgnoreCase(navitem.icao)) name = "";
                            String aline = navitem.icao + "  ATIS  " + name;
                            aline = aline.trim();
                            aline = PositionInfoDialog.buildHtmlLabel(aline, vhfs[1].frequency, campos);
                            int i = 0;
                            // Insertion by distance using <=, so equal distances keep query order
                            // and the list runs from nearest to farthest.
                            while (i < adists.size() && adists.get(i) <= distm)
                                i++;
                            adists.add(i, distm);
                            alines.add(i, aline);
                        }
                        for (String aline : alines) {
                            if (sb.length() > 0)
                                sb.append("<br><br>");
                            sb.append(aline);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (atisc != null) {
                        try { atisc.close(); } catch (Exception e) { }
                        atisc = null;
                    }
                }
                atisText = sb.toString();
            }

            // Assemble the final text on the background thread
            StringBuilder sb = new StringBuilder();
            // Airspace text first, then the FIS text, which is always included, then ATIS,
            // separated by "<br><br>".
            if (!airspaceText.isEmpty()) {
                sb.append(airspaceText);
                sb.append("<br><br>");
            }
            sb.append(PositionInfoDialog.buildFisText(owner));
            if (!atisText.isEmpty()) {
                sb.append("<br><br>");
                sb.append(atisText);
            }
            final String haz = sb.toString();

            // The text is handed to the main handler as a DeferredAction, so the UI update runs
            // there; the database is closed only after this post.
            PositionInfoDialog.getMainHandler(owner).post(new DeferredAction(this, 2, haz));
            ndb.close();
        }
    }
}
