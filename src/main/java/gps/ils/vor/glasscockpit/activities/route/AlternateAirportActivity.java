/*
 * Shows two alternate airports side by side with live distance, bearing, radial, time en route,
 * ETA, fuel and sunset for each, and lets the user pick, delete, or fly direct to them. Both
 * airports arrive as serialized NavItem lines in the launching intent and go back the same way
 * when the user confirms. A one-second timer started in onResume drives updateFlightInfo from the
 * shared NavigationState position, speed and clock. Picking an airport opens NavItemList for the
 * slot stored in airportOrder; the chosen ID is then resolved on a worker thread while a progress
 * dialog is shown. Any exit goes through setResultAndFinish, which always puts the chosen action
 * code in the result.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemCommand;
import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfFrequency;
import gps.ils.vor.glasscockpit.dialogs.InfoDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.DocumentUtils;
import gps.ils.vor.glasscockpit.tools.SunriseSunset;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import geo.NavItem;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

//==================================================================================================
public class AlternateAirportActivity extends base.BaseActivity {

    /**
     * Extra key for the first airport's serialized NavItem, used both on the way in (onCreate) and
     * on the way out (ACTION_SAVE).
     */
    public  static final String APT1_KEY = "AlternateAirportActivity.Airport1NavItem";
    /**
     * Index into airports for the first slot; the APT1/APT2 values double as array indices and as
     * the switch cases in updateAirportViews.
     */
    private static final int APT1 = 0;
    public static final String APT2_KEY = "AlternateAirportActivity.Airport2NavItem";
    private static final int APT2 = 1;

    /**
     * Extra key holding the serialized NavItem for either direct-to action; which navigation
     * receiver is meant is told by ACTION_KEY.
     */
    public static final String DIRECT_TO_KEY = "AlternateAirportActivity.DirectToNavItem";

    /**
     * Action codes put under ACTION_KEY in every result, so the caller can tell cancel, direct-to
     * NAV1, direct-to NAV2 and save apart.
     */
    public static final int ACTION_NOTHING = 0;
    public static final int ACTION_DIRECT_TO_NAV1 = 1;
    public static final int ACTION_DIRECT_TO_NAV2 = 2;
    public static final int ACTION_SAVE = 3;
    public static final String ACTION_KEY = "AlternateAirportActivity.Action";

    /**
     * Request codes; only NAV_DATABASE_ACTIVITY is handled in onActivityResult.
     */
    private static final int NAV_DATABASE_ACTIVITY = 10005;
    private static final int VHF_ACTIVITY = 10006;
    // *******************************************************************************************
    public static final String SHOW_UTC_KEY = "AlternateAirportActivity.showUTCKey";
    // *******************************************************************************************
    private boolean showUTC = true;
    /**
     * Zone and label for every clock shown (ETA and sunset); both are set in onCreate from showUTC
     * before any view is filled.
     */
    private TimeZone timeZone = null;
    private String timeZoneString = "UTC";

    /**
     * Slot the next database pick belongs to; openNavItemList sets it before starting the list,
     * and loadAirport writes the loaded item into this slot.
     */
    private int airportOrder = APT1; // Airport for which dialogs are open

    // *******************************************************************************************
    private boolean hideUi;
    // *******************************************************************************************
    private Timer refreshTimer = null;
    /**
     * When true, the airport list and delete buttons are hidden and direct-to becomes possible;
     * read once from the intent in onCreate.
     */
    private boolean thisRouteIsActive = false;
    private aircraft.Aircraft activeAircraft = null;
    /**
     * Default text color, restored on the sunset views whenever the warning color does not apply.
     */
    private int colorNormal;
    // *******************************************************************************************
    // *******************************************************************************************
    private NavItem[] airports = new NavItem[2];

    //////////////////////////////////////////////////////////////////////////////////////////////

    //=============================================================================================
    public AlternateAirportActivity() {
        // Each slot starts with a blank NavItem rather than null, so reads of name, icao or
        // isValid never hit a null slot.
        for(int i=0; i<airports.length; i++)
            airports[i] = new NavItem();
    }

    //=============================================================================================
    public static int getAirportOrder(final AlternateAirportActivity inst) {
        // Static accessor so code outside the activity can read which slot a pending pick is for.
        return inst.airportOrder;
    }

    //=============================================================================================
    public static boolean loadAirport(final AlternateAirportActivity inst, final int apt) {
        // Opens a new database handle per call and closes it before any dialog work; a failed open
        // and a missing ID each show a different toast and return false.
        final NavDatabase db = new NavDatabase();
        if(db.open()) {
            NavItem item = db.getNavItemById(apt);
            db.close();
            if (item == null) {
                InfoDialogManager.showToastResource(inst, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG);
                return false;
            }
            // The result lands in the slot chosen by airportOrder, so this must run after
            // openNavItemList has set that field for the same pick.
            inst.airports[inst.airportOrder] = item;
            return true;
        }
        else {
            InfoDialogManager.showToastResource(inst, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return false;
        }
    }

    //=============================================================================================
    public static void setVhfText(final String country, final String icao, final TextView textView) {
        // Fills a view with up to two radio frequencies for the airport found by country and ICAO;
        // when the lookup yields nothing the view is cleared.
        final NavDatabase db = new NavDatabase();
        if(db.open()) {
            VhfFrequency[] VHFs = db.getVhfFrequencies(country, icao);
            db.close();
            if (VHFs != null) {
                // First line uses the call sign when there is one, otherwise the frequency type
                // name with wider spacing; for example an entry with call sign "Tower" gives
                // "Tower", a space, then its frequency.
                String text = VHFs[0].callSign.isEmpty() ? VhfFrequency.getTypeName(VHFs[0].type) + "   " + VHFs[0].frequency : VHFs[0].callSign + " " + VHFs[0].frequency;
                // A second entry, if present, is added on a new line with its label; entries past
                // the second are not shown.
                if(VHFs.length >= 2)
                    text = new StringBuilder(text).append("\n").append(VHFs[1].getLabel()).append("   ").append(VHFs[1].frequency).toString();
                textView.setText(text);
                return;
            }
        }
        // Reached both when the database cannot be opened and when no frequencies are found, so a
        // stale value from the previous airport is never left behind.
        if(textView != null)
            textView.setText("");
    }

    //=============================================================================================
    public final void resetEtaFuel1Views() {
        ((TextView)findViewById(R.id.eta1TextView)).setText("-----");
        ((TextView)findViewById(R.id.et1TextView)).setText("-----");
        ((TextView)findViewById(R.id.fuel1TextView)).setText("-----");
    }

    //=============================================================================================
    public final void resetLeg1Views() {
        ((TextView)findViewById(R.id.dme1TextView)).setText("-----");
        ((TextView)findViewById(R.id.brg1TextView)).setText("-----");
        ((TextView)findViewById(R.id.rad1TextView)).setText("-----");
        // Losing the leg data also drops ETA, time en route and fuel, since those are derived from
        // the distance.
        resetEtaFuel1Views();
    }

    //=============================================================================================
    public final void resetEtaFuel2Views() {
        ((TextView)findViewById(R.id.eta2TextView)).setText("-----");
        ((TextView)findViewById(R.id.et2TextView)).setText("-----");
        ((TextView)findViewById(R.id.fuel2TextView)).setText("-----");
    }

    //=============================================================================================
    public final void resetLeg2Views() {
        ((TextView)findViewById(R.id.dme2TextView)).setText("-----");
        ((TextView)findViewById(R.id.brg2TextView)).setText("-----");
        ((TextView)findViewById(R.id.rad2TextView)).setText("-----");
        // Same as resetLeg1Views, for the second airport's rows.
        resetEtaFuel2Views();
    }

    //=============================================================================================
    public final void updateAirportViews(final int order) {
        // Fills the static rows (name, notes, ICAO, frequencies, elevation) of one slot; the live
        // rows are left to updateFlightInfo.
        switch (order) {
            case APT1: {
                ((TextView) findViewById(R.id.name1TextView)).setText(airports[order].name);
                ((TextView) findViewById(R.id.notes1TextView)).setText(airports[order].notes);
                ((TextView) findViewById(R.id.icao1TextView)).setText(airports[order].icao);
                setVhfText(airports[order].country, airports[order].icao, (TextView)findViewById(R.id.whf1TextView));
                // Elevation stays as dashes for an invalid airport or when formatElevation returns
                // an empty string; otherwise the current altitude unit label is appended.
                String elev = "-----";
                if(airports[order].isValid()) {
                    String elevText = InfoDialog.formatElevation(airports[order].latitude, airports[order].longitude, airports[order].elev);
                    if(!elevText.isEmpty())
                        elev = elevText + "  " + NavigationState.getAltUnitLabel();
                }
                ((TextView) findViewById(R.id.elev1TextView)).setText(elev);
            }
            break;
            case APT2: {
                ((TextView) findViewById(R.id.name2TextView)).setText(airports[order].name);
                ((TextView) findViewById(R.id.notes2TextView)).setText(airports[order].notes);
                ((TextView) findViewById(R.id.icao2TextView)).setText(airports[order].icao);
                setVhfText(airports[order].country, airports[order].icao, (TextView)findViewById(R.id.whf2TextView));
                String elev = "-----";
                if(airports[order].isValid()) {
                    String elevText = InfoDialog.formatElevation(airports[order].latitude, airports[order].longitude, airports[order].elev);
                    if(!elevText.isEmpty())
                        elev = elevText + "  " + NavigationState.getAltUnitLabel();
                }
                ((TextView) findViewById(R.id.elev2TextView)).setText(elev);
            }
            break;
        }
    }

    //=============================================================================================
    public final void updateFlightInfo() {
        // Snapshot of the shared position taken once, so both airports are computed against the
        // same fix within one refresh.
        float lat = NavigationState.currLatitude;
        float lon = NavigationState.currLongitude;
        // ETA in epoch milliseconds passed on to showSunsetTime; it stays 0 whenever no ETA could
        // be computed, which shows the sunset in the normal color.
        long etaTime = 0;

        // -1E06 marks an unknown position
        if(!airports[0].isValid())
            resetLeg1Views();
        else {
            // With an unknown position every leg row is reset, but the sunset line below is still
            // shown because it only needs the airport's coordinates.
            if(lat != -1E06F && lon != -1E06F) {
                // calculateDistance returns meters; dividing by 1000 gives km, which is the unit
                // both the display conversion and the km/h ground speed expect.
                double dist = NavigationState.calculateDistance(airports[0].latitude, airports[0].longitude, lat, lon);
                dist = dist / 1000;
                float _dist = NavigationState.convertToCurrentDistance(dist, 1);
                ((TextView) findViewById(R.id.dme1TextView)).setText(String.format("%.1f  %s", _dist, NavigationState.getDistUnitLabel()));
                // BRG is measured from the aircraft to the airport; in magnetic mode it is
                // corrected with the variation at the aircraft's own position.
                double trueBrg = NavigationState.normalizeAngle(NavigationState.getBearing(lat, lon, airports[0].latitude, airports[0].longitude));
                double brg = trueBrg;
                if(NavigationState.isDirMagnetic) {
                    double leftVar = NavigationState.getMagneticVariation(lat, lon);
                    brg = NavigationState.normalizeAngle(trueBrg - leftVar);
                }
                ((TextView) findViewById(R.id.brg1TextView)).setText(NavItem.formatDirection((float) brg) + "  " + NavigationState.getDirUnitLabel());
                // RAD is the reverse direction, from the airport to the aircraft, and in magnetic
                // mode it uses the airport's stored variation instead.
                double trueRad = NavigationState.normalizeAngle(NavigationState.getBearing(airports[0].latitude, airports[0].longitude, lat, lon));
                double rad = trueRad;
                if(NavigationState.isDirMagnetic) {
                    rad = trueRad - airports[0].getMagVariation();
                    rad = NavigationState.normalizeAngle(rad);
                }
                ((TextView) findViewById(R.id.rad1TextView)).setText(NavItem.formatDirection((float) rad) + "  " + NavigationState.getDirUnitLabel());
                // Below 2 km/h the aircraft is treated as stationary and time-based rows are
                // reset, which also avoids dividing by zero or a tiny speed.
                if (NavigationState.gs_kmh > 2) {
                    // Time en route in hours, e.g. 60 km at 120 km/h gives 0.5 h; results of 24 h
                    // or more are treated as meaningless and reset.
                    double hours = dist / NavigationState.gs_kmh;
                    if (hours < 24) {
                        // Hours to milliseconds; for example 0.5 h gives 0.5*3600*1000 = 1,800,000
                        // ms, which matches the units of NavigationState.utc.
                        double interval = hours * 60 * 60 * 1000;
                        ((TextView) findViewById(R.id.et1TextView)).setText(InfoDialog.formatDuration(interval));

                        // ETA is only shown when a clock time is known (utc > 0); it is the
                        // current time plus the interval, rendered in the zone chosen in onCreate.
                        if(NavigationState.utc > 0) {
                            final Calendar currStamp = Calendar.getInstance(timeZone);
                            etaTime = NavigationState.utc + (long) interval;
                            currStamp.setTimeInMillis(etaTime);
                            final TextView etaTextView = findViewById(R.id.eta1TextView);
                            etaTextView.setText(String.format("%02d:%02d:%02d  %s", currStamp.get(Calendar.HOUR_OF_DAY), currStamp.get(Calendar.MINUTE), currStamp.get(Calendar.SECOND), timeZoneString));
                        }
                        else
                            ((TextView) findViewById(R.id.eta1TextView)).setText("-----");

                        // computeFuel returns three strings or null; they are shown as items 1 and
                        // 2 followed by item 0 in parentheses, and null shows dashes.
                        String[] consumption = InfoDialog.computeFuel(this, interval, activeAircraft);
                        if(consumption != null)
                            ((TextView) findViewById(R.id.fuel1TextView)).setText(consumption[1] + "  " + consumption[2] + "  (" + consumption[0] + ")");
                        else
                            ((TextView) findViewById(R.id.fuel1TextView)).setText("-----");
                    }
                    else
                        resetEtaFuel1Views();
                }
                else
                    resetEtaFuel1Views();
            }
            else
                resetLeg1Views();
            // Called for every valid airport, with etaTime still 0 unless the ETA branch above
            // ran.
            showSunsetTime(airports[0].latitude, airports[0].longitude, R.id.sunset1TextView, etaTime);
        }

        // Cleared so the first airport's ETA cannot color the second airport's sunset line.
        etaTime = 0;
        if(!airports[1].isValid())
            resetLeg2Views();
        else {
            // Mirrors the first-airport block, writing to the second set of views.
            if(lat != -1E06F && lon != -1E06F) {
                double dist = NavigationState.calculateDistance(airports[1].latitude, airports[1].longitude, lat, lon);
                dist = dist / 1000;
                float _dist = NavigationState.convertToCurrentDistance(dist, 1);
                ((TextView) findViewById(R.id.dme2TextView)).setText(String.format("%.1f  %s", _dist, NavigationState.getDistUnitLabel()));
                // Bearing aircraft to airport, magnetic-corrected at the aircraft's position when
                // magnetic directions are on.
                double trueBrg = NavigationState.normalizeAngle(NavigationState.getBearing(lat, lon, airports[1].latitude, airports[1].longitude));
                double brg = trueBrg;
                if(NavigationState.isDirMagnetic) {
                    double leftVar = NavigationState.getMagneticVariation(lat, lon);
                    brg = NavigationState.normalizeAngle(trueBrg - leftVar);
                }
                ((TextView) findViewById(R.id.brg2TextView)).setText(NavItem.formatDirection((float) brg) + "  " + NavigationState.getDirUnitLabel());
                // Radial airport to aircraft, magnetic-corrected with the second airport's own
                // variation.
                double trueRad = NavigationState.normalizeAngle(NavigationState.getBearing(airports[1].latitude, airports[1].longitude, lat, lon));
                double rad = trueRad;
                if(NavigationState.isDirMagnetic) {
                    rad = trueRad - airports[1].getMagVariation();
                    rad = NavigationState.normalizeAngle(rad);
                }
                ((TextView) findViewById(R.id.rad2TextView)).setText(NavItem.formatDirection((float) rad) + "  " + NavigationState.getDirUnitLabel());
                // Same 2 km/h threshold and 24 h cap as for the first airport.
                if (NavigationState.gs_kmh > 2) {
                    double hours = dist / NavigationState.gs_kmh;
                    if (hours < 24) {
                        // Same hours-to-milliseconds conversion as for the first airport.
                        double interval = hours * 60 * 60 * 1000;
                        ((TextView)findViewById(R.id.et2TextView)).setText(InfoDialog.formatDuration(interval));
                        // ETA needs a known clock time; otherwise dashes are shown.
                        if(NavigationState.utc > 0) {
                            final Calendar currStamp = Calendar.getInstance(timeZone);
                            etaTime = NavigationState.utc + (long) interval;
                            currStamp.setTimeInMillis(etaTime);
                            final TextView etaTextView = findViewById(R.id.eta2TextView);
                            etaTextView.setText(String.format("%02d:%02d:%02d  %s", currStamp.get(Calendar.HOUR_OF_DAY), currStamp.get(Calendar.MINUTE), currStamp.get(Calendar.SECOND), timeZoneString));
                        }
                        else
                            ((TextView) findViewById(R.id.eta2TextView)).setText("-----");

                        // Fuel for this leg, or dashes when computeFuel returns null.
                        String[] consumption = InfoDialog.computeFuel(this, interval, activeAircraft);
                        if(consumption != null)
                            ((TextView)findViewById(R.id.fuel2TextView)).setText(consumption[1] + "  " + consumption[2] + "  (" + consumption[0] + ")");
                        else
                            ((TextView)findViewById(R.id.fuel2TextView)).setText("-----");
                    }
                    else
                        resetEtaFuel2Views();
                }
                else
                    resetEtaFuel2Views();
            }
            else
                resetLeg2Views();
            // Sunset coloring uses this airport's own ETA or 0.
            showSunsetTime(airports[1].latitude, airports[1].longitude, R.id.sunset2TextView, etaTime);
        }
    }

    //=============================================================================================
    public final void showSunsetTime(final double lat, final double lon, final int resId, final long etaTime) {
        // Shows today's sunset at the given point as hours and minutes in the active zone, colored
        // as a warning when the ETA falls after it.
        TextView textView = findViewById(resId);
        // The same -1E06 unknown-position marker used for the aircraft; the row shows dashes in
        // the normal color.
        if(lat == -1E06 || lon == -1E06) {
            textView.setText("-----");
            textView.setTextColor(colorNormal);
            return;
        }
        // Sunset is computed for the current date, not the ETA date, so an ETA after midnight is
        // compared with today's sunset.
        Date date = new Date();
        SunriseSunset sunWrapper = new SunriseSunset(lat, lon, date, 0);
        // When hasSunset is false the row is left empty rather than dashed, telling this case
        // apart from an unknown position.
        if(!sunWrapper.hasSunset()) {
            textView.setText("");
            textView.setTextColor(colorNormal);
            return;
        }
        final Calendar currStamp = Calendar.getInstance(timeZone);
        long sunsetMillis = sunWrapper.getSunset().getTime();
        currStamp.setTimeInMillis(sunsetMillis);
        textView.setText(NavItem.formatTime(currStamp.get(Calendar.HOUR_OF_DAY), currStamp.get(Calendar.MINUTE)) + " "+ timeZoneString);
        // No ETA keeps the normal color; e.g. an ETA of 18:30 against a sunset at 18:10 gives
        // etaTime > sunsetMillis and the warning color.
        if(etaTime <= 0)
            textView.setTextColor(colorNormal);
        else if(etaTime > sunsetMillis)
            textView.setTextColor((CockpitDisplayRenderer.getWarningTextColor()));
        else
            textView.setTextColor(colorNormal);
    }

    //=============================================================================================
    public final void setResultAndFinish(int result, int action, NavItem navItem) {
        // Builds the result for the caller; the extras depend on the action, and ACTION_NOTHING
        // carries only the action code.
        Intent returnIntent = new Intent();
        switch (action) {
            case ACTION_DIRECT_TO_NAV1:
            case ACTION_DIRECT_TO_NAV2:
                // A direct-to without an item returns without setting a result or finishing, so
                // the screen stays open.
                if (navItem == null)
                    return;
                returnIntent.putExtra(DIRECT_TO_KEY, navItem.serialize());
                break;
            // Saving returns both slots, including a blank second slot, so the caller receives the
            // full current state.
            case ACTION_SAVE:
                returnIntent.putExtra(APT1_KEY, airports[0].serialize());
                returnIntent.putExtra(APT2_KEY, airports[1].serialize());
                break;
        }
        // Added for every action so the caller can always switch on ACTION_KEY.
        returnIntent.putExtra(ACTION_KEY, action);
        setResult(result, returnIntent);
        finish();
    }

    //=============================================================================================
    public final void openNavItemList(final int order) {
        // Must be set before the list starts, since the pick comes back later through
        // onActivityResult and is stored in this slot.
        airportOrder = order;
        String path = airports[airportOrder].path;
        String name = airports[airportOrder].name;
        String notes = airports[airportOrder].notes;
        // Get airport item ID to be selected in list
        int itemId = -1;
        // Looks up the current airport by path, name and notes so the list can open with it
        // highlighted; the one-element arrays are out parameters and only the first match is used.
        NavDatabase db = new NavDatabase();
        if(db.open()) {
            int[] itemIds = new int[1];
            long[] dates = new long[1];
            int found = db.findItemIds(path, name, notes, itemIds, dates);
            db.close();
            // With no match or no database, itemId stays -1 and the list is opened at the
            // airport's path with nothing preselected.
            if(found > 0)
                itemId = itemIds[0];
        }

        // The list receives its settings as JSON under "NavItemList.settings"; a failure to start
        // it is only printed.
        NavSettings settings = new NavSettings(this);
        settings.showItemAt(itemId, this, airports[airportOrder].path);
        try {
            Intent intent = new Intent(this, NavItemList.class);
            intent.putExtra("NavItemList.settings", settings.toJson());
            startActivityForResult(intent, NAV_DATABASE_ACTIVITY);
        } catch (Exception e) { e.printStackTrace(); }
    }

    //=============================================================================================
    public final void updateButtonStates() {
        // On an active route the airport list and delete buttons are hidden and cannot be used.
        if(thisRouteIsActive) {
            this.findViewById(R.id.navItemList1Button).setVisibility(View.GONE);
            this.findViewById(R.id.navItemList2Button).setVisibility(View.GONE);
            this.findViewById(R.id.delete1Button).setVisibility(View.GONE);
            this.findViewById(R.id.delete2Button).setVisibility(View.GONE);
        }
        else {
            this.findViewById(R.id.navItemList1Button).setVisibility(View.VISIBLE);
            // The second airport can be picked only once the first one is valid, which keeps slot
            // 2 from being filled while slot 1 is empty.
            this.findViewById(R.id.navItemList2Button).setEnabled(airports[0].isValid());

            this.findViewById(R.id.delete1Button).setEnabled(airports[0].isValid());
            this.findViewById(R.id.delete2Button).setEnabled(airports[1].isValid());
        }

        // Direct-to is offered only on an active route and only for a valid airport, for both NAV1
        // and NAV2.
        final boolean apt1Set = thisRouteIsActive && airports[0].isValid();
        this.findViewById(R.id.directTo1Button).setEnabled(apt1Set);
        this.findViewById(R.id.directTo1Nav2Button).setEnabled(apt1Set);
        final boolean apt2Set = thisRouteIsActive && airports[1].isValid();
        this.findViewById(R.id.directTo2Button).setEnabled(apt2Set);
        this.findViewById(R.id.directTo2Nav2Button).setEnabled(apt2Set);

        // Frequency and document buttons need only an ICAO code, not a fully valid airport.
        this.findViewById(R.id.vhf1Button).setEnabled(airports[0].icao.isEmpty() == false);
        this.findViewById(R.id.pdf1Button).setEnabled(airports[0].icao.isEmpty()== false);
        this.findViewById(R.id.vhf2Button).setEnabled(airports[1].icao.isEmpty()== false);
        this.findViewById(R.id.pdf2Button).setEnabled(airports[1].icao.isEmpty()== false);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public final void attachBaseContext(Context base) {
        // Wraps the base context with the app's locale before the activity inflates any resources.
        super.attachBaseContext(ActivityHelper.applyLocale(base));
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to an OK result from the nav item list with data; other request codes and
        // cancels are ignored.
        if(requestCode == NAV_DATABASE_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {
            // The picked item comes back as a JSON NavItemCommand; a missing string parses from ""
            // and a null command is ignored.
            NavItemCommand command = NavItemCommand.fromJson(data.getExtras().getString("NavItemList.command", ""));
            if(command != null) {
                final int itemId = command.itemId;

                // Orientation is locked while the progress dialog is up, because a rotation would
                // recreate the activity under the running thread.
                ActivityHelper.lockOrientation(this);
                final ProgressDlg locateAirportThread =
                        ProgressDlg.showWithoutListener(this,
                                getString(R.string.dialogs_Adding),
                                getString(R.string.dialogs_PleaseWait),
                                hideUi);
                // The item ID is resolved on a separate thread that receives the activity and the
                // dialog; the target slot is still the one held in airportOrder.
                AlternateCheckThread thread = new AlternateCheckThread(this, itemId, locateAirportThread);
                thread.start();
            }
         }
    }

    //---------------------------------------------------------------------------------------------
    public void onCancelPressed(View view) {
        // Cancel goes through the same exit path, returning RESULT_CANCELED with ACTION_NOTHING.
        setResultAndFinish(Activity.RESULT_CANCELED, ACTION_NOTHING, null);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Setup returns whether the UI should be hidden; that flag is reused for the progress
        // dialog and the document picker.
        super.onCreate(savedInstanceState);
        hideUi = ActivityHelper.setupActivity(getClass().getName(),this, R.layout.activity_alternate_airport,
                R.id.mainLayout, true);

        // Both flags are optional; without them the route counts as inactive and times are shown
        // in UTC.
        Intent intent = getIntent();
        if(intent.hasExtra("ThisRouteIsActive"))
            thisRouteIsActive = intent.getExtras().getBoolean("ThisRouteIsActive");
        if(intent.hasExtra(SHOW_UTC_KEY))
            showUTC = intent.getExtras().getBoolean(SHOW_UTC_KEY);

        // Read before any view is filled, because showSunsetTime falls back to this color.
        colorNormal = getResources().getColor(R.color.textview_text_normal, null);
        // UTC uses the GMT zone with the UTC label; otherwise the device's default zone with the
        // local-time label.
        if(showUTC) {
            timeZone = TimeZone.getTimeZone("GMT");
            timeZoneString = getString(R.string.unit_UTC);
        }
        else {
            timeZone = TimeZone.getDefault();
            timeZoneString = getString(R.string.unit_LT);
        }

        // Each slot is filled in place by parsing the serialized line passed by the caller.
        airports[0].parseLine(intent.getExtras().getString(APT1_KEY));
        airports[1].parseLine(intent.getExtras().getString(APT2_KEY));

        // Static airport rows are filled once here; the live rows wait for the first timer tick in
        // onResume.
        updateAirportViews(APT1);
        updateAirportViews(APT2);

        // Sunset and ETA rows are marked activated when local time is shown, letting the layout
        // style them differently from UTC.
        findViewById(R.id.rowSunset1).setActivated(!showUTC);
        findViewById(R.id.rowSunset2).setActivated(!showUTC);
        findViewById(R.id.rowETA1).setActivated(!showUTC);
        findViewById(R.id.rowETA2).setActivated(!showUTC);

        // The active aircraft is loaded once and used for all fuel estimates on this screen.
        activeAircraft = Aircraft.loadActiveAircraft(this);

        updateButtonStates();

        // Title bar actions and the system back action are both handled by separate listener
        // classes bound to this activity.
        final TitleBarView titleBarView = findViewById(R.id.titleBar);
        titleBarView.setListener(new AlternateAirportSelectionListener(this));
        getOnBackPressedDispatcher().addCallback(this, new AlternateAirportBackCallback(this));
    }

    //---------------------------------------------------------------------------------------------
    public void onDelete1Pressed(View view) {
        // Deleting the first airport moves the second one up and clears slot 2, so slot 2 is never
        // filled while slot 1 is empty.
        airports[APT1] = airports[APT2];
        airports[APT2] = new NavItem();

        // Both slots changed, so both static views are redrawn, then live data and buttons follow.
        updateAirportViews(APT1);
        updateAirportViews(APT2);

        updateFlightInfo();
        updateButtonStates();
    }

    //---------------------------------------------------------------------------------------------
    public void onDelete2Pressed(View view) {
        // Only slot 2 changes here; slot 1 keeps its airport.
        airports[APT2] = new NavItem();

        updateAirportViews(APT2);

        updateFlightInfo();
        updateButtonStates();
    }

    //---------------------------------------------------------------------------------------------
    public void onDirectTo1Nav2Pressed(View view) {
        // Validity is checked again even though the button is disabled for an invalid airport, so
        // no blank item is returned.
        NavItem navItem = airports[APT1];
        if(!airports[APT1].isValid())
            return;
        // First airport sent direct-to the second navigation receiver.
        setResultAndFinish(Activity.RESULT_OK, ACTION_DIRECT_TO_NAV2, navItem);
    }

    //---------------------------------------------------------------------------------------------
    public void onDirectTo1Pressed(View view) {
        NavItem navItem = airports[APT1];
        if(!airports[APT1].isValid())
            return;
        // First airport sent direct-to the first navigation receiver.
        setResultAndFinish(Activity.RESULT_OK, ACTION_DIRECT_TO_NAV1, navItem);
    }

    //---------------------------------------------------------------------------------------------
    public void onDirectTo2Nav2Pressed(View view) {
        NavItem navItem = airports[APT2];
        if(!airports[APT2].isValid())
            return;
        // Second airport sent direct-to the second navigation receiver.
        setResultAndFinish(Activity.RESULT_OK, ACTION_DIRECT_TO_NAV2, navItem);
    }

    //---------------------------------------------------------------------------------------------
    public void onDirectTo2Pressed(View view) {
        NavItem navItem = airports[APT2];
        if(!airports[APT2].isValid())
            return;
        // Second airport sent direct-to the first navigation receiver.
        setResultAndFinish(Activity.RESULT_OK, ACTION_DIRECT_TO_NAV1, navItem);
    }

    //----------------------------------------------------------------------------------------------
    public void onNavItem1Pressed(View view) {
        // Opens the list for slot 1; the pick is stored there once resolved.
        openNavItemList(APT1);
    }

    //---------------------------------------------------------------------------------------------
    public void onNavItem2Pressed(View view) {
        // Opens the list for slot 2.
        openNavItemList(APT2);
    }

    //---------------------------------------------------------------------------------------------
    public void onOkPressed(View view) {
        // Saving returns both airports with RESULT_OK.
        setResultAndFinish(Activity.RESULT_OK, ACTION_SAVE, null);
    }

    //---------------------------------------------------------------------------------------------
    public void onPDF1Pressed(View view) {
        // Opens the document picker for the first airport's country and ICAO code.
        DocumentUtils.showDocumentPicker(this, this, airports[APT1].country, airports[APT1].icao, hideUi);
    }

    //---------------------------------------------------------------------------------------------
    public void onPDF2Pressed(View view) {
        // Opens the document picker for the second airport's country and ICAO code.
        DocumentUtils.showDocumentPicker(this, this, airports[APT2].country, airports[APT2].icao, hideUi);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public final void onPause() {
        // The refresh timer is cancelled and dropped when the screen leaves the foreground, so no
        // updates run while paused.
        super.onPause();
        try
        {
            // The null check keeps a second pause, or a pause without a prior resume, from
            // failing.
            if(refreshTimer != null)
            {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public final void onResume() {
        super.onResume();
        // The null check makes sure only one timer exists; onPause clears it so the next resume
        // creates a fresh one.
        if(refreshTimer == null) {
            refreshTimer = new Timer();
            // Make update timer. This Timer is working on a background thread.
            AlternateAirportTimerTask timerTask = new AlternateAirportTimerTask(this);
            // First run has no delay, then one run every 1000 ms.
            refreshTimer.schedule(timerTask, 0, 1000);
        }
    }

    //---------------------------------------------------------------------------------------------
    public void onVHF1Pressed(View view) {
        // Opens the frequency list for the first airport's country and ICAO code.
        NavItemList.startVhfList(this, airports[0].country, airports[0].icao);
    }

    //---------------------------------------------------------------------------------------------
    public void onVHF2Pressed(View view) {
        // Opens the frequency list for the second airport's country and ICAO code.
        NavItemList.startVhfList(this, airports[1].country, airports[1].icao);
    }

}

///////////////////////////////////////////////////////////////////////////////////////////////////
