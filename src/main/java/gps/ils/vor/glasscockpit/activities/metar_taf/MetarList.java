/*
 * Shows METAR reports as a scrollable list in three modes: stations around a point or along a
 * route, the user's favourite stations, and the recent history of one station. On a fresh start a
 * background thread downloads reports for the area or route and for the favourites, fills
 * metarList from the local METAR/TAF database, checks and sorts it, then hands back to the UI
 * thread, which refreshes MetarBaseAdapter. Switching modes refills from the database without
 * downloading. The worker and MetarBaseAdapter.getView both lock metarList, and buttonPressEnable
 * blocks further button presses until newListPrepared runs. Long-tapping a row can set QNH and
 * wind, and the last wind set is returned to the caller by finishActivity.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.TafAdapter;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.Wind;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarQuery;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherCondColorScheme;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherStringDecoder;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;
import gps.ils.vor.glasscockpit.dlgs.SelectWeatherColorSchemeDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.ICAOCodeValidator;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.views.WeatherChart;
import gps.ils.vor.glasscockpit.views.WeatherChartsContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class MetarList extends ListActivity {
    /**
     * Set to the current time each time notifyDataChanged runs. fillMetar measures every report's
     * age against it, so ages are relative to the last list refresh, not to the moment a row is
     * drawn.
     */
    private long currentTime = 0; // zjisteny v notifyDataChanged()
    /**
     * Cleared by the favourite, refresh and back handlers and set true again only in
     * newListPrepared, so a second press is ignored until the pending background fill has
     * finished.
     */
    private boolean buttonPressEnable = true; // Zabraneni opakovanemu stisknuti tlacitek
    /**
     * Kept only for the download worker, so that cancelThread can interrupt it from the progress
     * dialog.
     */
    private Thread thread = null;
    /**
     * Result of LocaleHelper.setScreen, passed on to every dialog this screen opens.
     */
    private boolean hideUi = false;
    private static final int METAR_LIST = 0; // Jaka metary se maji zobrazit
    private static final int METAR_FAVOURITE = 1;
    private static final int METAR_HISTORY = 2;
    /**
     * Number of hours back that the history query in fillMetarArray asks for.
     */
    private static final int HOURS_BEFORE_NOW = 5;
    /**
     * Item ids for the custom long-tap and tap menus; onMetarContextMenuItemPressed switches on
     * them.
     */
    private static final int MENUITEM_ADJUST_QNH = 10000;
    private static final int MENUITEM_ADDTOFAVORITES = 10002;
    private static final int MENUITEM_DELFROMFAVORITES = 10003;
    private static final int MENUITEM_ADJUST_WIND = 10004;
    private static final int MENUITEM_ADJUST_QNH_WIND = 10005;
    private static final int MENUITEM_SHOW_HISTORY = 10006;
    private static final int MENUITEM_SHOW_TAF = 10007;
    /**
     * Request code for the TAF screen; onActivityResult rereads preferences when it returns.
     */
    private static final int TAF_ACTIVITY = 10201;

    private int type = 0; // 1 = kolem pozice, 2 = podel route
    private float range = 50; // Vyhledavani METARu kolem pozice nebo podel route (km)
    private String name = "???"; // Jmeno mista (pro nadpis)
    private float longitude = 0; // Pozice stredu hledaneho prostoru
    private float latitude = 0;
    private boolean exitOnQNHSet = false; // Po prijeti tlacitka nastaveni QNH provest Exit
    private boolean exitOnWindSet = false; // Po prijeti tlacitka nastaveni Wind provest Exit
    private boolean doNotSetAppWindAndQnh = false; // Pokud true, vitr se neuklada do nastaveni aplikace (jen se vraci v Intentu)
    private boolean disableQnhSet = false; // Zakazat nastaveni QNH v kontextovem menu
    private boolean disableWindSet = false; // Zakazat nastaveni Wind v kontextovem menu
    private String routePath = ""; // Pokud nazev routy je v databazi route, tak tady
    private String routeCoords = ""; // Souradnice route ve tvaru ;lon,lat;lon,lat...
    /**
     * Waypoints used to filter route results. readRouteCoords fills it; when the route arrives as
     * RouteCoordsString it stays null, and isPointsOK then keeps every report.
     */
    private LatLon[] routeLatLonArr = null;
    private String historyIcaoCode = ""; // Pro whatIsDisplaying = METAR_HISTORY
    /**
     * Mode that was showing before history was opened; the back and favourite buttons use it to
     * decide where to go from history.
     */
    private int whatIsDisplayingPrev = 0;
    /**
     * First visible row and its pixel offset, saved by setListBoxPosition and applied by
     * notifyDataChanged when a restore is requested.
     */
    private int listBoxPosPrevFirstPos = 0;
    private int listBoxPosPrevTopViev = 0;
    private boolean backButtonPressed = false; // Pokud true, tak nastavim poziiz listBoxu
    private boolean setPrevListPos = false; // Pokud true, tak nastavim poziiz listBoxu, ikdyz nebylo stisknuto back button

    /**
     * Rows shown by the adapter. Also used as the lock object by both background fills and
     * getView, so a row is never drawn while the list is being rebuilt.
     */
    private ArrayList<MetarListItem> metarList = new ArrayList();
    private ArrayList<String> favoriteIcaoList = new ArrayList();
    private MetarBaseAdapter adapter = null;
    /**
     * One of METAR_LIST, METAR_FAVOURITE or METAR_HISTORY. It picks the database query, the title,
     * the sort preference key and whether the chart is shown.
     */
    private int whatIsDisplaying = 0; // co se zobrazuje(zda normalni, oblibene nebo historie)

    /**
     * Updated by the scroll listener; enableButtons disables the toolbar buttons while this is
     * SCROLL_STATE_FLING.
     */
    private int listScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE; // Jak uzivatel scroluje

    private boolean isUTC = true; // UTC nebo LT cas
    private TimeZone timeZone = null; // Pro lokalizaci casu; Pokud UTC, tak  GMT, jinak default time zone
    private boolean showRawData = true; // Nebo jen dekodovane
    private boolean showDensityAlt = true; // Zobrazovat Density Altitude ?
    private boolean showCloudIcons = true; // Ano ikony, ne text
    private boolean showDecodedWx = true; // Zobrazovat dekodovane Wx
    private boolean showDecodedData = true; // Zobrazovat dekodovana data (mainLayout)

    private Wind lastWindSet = null; // Minuli nastaveny vitr pomoci procedury adjustWind(), vraci se v Intentu
    private WeatherCondColorScheme colorScheme = null;
    private WeatherStringDecoder decoder = new WeatherStringDecoder(); // Dekodovani METAR/TAF Wx

    /**
     * Sets up the screen, reads its input extras, then either starts a download (fresh start) or
     * reuses the list kept across a configuration change. readPreferences must run before any row
     * is drawn, because fillMetar relies on colorScheme and timeZone. For type 2 without a
     * RouteCoordsString extra the route is loaded from the route database; if that fails, or type
     * is neither 1 nor 2, the screen closes through finishActivity before anything is downloaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideUi = LocaleHelper.setScreen(this.getClass().getName(), this, R.layout.activity_metar_list, R.id.mainLayout);
        Tools.setListDivider(this, getListView());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // jinak to usina
        readPreferences();

        // A long tap opens the QNH/wind/favourite menu for that row. Returning true consumes the
        // event, so the ordinary item click does not also fire.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long tap feedback
                Tools.longTapAction(100, MetarList.this);
                onCreateCustomContextMenu(position);
                return true;
            }
        });

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

            // Only the scroll state matters here, so that buttons are switched off during a fling
            // and back on when it stops.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listScrollState = scrollState;
                enableButtons();
            }
        });
        // At this point whatIsDisplaying is still METAR_LIST, so the back button starts disabled.
        enableButtons();

        // Vstupni parametry
        SavedState savedState = (SavedState) getLastNonConfigurationInstance();
        // Extras are read one by one with hasExtra so that any missing one keeps its field
        // default; for example, range stays 50 km when MetarListRange is absent.
        Intent intent = getIntent();
        if (intent.hasExtra("MetarListType")) type = intent.getExtras().getInt("MetarListType");
        if (intent.hasExtra("MetarListRange")) range = intent.getExtras().getFloat("MetarListRange");
        if (intent.hasExtra("MetarListName")) name = intent.getExtras().getString("MetarListName");
        if (intent.hasExtra("MetarListLatitude"))
            latitude = intent.getExtras().getFloat("MetarListLatitude");
        if (intent.hasExtra("MetarListLongitude"))
            longitude = intent.getExtras().getFloat("MetarListLongitude");
        if (intent.hasExtra("MetarListExitOnQNHSet"))
            exitOnQNHSet = intent.getExtras().getBoolean("MetarListExitOnQNHSet");
        if (intent.hasExtra("MetarListExitOnWindSet"))
            exitOnWindSet = intent.getExtras().getBoolean("MetarListExitOnWindSet");
        if (intent.hasExtra("MetarListDoNotSetAppWindQNH"))
            doNotSetAppWindAndQnh = intent.getExtras().getBoolean("MetarListDoNotSetAppWindQNH");
        if (intent.hasExtra("MetarListDisableQnhSet"))
            disableQnhSet = intent.getExtras().getBoolean("MetarListDisableQnhSet");
        if (intent.hasExtra("MetarListDisableWindSet"))
            disableWindSet = intent.getExtras().getBoolean("MetarListDisableWindSet");

        switch (type) {
            case 1: // Kolem pozice
                setInfo();
                break;
            case 2: // Podel route
                if (intent.hasExtra("MetarListRoutePath"))
                    routePath = intent.getExtras().getString("MetarListRoutePath");
                if (intent.hasExtra("RouteCoordsString")) {
                    routeCoords = intent.getExtras().getString("RouteCoordsString");
                    Log.d("AAA", "RouteCoordsString = " + routeCoords);
                } else {
                    // readRouteCoords builds routeCoords and routeLatLonArr from the database and
                    // moves latitude/longitude to the first waypoint for distance sorting.
                    if (!readRouteCoords()) { // Nacitam routeCoords a routeLatLonArr z databaze route
                        finishActivity();
                        return;
                    }
                }
                setInfo();
                break;
            default:
                // Hodnota zadana jako parametr mimo enum
                finishActivity();
                return;
        }

        // getLastNonConfigurationInstance returns what onRetainNonConfigurationInstance handed
        // over before a rotation, so null means a fresh start and the list has to be built.
        if (savedState == null) { // Novy start
            loadFavoritesFromPref();
            downloadMetarsAndFillListBoxAsync();
        } else { // Po zmene konfigurace (rotace)
            // After rotation the old list object is reused as is, so no download happens and the
            // same object keeps serving as the lock.
            metarList = savedState.metarList;
            favoriteIcaoList = savedState.favoriteIcaoList;
            routeCoords = savedState.routeCoords;
            whatIsDisplaying = savedState.whatIsDisplaying;
            routeLatLonArr = savedState.routeLatLonArr;
            notifyDataChanged(false);
            setChart();
            enableButtons();
        } //else (savedState == null)

        getListView().setBackgroundColor(Color.TRANSPARENT);

        // Chart
        if (whatIsDisplaying != METAR_HISTORY) {
            // The history chart area is hidden for the list and favourite modes; setChart shows it
            // again when history is displayed.
            ConstraintLayout weatherLayout = (ConstraintLayout) findViewById(R.id.weatherLayout);
            if (weatherLayout != null) weatherLayout.setVisibility(View.GONE);
        }

        // The left title button leaves the screen and the right one opens the options menu,
        // without the long-tap vibration.
        TitleBarView titleBarView = findViewById(R.id.titleBar);
        titleBarView.setListener(new TitleBarView.ButtonListener() {
            @Override
            public void onLeftButtonClick() {
                onCancelPressed(null);
            }

            @Override
            public void onRightButtonClick() {
                prepareOptionsMenu(false);
            }
        });
    } //onCreate

    /**
     * In history mode the system back key returns to the previous list instead of closing the
     * screen; everywhere else it closes through finishActivity so the wind result is still
     * delivered.
     */
    public void onBackPressed() {
        if (whatIsDisplaying != METAR_HISTORY) finishActivity();
        else
            onBackButtonPressed(null);
    }

    //***************************************************************************************************
    // Lokalizace. Metoda volana pred onCreate
    //***************************************************************************************************
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen language before any resources are loaded for this
        // activity.
        super.attachBaseContext(LocaleHelper.setLanguage(newBase));
    }

    //***************************************************************************************************
    // Vychazim z TafActivity
    //***************************************************************************************************
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The TAF screen shares the cloud-icon and UTC settings through TafActivity's preference
        // helpers, so they are reread and the rows redrawn when it returns.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAF_ACTIVITY:
                readPreferences();
                notifyDataChanged(false);
                break;
        }
    } //onActivityResult


    //**************************************************************************************************
    // Save some variable on orientation change
    //**************************************************************************************************
    class SavedState {
        /**
         * Holds the list, favourites, route data and mode across a configuration change; the other
         * inputs are read again from the Intent in onCreate.
         */
        public ArrayList<MetarListItem> metarList;
        private ArrayList<String> favoriteIcaoList;
        private String routeCoords;
        private int whatIsDisplaying;
        private LatLon[] routeLatLonArr;
    } // class SavedState

    //**************************************************************************************************
    // Save state on configuration change, including routeCoords.
    //**************************************************************************************************
    public Object onRetainNonConfigurationInstance() {
        // Hands the current objects over by reference to the next instance, which picks them up in
        // onCreate.
        SavedState sv = new SavedState();
        sv.metarList = metarList;
        sv.favoriteIcaoList = favoriteIcaoList;
        sv.routeCoords = routeCoords;
        sv.whatIsDisplaying = whatIsDisplaying;
        sv.routeLatLonArr = routeLatLonArr;
        return sv;
    }

    //**************************************************************************************************
    // Options menu creation (time zone, raw data, cloud icons, density alt, sorting, color scheme).
    //**************************************************************************************************
    private void prepareOptionsMenu(boolean longTapVibrate) {
        // Builds the options menu from the metar_menu resource and marks the selected option of
        // each show/hide pair from the current fields, so the menu always reflects the stored
        // settings.
        if (longTapVibrate) Tools.longTapAction(100, this);
        CustomMenu menu = new CustomMenu(this);
        menu.setType(1);
        menu.setColumnNum(2, 2);
        menu.setInteligentLandscape(true);
        menu.setRootTitle(R.string.ContextMenu_Header);

        // Menu create
        boolean res = menu.createMenu(R.menu.metar_menu);
        if (!res) return;
        // An empty or failed menu is not shown at all.
        if (menu.getItemNum() <= 0) return;
        if (isUTC) menu.findItem(R.id.utcTime).setSelected(true);
        else menu.findItem(R.id.localTime).setSelected(true);
        if (showRawData) menu.findItem(R.id.showRaw).setSelected(true);
        else menu.findItem(R.id.hideRaw).setSelected(true);
        if (showCloudIcons) menu.findItem(R.id.showIcon).setSelected(true);
        else menu.findItem(R.id.showText).setSelected(true);
        if (showDensityAlt) menu.findItem(R.id.showDensityAlt).setSelected(true);
        else menu.findItem(R.id.hideDensityAlt).setSelected(true);
        if (showDecodedData) menu.findItem(R.id.showDecodedData).setSelected(true);
        else menu.findItem(R.id.hideDecodedData).setSelected(true);

        // Sortby Icao
        menu.findItem(R.id.sortByIcao).setSelected(getSortBy() == SORT_BY_ICAO);
        // Sortby Distance
        menu.findItem(R.id.sortByDist).setSelected(getSortBy() == SORT_BY_DIST);
        menu.findItem(R.id.sortByIcao).setEnabled(whatIsDisplaying != METAR_HISTORY);
        menu.findItem(R.id.sortByDist).setEnabled(whatIsDisplaying != METAR_HISTORY);

        openOptionsCustomMenu(menu);
    }

    private void openOptionsCustomMenu(CustomMenu menu) {
        // Prevents a second menu dialog from stacking on one that is already open; the dialog is
        // also not shown while the activity is finishing.
        if (CustomMenuDlg.isAlreadyOpened()) return;
        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int itemId, int position) {
                        onCustomMenuItemPressed(itemId, position);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {
                    }
                }, hideUi);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing()) dlg.show();
    }

    //**************************************************************************************************
    // Volano po vyberu polozky z options menu
    //**************************************************************************************************
    private void onCustomMenuItemPressed(int id, int position) {
        // Each display toggle stores its new value in preferences and redraws the existing rows
        // without reloading. Time-zone changes also refresh the chart, because it is given
        // timeZone. Sort changes go through setSortBy, which re-sorts and redraws.
        switch (id) {
            case R.id.hideDecodedData:
                setShowDecodedData(false);
                notifyDataChanged(false);
                break;
            case R.id.showDecodedData:
                setShowDecodedData(true);
                notifyDataChanged(false);
                break;
            case R.id.showText:
                setShowCloudIcons(false);
                notifyDataChanged(false);
                break;
            case R.id.showIcon:
                setShowCloudIcons(true);
                notifyDataChanged(false);
                break;
            case R.id.utcTime:
                setTimeZone(true);
                notifyDataChanged(false);
                setChart();
                break;
            case R.id.localTime:
                setTimeZone(false);
                notifyDataChanged(false);
                setChart();
                break;
            case R.id.hideRaw:
                setShowRaw(false);
                notifyDataChanged(false);
                break;
            case R.id.showRaw:
                setShowRaw(true);
                notifyDataChanged(false);
                break;
            case R.id.hideDensityAlt:
                setShowDensityAlt(false);
                notifyDataChanged(false);
                break;
            case R.id.showDensityAlt:
                setShowDensityAlt(true);
                notifyDataChanged(false);
                break;
            case R.id.colorScheme:
                // The list is refilled only if the dialog actually changed the scheme; see
                // openColorSchemeDlg.
                openColorSchemeDlg();
                break;
            case R.id.sortByIcao:
                setSortBy(SORT_BY_ICAO);
                break;
            case R.id.sortByDist:
                setSortBy(SORT_BY_DIST);
                break;
            default:
                break;
        }
    }

    //**************************************************************************************************
    // Kontextove menu po dlouhem stisku polozky (QNH, Wind, Favourite)
    //**************************************************************************************************
    public void onCreateCustomContextMenu(int position) {
        // Only report rows (type 0) get a menu. QNH and wind items are disabled unless
        // FIFLicence.isNewFeaturesOk() allows them and the caller did not disable them; the
        // combined item needs both allowed.
        MetarListItem mli = metarList.get(position);
        if (mli.type == 0) {
            CustomMenu menu = new CustomMenu(this);
            menu.setType(1);
            menu.setInteligentLandscape(true);
            menu.addMenuItem(MENUITEM_ADJUST_QNH, -1, getString(R.string.MetarList_AdjustQNH), "", R.drawable.icon_qnh_white).setEnabled(FIFLicence.isNewFeaturesOk() && !disableQnhSet);
            menu.addMenuItem(MENUITEM_ADJUST_WIND, -1, getString(R.string.MetarList_AdjustWind), "", R.drawable.icon_wind_white).setEnabled(FIFLicence.isNewFeaturesOk() && !disableWindSet);
            menu.addMenuItem(MENUITEM_ADJUST_QNH_WIND, -1, getString(R.string.MetarList_AdjustQNHAndWind), "", R.drawable.icon_qnh_wind_white).setEnabled(FIFLicence.isNewFeaturesOk() && !disableWindSet && !disableQnhSet);

            // List and history rows offer adding to favourites, favourite rows offer removal.
            switch (whatIsDisplaying) {
                case METAR_LIST:
                    menu.addMenuItem(MENUITEM_ADDTOFAVORITES, -1, getString(R.string.MetarList_AddToFavorites), "", R.drawable.icon_favorite_add_filled_white);
                    break;
                case METAR_FAVOURITE:
                    menu.addMenuItem(MENUITEM_DELFROMFAVORITES, -1, getString(R.string.MetarList_DeleteFromFavorites), "", R.drawable.icon_delete_red);
                    break;
                case METAR_HISTORY:
                    menu.addMenuItem(MENUITEM_ADDTOFAVORITES, -1, getString(R.string.MetarList_AddToFavorites), "", R.drawable.icon_favorite_add_filled_white);
                    break;
            } //switch

            if (menu.getItemNum() > 0)
                openMetarCustomMenu(menu, position);
        }
    }

    //**************************************************************************************************
    //**************************************************************************************************
    private void onMetarContextMenuItemPressed(int id, int position) {
        // Handles both the long-tap menu and the tap menu; position indexes the row that opened
        // the menu.
        Metar presselMetar = (Metar) metarList.get(position).data;
        switch (id) {
            case MENUITEM_ADJUST_QNH: {
                // A QNH of -1E6f is treated as no value, so nothing is set and no toast appears.
                if (presselMetar.qnh == -1E6f) break;
                // Rounds to one decimal: 1013.27 becomes 10132.7, rounds to 10133, then divides
                // back to 1013.3.
                float qnh = Math.round(presselMetar.qnh * 10) / (float) 10;
                adjustQNH(qnh);
                InfoEngine.toast(this, getString(R.string.metarList_QNHAdjusted) + " " + AltitudeEngine.FormatPressureToString(AltitudeEngine.mPressureUnit, qnh, true), Toast.LENGTH_LONG);
                // With exitOnQNHSet the screen closes right after setting, returning to the
                // caller.
                if (exitOnQNHSet) finishActivity();
            }
            break;

            case MENUITEM_ADJUST_WIND: {
                adjustWind(presselMetar);
                InfoEngine.toast(this, R.string.metarList_WindAdjusted, Toast.LENGTH_LONG);
                if (exitOnWindSet) finishActivity();
            }
            break;

            case MENUITEM_ADJUST_QNH_WIND: {
                adjustQNH(Math.round(presselMetar.qnh * 10) / (float) 10);
                adjustWind(presselMetar);
                InfoEngine.toast(this, R.string.metarList_WindQnhAdjusted, Toast.LENGTH_LONG);
                // Closes when either exit flag is set.
                if (exitOnQNHSet || exitOnWindSet) finishActivity();
            }
            break;

            case MENUITEM_ADDTOFAVORITES: {
                addToFavorites(presselMetar);
            }
            break;

            case MENUITEM_DELFROMFAVORITES: {
                delFromFavorites(presselMetar, position);
            }
            break;

            case MENUITEM_SHOW_HISTORY: {
                showMetarHistory(presselMetar);
            }
            break;

            case MENUITEM_SHOW_TAF: {
                showTaf(presselMetar);
            }
            break;

            default:
                break;
        } //switch
    } //onMetarContextMenuItemPressed

    //**************************************************************************************************
    // Click na ListBoxu
    //**************************************************************************************************
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A tap on a report row offers its history and its TAF. History is greyed out while
        // already in history mode.
        MetarListItem mli = metarList.get(position);
        if (mli.type == 0) {
            CustomMenu menu = new CustomMenu(this);
            menu.setType(1);
            menu.setInteligentLandscape(true);
            menu.setRootTitle(R.string.dialogs_Show);
            menu.addMenuItem(MENUITEM_SHOW_HISTORY, -1, getString(R.string.metarList_Metar_history), "", R.drawable.icon_trend_white).setEnabled(isHistoryEnabled());
            menu.addMenuItem(MENUITEM_SHOW_TAF, -1, getString(R.string.metarList_TAF), "", R.drawable.icon_weather_forecast_white);
            if (menu.getItemNum() > 0)
                openMetarCustomMenu(menu, position);
        }
    }


    //**************************************************************************************************
    //**************************************************************************************************
    private void openMetarCustomMenu(CustomMenu menu, int selectedItemPosition) {
        // Same guard as the options menu. The row position is passed on to the dialog so its item
        // callbacks know which row to act on.
        if (CustomMenuDlg.isAlreadyOpened()) return;
        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, selectedItemPosition,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int itemId, int position) {
                        onMetarContextMenuItemPressed(itemId, position);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {

                    }
                }, hideUi);
        dlg.setTitleBarVisibility(1);
        if (!this.isFinishing()) dlg.show();
    }

    //**************************************************************************************************
    // Lez je zobrazovat menu item 'History'. Pokud jezem u 'List', 'Favourite'. Nelze na History
    //**************************************************************************************************
    private boolean isHistoryEnabled() {
        // History can be opened only from the list or favourites, which also keeps
        // whatIsDisplayingPrev pointing to a non-history mode.
        return whatIsDisplaying == METAR_LIST || whatIsDisplaying == METAR_FAVOURITE;
    }

    //**************************************************************************************************
    // Zobrazeni vertikalni viditelnosti. Vola metoda fillMetar()
    //**************************************************************************************************
    private void displayVerticalVisibility(Metar metar, View rowView) {
        // The view is hidden when the value is -1E6f, otherwise made visible explicitly, since
        // recycled rows may carry either state.
        TextView verticalVisibility = (TextView) rowView.findViewById(R.id.verticalVisibility);

        if (metar.verticalVisibility == -1E6f) {
            verticalVisibility.setVisibility(View.GONE);
            return;
        }
        verticalVisibility.setVisibility(View.VISIBLE);

        String verticalVisibilityStr = getString(R.string.wx_VV) + "\n";

        // Unit code 0 truncates to a whole number; unit code 1 rounds to tens, for example 1234
        // gives 123.4, rounds to 123 and shows 1230. Any other unit code shows "???".
        switch (NavigationEngine.getAltUnit()) {
            case 0: {
                verticalVisibilityStr = verticalVisibilityStr + (int) (metar.verticalVisibility) + " " + NavigationEngine.getAltUnitStr();
            }
            break;

            case 1: { // Zaokrouhleno na desitky
                verticalVisibilityStr = verticalVisibilityStr + 10 * Math.round(metar.verticalVisibility / 10) + " " + NavigationEngine.getAltUnitStr();
            }
            break;

            default: {
                verticalVisibilityStr = verticalVisibilityStr + "???";
            }
            break;
        }

        verticalVisibility.setText(verticalVisibilityStr);
    } //displayVerticalVisibility

    //**************************************************************************************************
    // Zobrazeni Density Altitude. Vola metoda fillMetar()
    //**************************************************************************************************
    private void displayDensityAlt(Metar metar, View rowView) {
        // Hidden entirely when the option is off or the computed density altitude is -1E6f.
        TextView densityAltTv = rowView.findViewById(R.id.densityAlt);

        if (!showDensityAlt) { // Pokud na false, rovnou GONE, prazdy TextView neni videt, ale i tak zabira misto
            densityAltTv.setVisibility(View.GONE);
            return;
        }

        float density_alt_m = metar.getDensityAltitude_m(NavigationEngine.getAltUnit());
        if (density_alt_m == -1E6f) {
            densityAltTv.setVisibility(View.GONE);
            return;
        }

        // The elevation part is added only when elev_m is known; trim removes the leading spaces
        // left in front of the density part when it is missing.
        String densityAltStr = "";
        if (metar.elev_m != -1E6f)
            densityAltStr = densityAltStr + getString(R.string.term_Elevation) + " " + (int) NavigationEngine.convertAlt(metar.elev_m, 1) + " " + NavigationEngine.getAltUnitStr();
        densityAltStr = densityAltStr + "   " + getString(R.string.DensityAltitude_Header) + " " + (int) (density_alt_m) + " " + NavigationEngine.getAltUnitStr();
        densityAltTv.setVisibility(View.VISIBLE);
        densityAltTv.setText(densityAltStr.trim());
    } //displayDensityAlt

    //**************************************************************************************************
    // Zobrazeni metar type (METAR, SPECI), Auto
    // Vola metoda fillMetar()
    //**************************************************************************************************
    private void displayMetarType(Metar metar, View rowView) {
        // Type 0 and 1 show the label with the layout's activated state off or on, so the layout
        // can style the two types differently; any other type hides it. The auto icon follows
        // metar.isAuto().
        TextView metarType = (TextView) rowView.findViewById(R.id.metarType);
        ImageView metarAuto = (ImageView) rowView.findViewById(R.id.auto);
        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.metarTypeLayout);

        switch (metar.metarType) {
            case 0: { // METAR
                layout.setVisibility(View.VISIBLE);
                layout.setActivated(false);
                metarType.setText(R.string.metarList_METAR);
            }
            break;
            case 1: { // SPECI
                layout.setVisibility(View.VISIBLE);
                layout.setActivated(true);
                metarType.setText(R.string.metarList_SPECI);
            }
            break;
            default: {
                layout.setVisibility(View.GONE);
            }
            break;
        } //switch metarType

        if (metar.isAuto())
            metarAuto.setVisibility(View.VISIBLE);
        else metarAuto.setVisibility(View.GONE);
    } //displayMetarType


    //**************************************************************************************************
    // Zobrazi jen jeden kruh s barvou tohoto metaru. Vola metoda fillMetar()
    //**************************************************************************************************
    private void displayThisHistory(View rowView, Metar metar) {
        // Fallback for rows without history colours: only the first circle is shown, coloured by
        // the colour scheme for this report.
        TextView h0 = (TextView) rowView.findViewById(R.id.history0);
        h0.setVisibility(View.VISIBLE);
        TextView h1 = (TextView) rowView.findViewById(R.id.history1);
        h1.setVisibility(View.GONE);
        TextView h2 = (TextView) rowView.findViewById(R.id.history2);
        h2.setVisibility(View.GONE);
        TextView h3 = (TextView) rowView.findViewById(R.id.history3);
        h3.setVisibility(View.GONE);
        h0.setTextColor(colorScheme.getTextColor(metar)); // Barva
    } //displayThisHistory

    //**************************************************************************************************
    // Vraci false, pokud nejsou History Circles, potom se musi pouzit DisplayThisHistory
    // Vola metoda fillMetar()
    //**************************************************************************************************
    private boolean displayHistoryCircles(View rowView, int[] historyColorArr) {
        // Returns false for a null or empty colour array and always in history mode, so the caller
        // falls back to displayThisHistory.
        if (historyColorArr == null) return false;
        if (historyColorArr.length == 0) return false;

        if (whatIsDisplaying == METAR_HISTORY) return false;

        TextView h0 = (TextView) rowView.findViewById(R.id.history0);
        h0.setVisibility(View.VISIBLE);
        TextView h1 = (TextView) rowView.findViewById(R.id.history1);
        h1.setVisibility(View.VISIBLE);
        TextView h2 = (TextView) rowView.findViewById(R.id.history2);
        h2.setVisibility(View.VISIBLE);
        TextView h3 = (TextView) rowView.findViewById(R.id.history3);
        h3.setVisibility(View.VISIBLE);
        // All four circles are made visible first, then the unused ones are hidden. For two
        // colours h0 and h1 stay; with more than four all four show and only the first four
        // colours are used.
        switch (historyColorArr.length) {
            case 1: {
                h1.setVisibility(View.GONE);
                h2.setVisibility(View.GONE);
                h3.setVisibility(View.GONE);
            }
            break;

            case 2: {
                h2.setVisibility(View.GONE);
                h3.setVisibility(View.GONE);
            }
            break;

            case 3: {
                h3.setVisibility(View.GONE);
            }
            break;
        } //switch
        for (int ii = 0; ii < historyColorArr.length; ii++) {
            switch (ii) {
                case 0:
                    h0.setTextColor(historyColorArr[0]);
                    break;
                case 1:
                    h1.setTextColor(historyColorArr[1]);
                    break;
                case 2:
                    h2.setTextColor(historyColorArr[2]);
                    break;
                case 3:
                    h3.setTextColor(historyColorArr[3]);
                    break;
            } //switch
        } // for
        return true; // Vse ok
    } //displayHistoryCircles


    /**
     * Matches the four circles history0 to history3 that displayHistoryCircles can fill.
     */
    public static final int MAX_HISTORY_COLORS_NUM = 4;

    /**
     * Adapter over metarList. Row type 0 is a report inflated from row_metar; only type 0 rows are
     * inflated and filled here.
     */
    class MetarBaseAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MetarBaseAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * ListView requires getItemViewType to return 0 or 1 for this count of 2, so
         * MetarListItem.type must stay within that range.
         */
        public int getViewTypeCount() {
            return 2;
        }

        public int getCount() {
            return metarList.size();
        }

        public int getItemViewType(int position) {
            MetarListItem mli = metarList.get(position);
            return mli.type;
        }

        public Object getItem(int position) {
            return metarList.get(position);
        }

        public View getView(int position, View cv, ViewGroup parent) {
            View rowView;
            // Holds the same lock as the background fill, so the row is read only when no rebuild
            // of metarList is running.
            synchronized (metarList) {
                MetarListItem mli = metarList.get(position);
                rowView = cv;
                if ((cv == null) && (mli.type == 0))
                    rowView = inflater.inflate(R.layout.row_metar, null);

                if (mli.type == 0) {
                    fillMetar(rowView, (Metar) mli.data);
                }
            }
            return (rowView);
        } //getView


        //**************************************************************************************************
        // Vola metoda getView()
        //**************************************************************************************************
        private void fillMetar(View rowView, Metar metar) {
            // Every branch sets each view's visibility explicitly, because a recycled row may
            // still show the state of a different report.
            TextView icaoCode = (TextView) rowView.findViewById(R.id.icaocode);
            icaoCode.setText(metar.icao); // Vzdy
            TextView airportName = (TextView) rowView.findViewById(R.id.airportName);
            airportName.setText(metar.airportName); // Vzdy

            // A type of -1 marks a favourite with no stored report (see
            // addNotFoundInDatabaseFavouriteMetars): only ICAO, name and a not-available label in
            // the error colour are shown.
            if (metar.metarType == -1)  // Nenalezen v databazi METARu
            {
                rowView.findViewById(R.id.mainLayout).setVisibility(View.GONE);
                rowView.findViewById(R.id.rawData).setVisibility(View.GONE);
                rowView.findViewById(R.id.decodedWx).setVisibility(View.GONE);
                rowView.findViewById(R.id.densityAlt).setVisibility(View.GONE);

                TextView flightCategory = (TextView) rowView.findViewById(R.id.FlightCathegory);
                flightCategory.setText(R.string.dialogs_NotAvailable);

                flightCategory.setTextColor(OpenGLLabel.getErrorTextColor());
                return; // Nemam co dal zobrazovat
            }

            // Zobrazim
            rowView.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.rawData).setVisibility(View.VISIBLE);

            TextView wxString = (TextView) rowView.findViewById(R.id.wxstring);
            wxString.setText(metar.wxString);

            TextView qnh = (TextView) rowView.findViewById(R.id.qnh);
            if (metar.qnh != -1E6f)
                qnh.setText(AltitudeEngine.FormatPressureToString(AltitudeEngine.mPressureUnit, metar.qnh, true));
            else
                qnh.setText("??? " + AltitudeEngine.GetPressureUnit(AltitudeEngine.mPressureUnit));

            TextView flightCategory = (TextView) rowView.findViewById(R.id.FlightCathegory);
            // The flight-category label's text and colour come from the colour scheme using
            // visibility, cloud layers and vertical visibility.
            colorScheme.setTextView(flightCategory, metar.visibility, metar.skyConditionArr, metar.verticalVisibility);

            TextView visibility = (TextView) rowView.findViewById(R.id.visibility);
            if (metar.visibility != -1E6f)
                visibility.setText(TafAdapter.getVisibilityString(metar.visibility));
            else
                visibility.setText("??? " + NavigationEngine.getVisibilityUnitStr());

            TafAdapter.displayWind(MetarList.this, rowView, metar.windDir, metar.windSpeed,
                    metar.windGustSpeed, metar.latitude, metar.longitude, metar.windDirMin, metar.windDirMax);
            // Four cloud layers are always filled, so skyConditionArr must hold at least four
            // entries.
            TafAdapter.fillLayerString(MetarList.this, rowView, metar.skyConditionArr[0], R.id.rowLayer0,
                    R.id.iconLayer0, R.id.typeLayer0, R.id.altLayer0, showCloudIcons);
            TafAdapter.fillLayerString(MetarList.this, rowView, metar.skyConditionArr[1], R.id.rowLayer1,
                    R.id.iconLayer1, R.id.typeLayer1, R.id.altLayer1, showCloudIcons);
            TafAdapter.fillLayerString(MetarList.this, rowView, metar.skyConditionArr[2], R.id.rowLayer2,
                    R.id.iconLayer2, R.id.typeLayer2, R.id.altLayer2, showCloudIcons);
            TafAdapter.fillLayerString(MetarList.this, rowView, metar.skyConditionArr[3], R.id.rowLayer3,
                    R.id.iconLayer3, R.id.typeLayer3, R.id.altLayer3, showCloudIcons);

            // Temperature...
            TextView temperature = (TextView) rowView.findViewById(R.id.temperature);
            // Shown only when both temperature and dew point are known. Celsius values are
            // truncated; Fahrenheit values are rounded, for example 15/9 °C gives 59/48 °F.
            if ((metar.temperature != -1E6f) && (metar.dewPoint != -1E6f)) {
                if (AltitudeEngine.mShowCelsiusUnit)
                    temperature.setText((int) metar.temperature + "/" + (int) (metar.dewPoint) + " " + getString(R.string.unit_C));
                else
                    temperature.setText(Math.round(getFahrenheitFromCelsius(metar.temperature)) + "/" +
                            Math.round(getFahrenheitFromCelsius(metar.dewPoint)) + " " + getString(R.string.unit_F));
            } else
                temperature.setText("???");

            // Age in whole minutes against currentTime. Under an hour it shows as minutes;
            // otherwise as hours and zero-padded minutes, so 125 minutes shows "2:05".
            long minutes = (currentTime - metar.observationTime) / (60 * 1000);
            TextView timeAgo = (TextView) rowView.findViewById(R.id.timeago);
            if (minutes < 60)
                timeAgo.setText(minutes + getString(R.string.unit_minute));
            else {
                long hoursMin = minutes / 60;
                long minsMin = minutes % 60;
                timeAgo.setText(hoursMin + ":" + String.format("%02d", minsMin));
            }

            TextView timeTv = (TextView) rowView.findViewById(R.id.time);
            // The observation time is shown in the zone chosen by setTimeZone, with a UTC or LT
            // suffix to match.
            Calendar cal = Calendar.getInstance(timeZone);
            cal.setTimeInMillis(metar.observationTime);
            String utcStr = isUTC ? getString(R.string.unit_UTC) : getString(R.string.unit_LT);
            timeTv.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" +
                    String.format("%02d", cal.get(Calendar.MINUTE)) + " " + utcStr);

            // Age colouring: up to 30 minutes green, up to 60 yellow, older red.
            if (minutes <= 30) {
                timeTv.setTextColor(Color.GREEN);
                timeAgo.setTextColor(Color.GREEN);
            } else if (minutes <= 60) {
                timeTv.setTextColor(Color.YELLOW);
                timeAgo.setTextColor(Color.YELLOW);
            } else {
                int warningRed = getResources().getColor(R.color.warning_red);
                timeTv.setTextColor(warningRed);
                timeAgo.setTextColor(warningRed);
            }


            if (showRawData) {
                TextView rawData = (TextView) rowView.findViewById(R.id.rawData);
                rawData.setVisibility(View.VISIBLE);
                rawData.setText(metar.raw);
            } else {
                rowView.findViewById(R.id.rawData).setVisibility(View.GONE);
            }

            // Uses the history circles when available, otherwise one circle for this report.
            if (!displayHistoryCircles(rowView, metar.historyColorArr))
                displayThisHistory(rowView, metar);

            displayMetarType(metar, rowView);
            TafAdapter.displayDecodedWx(MetarList.this, decoder, metar.wxString, rowView, showDecodedWx);
            displayVerticalVisibility(metar, rowView);
            displayDensityAlt(metar, rowView);

            // Dekodovana data
            if (showDecodedData)
                rowView.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
            else {
                rowView.findViewById(R.id.mainLayout).setVisibility(View.GONE);
                rowView.findViewById(R.id.decodedWx).setVisibility(View.GONE);
            }
        } // fillMetar
    } //class MetarBaseAdapter


    //**************************************************************************************************
    // Volano po doexecovani thread
    //**************************************************************************************************
    private void newListPrepared(final ProgressDlg dlg) {
        // Called from a worker thread; everything here touches views, so it is posted to the UI
        // thread. The list is treated as new so the scroll position is restored or reset, buttons
        // are re-enabled, and the orientation fixed before the work began is released.
        runOnUiThread(() -> {
            ProgressDlg.dismissProgress(dlg, MetarList.this);
            notifyDataChanged(true);
            buttonPressEnable = true;
            enableButtons();
            LocaleHelper.setRequestOrientation(MetarList.this);
            setChart(); });
    } //newListPrepared

    //**************************************************************************************************
    // Stazeni METARu. Volano z downloadMetarsAndFillListBoxAsync()
    //**************************************************************************************************
    private boolean downloadMetars() {
        // Downloads into the local database only; the list itself is filled afterwards from the
        // database by fillMetarArray.
        final int BOJISKO_MAX_AGE = 5;
        final boolean VERBOSE = false;

        Result res;
        switch (type) {
            case 1: // Kolem zadane pozice
                res = MetarTafHelper.downloadMetarRange(MetarList.this, latitude, longitude, range, BOJISKO_MAX_AGE, VERBOSE);
                break;
            case 2: // Kolem routy
                res = MetarTafHelper.downloadMetarRoute(MetarList.this, routeCoords, range, BOJISKO_MAX_AGE, VERBOSE);
                break;
            default:
                return false;
        }
        // Favourites are downloaded on every refresh, whatever mode is showing. The result is true
        // only when both downloads returned code 0.
        Result favouriteRes = MetarTafHelper.downloadMetarList(MetarList.this, favoriteIcaoList, BOJISKO_MAX_AGE, VERBOSE);
        return res.getCode().intValue() == 0 && favouriteRes.getCode().intValue() == 0;
    } //downloadMetars

    //**************************************************************************************************
    // Inform user that data are downloading, download it and fill the list.
    //**************************************************************************************************
    private void downloadMetarsAndFillListBoxAsync() {
        // Orientation is fixed here and released in newListPrepared, so the pair brackets the
        // whole background task.
        LocaleHelper.fixCurrentOrientation(MetarList.this);
        final ProgressDlg progressDlg = ProgressDlg.showProgressDlg(MetarList.this, getString(R.string.metarList_Downloading), getString(R.string.dialogs_PleaseWait), new ProgressDlg.OnCancelPressedListener() {
            @Override
            public void cancelPressed() {
                cancelThread();
            }
        }, hideUi);
        // Stored in the field so the progress dialog's cancel can interrupt it.
        thread = new Thread() {
            public void run() {
                // Download, fill, check and sort all happen while holding the metarList lock. A
                // failed download only shows a toast, and the list is still filled from whatever
                // the database holds.
                synchronized (metarList) {
                    boolean downloadOK = downloadMetars();
                    if (!downloadOK)
                        InfoEngine.toastAsync( MetarList.this, R.string.error_DownloadErrorUsedDatabase, Toast.LENGTH_LONG);
                    fillMetarArray();
                    checkAllMetarsInList();
                    sortList(latitude, longitude);
                    newListPrepared(progressDlg);
                } //sync
            } //Run
        }; // thread
        thread.start();
    } //downloadMetarsAndFillListBoxAsync()


    //**************************************************************************************************
    // Use downloaded data (saved in database).
    // Volano po stisknuti Favorite pro cteni z databaze
    //**************************************************************************************************
    private void fillListBoxAsync() {
        // Same sequence as a refresh but without downloading; used for mode switches and
        // colour-scheme changes. Its progress dialog has no cancel listener.
        LocaleHelper.fixCurrentOrientation(MetarList.this);
        final ProgressDlg progressDlg = ProgressDlg.showProgressDlg(MetarList.this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
        Thread thread = new Thread() {
            public void run() {
                synchronized (metarList) {
                    fillMetarArray();
                    checkAllMetarsInList();

                    sortList(latitude, longitude);
                    newListPrepared(progressDlg);
                } //synchronized (metarList)
            } //Run
        }; // thread
        thread.start();
    } //fillListBoxAsync

    //**************************************************************************************************
    // Naplnim metarList hledanymi daty (v databazi)
    //**************************************************************************************************
    private boolean fillMetarArray() {
        // Chooses the database query from the mode: favourites use query type 3, the area list
        // type 1, the route list type 2, history type 4 for historyIcaoCode over HOURS_BEFORE_NOW
        // hours. Area and route results are then trimmed to the range by distance.
        boolean res;
        MetarQuery query = new MetarQuery();
        switch (whatIsDisplaying) {
            case METAR_FAVOURITE: {
                query.type = 3; // favourite
                query.icaoList = favoriteIcaoList;
                res = MetarTafDatabase.fillLastMetarItemsListArray(MetarList.this, query, metarList, true, true);
                // Favourites missing from the database are appended afterwards as placeholder
                // rows.
                addNotFoundInDatabaseFavouriteMetars();
            } // case METAR_FAVOURITE:
            break;
            case METAR_LIST: {
                switch (type) {
                    case 1: { // area
                        query.type = 1;
                        query.range_lat = latitude;
                        query.range_lon = longitude;
                        query.range_km = range;
                        res = MetarTafDatabase.fillLastMetarItemsListArray(MetarList.this, query, metarList, true, true);
                        removeRangeFarMetars();
                    }
                    break;
                    case 2: { // route
                        query.type = 2;
                        query.range_km = range;
                        // readRouteCoords builds the string with a leading separator, so
                        // ";14.2,50.1;16.6,49.2" is passed on as "14.2,50.1;16.6,49.2".
                        if (routeCoords.startsWith(";")) // Aby tam nebyl prvni prazdny
                            query.routeCoords = routeCoords.replaceFirst(";", "");
                        else
                            query.routeCoords = routeCoords;
                        res = MetarTafDatabase.fillLastMetarItemsListArray(MetarList.this, query, metarList, true, true);
                        removeRouteFarMetars();
                    }
                    break;
                    default:
                        res = MetarTafDatabase.fillLastMetarItemsListArray(MetarList.this, query, metarList, true, true);
                        break;
                }
            } // case METAR_LIST:
            break;
            case METAR_HISTORY: {
                query.type = 4; // history of one ICAO
                query.historyIcaoCode = historyIcaoCode;
                query.hoursBeforeNow = HOURS_BEFORE_NOW;
                // The history fill uses its own database method and is never sorted afterwards.
                res = MetarTafDatabase.fillHistoryMetarListItemArray(MetarList.this, query, metarList, true);
            }
            break;
            default:
                res = MetarTafDatabase.fillLastMetarItemsListArray(MetarList.this, query, metarList, true, true);
                break;
        } // switch (whatIsDisplaying)
        return res;
    } //fillMetarArray

    //**************************************************************************************************
    // Prochazim vsechny favorite. Pokud je najdu v databazi, tak nic nedelam, pokud nenajdu, tak
    // pridavam novy metar s metarType  = -1.
    //**************************************************************************************************
    private void addNotFoundInDatabaseFavouriteMetars() {
        // Compares ICAO codes case-insensitively against every row, so each favourite without a
        // row gets exactly one placeholder with metarType -1, appended at the end of the list.
        int fs = favoriteIcaoList.size();
        for (int f = 0; f < fs; f++) {
            String favoriteIcao = favoriteIcaoList.get(f);
            boolean found = false;
            int ms = metarList.size();
            for (int m = 0; m < ms; m++) {
                Metar metar = (Metar) metarList.get(m).data;
                if (metar.icao.equalsIgnoreCase(favoriteIcao)) {
                    found = true;
                    break;
                }
            } //for (int m = 0; m < ms; m++)
            if (!found) {
                Metar metar = new Metar();
                metar.icao = favoriteIcao;
                metar.metarType = -1;
                MetarListItem mli = new MetarListItem(0, metar);
                metarList.add(mli);
            } // if (!found)
        } //for (int f = 0; f < fs; f++)
    } //addNotFoundInDatabaseFavouriteMetars


    //**************************************************************************************************
    // Vymazu z metarData ty co jsou mimo range
    // Volam jen pro typ range (kolem pozice).
    //**************************************************************************************************
    private void removeRangeFarMetars() {
        // Walks backwards so that removing an entry does not shift entries not yet visited.
        // Distance is divided by 1000 to compare in km against range; for example, with a range of
        // 50 a report 62 km away is removed.
        try {
            int size = metarList.size();
            for (int ii = size - 1; ii >= 0; ii--) {
                MetarListItem metarItem = metarList.get(ii);
                if (!(metarItem.data instanceof Metar))
                    continue;
                Metar metar = (Metar) metarItem.data;
                double distance = NavigationEngine.getDistanceBetween(latitude, longitude, metar.latitude,
                        metar.longitude) / 1000d; // km
                if (distance > range) metarList.remove(ii);
            } //for (int ii = size-1; ii >= 0; ii--)
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //removeRangeFarMetars

    //**************************************************************************************************
    // Vymazu z metarData ty co jsou mimo range
    // Volam jen pro typ route
    //**************************************************************************************************
    private void removeRouteFarMetars() {
        // A report survives if it lies within range of any waypoint or of any leg between
        // consecutive waypoints; the loop also walks backwards for safe removal.
        try {
            int size = metarList.size();
            for (int ii = size - 1; ii >= 0; ii--) {
                MetarListItem metarItem = metarList.get(ii);
                if (!(metarItem.data instanceof Metar))
                    continue;
                Metar metar = (Metar) metarItem.data;
                // When routeLatLonArr is null isPointsOK returns true, so the condition
                // short-circuits and isLegsOK is not evaluated.
                if (!isPointsOK(metar) && !isLegsOK(metar)) {
                    metarList.remove(ii);
                }
            } //for (int ii = size-1; ii >= 0; ii--)
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //removeRouteFarMetars()

    //**************************************************************************************************
    // True, pokud je metar v dosahu nektereho bodu route (nebo pokud body route nejsou znamy)
    //**************************************************************************************************
    private boolean isPointsOK(Metar metar) {
        // Checks the report's distance to each waypoint in km and stops at the first one within
        // range.
        if (routeLatLonArr == null) return true;
        for (int ii = 0; ii < routeLatLonArr.length; ii++) {
            double dist = NavigationEngine.getDistanceBetween(routeLatLonArr[ii].latitude, routeLatLonArr[ii].longitude, metar.latitude, metar.longitude) / 1000.0d;
            if (dist <= range) return true;
        }
        return false;
    } //isPointsOK(metar)

    //**************************************************************************************************
    // True, pokud je metar v dosahu nektereho useku route
    //**************************************************************************************************
    private boolean isLegsOK(Metar metar) {
        // A route of n waypoints has n−1 legs, so a single-point route has no legs and returns
        // false here. Distance is measured to the nearest point of each segment.
        for (int ii = 0; ii < routeLatLonArr.length - 1; ii++) {
            LatLon ll1 = routeLatLonArr[ii];
            LatLon ll2 = routeLatLonArr[ii + 1];
            double dist = AirspaceItem.getDistFromLineSegmentGeoCoord(metar.latitude, metar.longitude,
                    ll1.latitude, ll1.longitude, ll2.latitude, ll2.longitude) / 1000.0d; // km
            if (dist <= range) return true;
        }
        return false;
    } //isLegsOK


    //**************************************************************************************************
    // Prepinani mezi List a Favourite
    //**************************************************************************************************
    public void onFavoritePressed(View view) {
        // Zabraneni opakovanemu stiknuti tlacitek
        if (!buttonPressEnable) return;
        // Toggles between list and favourites. From history it switches to the mode opposite to
        // the one history was opened from.
        buttonPressEnable = false;

        switch (whatIsDisplaying) {
            case METAR_LIST: {
                displayFavourite();
            }
            break;

            case METAR_FAVOURITE: {
                displayList();
            }
            break;

            case METAR_HISTORY: {
                switch (whatIsDisplayingPrev) {
                    case METAR_LIST:
                        displayFavourite();
                        break;
                    case METAR_FAVOURITE:
                        displayList();
                        break;
                    default:
                        displayList();
                        break;
                } // switch
            }
            break;

            default:
                displayList();
                break;
        } //switch
    } //onFavoritePressed

    //**************************************************************************************************
    // Volano z tlacitka add (pridani oblibeneho)
    //**************************************************************************************************
    public void onAddFavouritePressed(View view) {
        // Asks for a four-character, upper-case code; addNewUserFavourite validates it on OK.
        MessageDlg messageDlg = new MessageDlg(this,
                new MessageDlg.CancelListener() {
                    @Override
                    public void cancelPressed() {
                    }
                },
                new MessageDlg.OkListener() {
                    public void okPressed(String value) {
                        addNewUserFavourite(value);
                    }
                }, hideUi);
        messageDlg.setTitle(R.string.term_AddFavourite);
        messageDlg.setMessage(R.string.term_AddValidICAO);
        messageDlg.setTitleIcon(R.drawable.icon_add_white);
        messageDlg.setEdit("");
        messageDlg.setEditAllCapsAndLenght(4);
        if (!isFinishing()) messageDlg.show();
    } //onAddFavouritePressed

    //**************************************************************************************************
    //**************************************************************************************************
    public void onRefreshPressed(View view) {
        // Zabraneni opakovanemu stiknuti tlacitek
        if (!buttonPressEnable) return;
        // Re-downloads for the current area or route and the favourites, then refills the current
        // mode.
        buttonPressEnable = false;
        downloadMetarsAndFillListBoxAsync();
    } //onRefreshPressed

    //**************************************************************************************************
    // Navrat z History na predchozi zobrazeni
    //**************************************************************************************************
    public void onBackButtonPressed(View view) {
        // Zabraneni opakovanemu stiknuti tlacitek
        if (!buttonPressEnable) return;
        // Setting backButtonPressed makes the next notifyDataChanged(true) restore the scroll
        // position saved when history was opened.
        buttonPressEnable = false;
        backButtonPressed = true;
        switch (whatIsDisplayingPrev) {
            case METAR_LIST:
                displayList();
                break;
            case METAR_FAVOURITE:
                displayFavourite();
                break;
            default:
                displayList();
                break;
        } // switch
    } //onBackButtonPressed

    /**
     * Case-insensitive, so "ABCD" and "abcd" count as the same favourite; returns −1 when absent.
     */
    private int getFavoritePos(String icaoCode) {
        for (int ii = 0; ii < favoriteIcaoList.size(); ii++)
            if (favoriteIcaoList.get(ii).equalsIgnoreCase(icaoCode)) return ii;
        return -1;
    }

    /**
     * Updates the favourite button icon, mode and title before refilling from the database; the
     * button's selected icon marks the favourites mode.
     */
    private void displayList() {
        ImageButton imgButton = (ImageButton) findViewById(R.id.favoriteButton);
        imgButton.setImageResource(R.drawable.icon_favorite_outline_black);
        whatIsDisplaying = METAR_LIST;
        setInfo();
        fillListBoxAsync();
    } //displayList

    private void displayFavourite() {
        ImageButton imgButton = (ImageButton) findViewById(R.id.favoriteButton);
        imgButton.setImageResource(R.drawable.icon_favorite_outline_black_selected);
        whatIsDisplaying = METAR_FAVOURITE;
        setInfo();
        fillListBoxAsync();
    }

    private void addToFavorites(Metar metar) {
        addToFavorites(metar.icao);
    }

    /**
     * Duplicates are ignored; preferences are rewritten only when the list actually grows.
     */
    private void addToFavorites(String icaoCode) {
        if (getFavoritePos(icaoCode) == -1) {
            favoriteIcaoList.add(icaoCode);
            saveFavoritesToPref();
        }
    }

    //**************************************************************************************************
    // Vola onAddFavouritePressed
    //**************************************************************************************************
    private void addNewUserFavourite(String icaoCode) {
        // Invalid codes only show a toast. A valid one triggers a full download so the new
        // favourite's report is fetched.
        ICAOCodeValidator validator = new ICAOCodeValidator();
        boolean icaoOK = validator.validate(icaoCode);
        if (!icaoOK) {
            InfoEngine.toast(this, R.string.vhfEdit_NoICAO, Toast.LENGTH_LONG);
            return;
        }
        addToFavorites(icaoCode);
        downloadMetarsAndFillListBoxAsync();
    }

    /**
     * Removes the row directly at its position and redraws, without refilling from the database.
     */
    private void delFromFavorites(Metar metar, int position) {
        int alternatePos = getFavoritePos(metar.icao);
        if (alternatePos != -1) {
            favoriteIcaoList.remove(alternatePos);
            saveFavoritesToPref();
        }
        metarList.remove(position);
        notifyDataChanged(false);
    } //delFromFavorites

    //**************************************************************************************************
    // Ulozeni oblibenych ICAO kodu oddelenych ';'
    //**************************************************************************************************
    private void saveFavoritesToPref() {
        // Joins with ';' and no trailing separator, so ["ABCD","EFGH"] is stored as "ABCD;EFGH";
        // commit writes synchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String icaoStr = "";
        for (int ii = 0; ii < favoriteIcaoList.size(); ii++) {
            if (ii == favoriteIcaoList.size() - 1)
                icaoStr = icaoStr + favoriteIcaoList.get(ii);
            else
                icaoStr = icaoStr + favoriteIcaoList.get(ii) + ";";
        }
        SharedPreferences.Editor settings = prefs.edit();
        settings.putString("MetarFavorites", icaoStr);
        settings.commit();
    }

    /**
     * Inverse of saveFavoritesToPref; an empty stored value leaves the list empty.
     */
    private void loadFavoritesFromPref() {
        favoriteIcaoList.clear();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String icaoStr = prefs.getString("MetarFavorites", "");
        if (icaoStr.length() == 0) return;
        String[] strArr = icaoStr.split("[;]");
        for (int ii = 0; ii < strArr.length; ii++)
            favoriteIcaoList.add(strArr[ii]);
    }

    /**
     * Title text follows the mode; in list mode it also depends on area or route type.
     */
    private void setInfo() {
        TextView infoTextView = (TextView) findViewById(R.id.info);
        switch (whatIsDisplaying) {
            case METAR_LIST: {
                switch (type) {
                    case 1: {
                        infoTextView.setText(getString(R.string.metarList_METARsAround) + " " + name);
                    }
                    break;
                    case 2: {
                        infoTextView.setText(getString(R.string.metarList_METARsAroundRoute));
                    }
                    break;
                }
            } // case METAR_LIST
            break;
            case METAR_FAVOURITE: {
                infoTextView.setText(getString(R.string.metarList_FavoriteMETARs));
            }
            break;
            case METAR_HISTORY: {
                infoTextView.setText(getString(R.string.metarList_Metar_history));
            }
            break;
        } //switch (whatIsDisplaying)
    } //setInfo

    public void onCancelPressed(View view) {
        finishActivity();
    }

    /**
     * Writes the QNH through AltitudeEngine into the shared preferences.
     */
    private void adjustQNH(float qnh) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AltitudeEngine.SetQNH(0, qnh, preferences);
    } // AdjustQNH

    /**
     * The wind is always kept in lastWindSet for the result Intent, and written to the app's
     * preferences only when the caller did not set MetarListDoNotSetAppWindQNH.
     */
    private void adjustWind(Metar metar) {
        lastWindSet = new Wind();
        lastWindSet.dir_true = metar.windDir;
        lastWindSet.speed_ms = metar.windSpeed;
        lastWindSet.gusts_ms = metar.windGustSpeed;
        lastWindSet.timeStamp = metar.observationTime;
        lastWindSet.latitude = metar.latitude;
        lastWindSet.longitude = metar.longitude;
        if (!doNotSetAppWindAndQnh)
            Wind.setWindToPreferences(this, "", 2, lastWindSet);
    } //adjustWind


    /**
     * Single exit path: RESULT_OK with the serialized wind only if a wind was adjusted during this
     * visit, otherwise RESULT_CANCELED.
     */
    private void finishActivity() {
        Intent returnIntent = new Intent();
        if (lastWindSet == null) {
            setResult(RESULT_CANCELED, returnIntent);
        } else {
            returnIntent.putExtra("Wind", lastWindSet.serialize());
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    } //finishActivity

    //**************************************************************************************************
    // Tlacitka jsou zakazana behem fling scrollovani. Back button je povolen jen na History.
    //**************************************************************************************************
    private void enableButtons() {
        // Toolbar buttons are disabled only during a fling. The back button is enabled only in
        // history mode.
        findViewById(R.id.favoriteButton).setEnabled(listScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        findViewById(R.id.refreshButton).setEnabled(listScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        findViewById(R.id.addButton).setEnabled(listScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING);

        switch (whatIsDisplaying) {
            case METAR_LIST:
            case METAR_FAVOURITE:
                findViewById(R.id.backButton).setEnabled(false);
                break;
            case METAR_HISTORY:
                findViewById(R.id.backButton).setEnabled(listScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                break;
        }
    } //enableButtons

    //**************************************************************************************************
    // Save list position
    //**************************************************************************************************
    private void setListBoxPosition(boolean setPrevListPos) {
        // Stores the first visible row and its top offset minus list padding, the pair
        // setSelectionFromTop needs to put the list back exactly.
        ListView listView = getListView();
        listBoxPosPrevFirstPos = listView.getFirstVisiblePosition();
        View viev = listView.getChildAt(0);
        listBoxPosPrevTopViev = (viev == null) ? 0 : (viev.getTop() - listView.getPaddingTop());
        this.setPrevListPos = setPrevListPos;
    }

    /**
     * Saves the list position and previous mode first, so the back button can return to the same
     * place, then switches to history for this ICAO and refills.
     */
    private void showMetarHistory(Metar presselMetar) {
        setListBoxPosition(false);
        whatIsDisplayingPrev = whatIsDisplaying;
        whatIsDisplaying = METAR_HISTORY;
        historyIcaoCode = presselMetar.icao;
        setInfo();
        fillListBoxAsync();
    } //showMetarHistory

    private void showTaf(Metar metar) {
        // Opened for a result so that onActivityResult can pick up settings changed there.
        Intent intent = new Intent(this, TafActivity.class);
        intent.putExtra("TafActivity.icaoKey", metar.icao);
        startActivityForResult(intent, TAF_ACTIVITY);
    } //showTaf

    //**************************************************************************************************
    // Volano z onCreate a onActivityResult
    //**************************************************************************************************
    private void readPreferences() {
        // Cloud-icon and UTC settings come from TafActivity's helpers; the raw, density-altitude
        // and decoded-data options are stored as "1"/"0" strings defaulting to "1". A new colour
        // scheme object is created each time.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        showCloudIcons = TafActivity.isCloudIconsShowing(preferences);

        isUTC = TafActivity.isUTC(preferences);
        setTimeZone(isUTC);
        showRawData = preferences.getString("MetarList.showRawData", "1").equalsIgnoreCase("1");
        showDensityAlt = preferences.getString("MetarList.showDensityAlt", "1").equalsIgnoreCase("1");
        showDecodedData = preferences.getString("MetarList.showDecodedData", "1").equalsIgnoreCase("1");

        colorScheme = new WeatherCondColorScheme(this);
        showColorSchemeInfo();
    }

    /**
     * Stores the choice back to preferences and selects GMT or the device zone used by fillMetar
     * and the chart.
     */
    private void setTimeZone(boolean isUTCX) {
        isUTC = isUTCX;
        TafActivity.saveIsUtcToPrefs(PreferenceManager.getDefaultSharedPreferences(this), isUTC);
        if (isUTC)
            timeZone = TimeZone.getTimeZone("GMT");
        else
            timeZone = TimeZone.getDefault();
    } //setTimeZone

    private void setShowRaw(boolean showRaw) {
        this.showRawData = showRaw;
        saveShowRawToPrefs(PreferenceManager.getDefaultSharedPreferences(this));
    }

    private void setShowDensityAlt(boolean showDensityAlt) {
        this.showDensityAlt = showDensityAlt;
        saveShowDensityAltToPrefs(PreferenceManager.getDefaultSharedPreferences(this));
    }

    /**
     * Stored as "1"/"0" strings to match how readPreferences parses them.
     */
    public void saveShowDensityAltToPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor settings = prefs.edit();
        if (showDensityAlt)
            settings.putString("MetarList.showDensityAlt", "1");
        else
            settings.putString("MetarList.showDensityAlt", "0");
        settings.commit();
    }

    private void setShowDecodedData(boolean showDecodedData) {
        this.showDecodedData = showDecodedData;
        saveShowDecodedDataToPrefs(PreferenceManager.getDefaultSharedPreferences(this));
    }

    public void saveShowDecodedDataToPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor settings = prefs.edit();
        if (showDecodedData)
            settings.putString("MetarList.showDecodedData", "1");
        else settings.putString("MetarList.showDecodedData", "0");
        settings.commit();
    }

    public void saveShowRawToPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor settings = prefs.edit();
        if (showRawData)
            settings.putString("MetarList.showRawData", "1");
        else
            settings.putString("MetarList.showRawData", "0");
        settings.commit();
    }

    private void setShowCloudIcons(boolean cloudIcon) {
        showCloudIcons = cloudIcon;
        saveShowCloudIconsToPrefs(PreferenceManager.getDefaultSharedPreferences(this));
    }

    public void saveShowCloudIconsToPrefs(SharedPreferences prefs) {
        TafActivity.saveShowCloudIcon(prefs, showCloudIcons);
    }

    /**
     * The scheme id is captured before the dialog opens, so OK can tell whether it changed and
     * skip the reload when it did not.
     */
    private void openColorSchemeDlg() {
        // Zjistuji, jestli se v dialogu zmenil colorScheme, pokud ano, tak refreshuji list
        int origColorScheme = WeatherCondColorScheme.getColorSchemeIdFromPrefs(this);
        SelectWeatherColorSchemeDlg dlg = new SelectWeatherColorSchemeDlg(this,
                new SelectWeatherColorSchemeDlg.OnOkPressedListener() {
                    @Override
                    public void okPressed() {
                        if (origColorScheme != WeatherCondColorScheme.getColorSchemeIdFromPrefs(MetarList.this)) {
                            colorScheme.loadAll(MetarList.this);
                            showColorSchemeInfo();
                            fillListBoxAsync();
                        }
                    }
                }, hideUi);
        dlg.show();
    }

    /**
     * Returns 0 when any coordinate is -1E6f, so reports without a position compare equal to
     * everything and keep their relative order under the stable Collections.sort.
     */
    private int CompareMetarDistance(Metar firstMetar, Metar secondMetar, float latitude,
                                     float longitude) {
        if ((firstMetar.latitude == -1E6f) || (firstMetar.longitude == -1E6f) ||
                (secondMetar.latitude == -1E6f) || (secondMetar.longitude == -1E6f))
            return 0;

        double firstDistance = NavigationEngine.getDistanceBetween(latitude, longitude,
                firstMetar.latitude, firstMetar.longitude);
        double secondDistance = NavigationEngine.getDistanceBetween(latitude, longitude,
                secondMetar.latitude, secondMetar.longitude);

        if (firstDistance < secondDistance) return -1;
        else if (firstDistance > secondDistance) return 1;
        else return 0;
    } //CompareMetarDistance


    /**
     * Orders report rows by distance from the given point; rows of type 1 are always placed before
     * report rows.
     */
    class CompareByDistance implements Comparator<MetarListItem> {
        private float mSortLatitude;
        private float mSortLongitude;

        public CompareByDistance(float latitudeX, float longitudeX) {
            mSortLatitude = latitudeX;
            mSortLongitude = longitudeX;
        }

        public int compare(MetarListItem li1, MetarListItem li2) {
            if (li1.type == 1) return -1;
            if (li2.type == 1) return 1;
            Metar m1, m2;
            try {
                m1 = (Metar) li1.data;
                m2 = (Metar) li2.data;
                return CompareMetarDistance(m1, m2, mSortLatitude, mSortLongitude);
            } catch (Exception e) {
                return 0;
            } //catch (Exception e)
        } //compare
    } // class CompareByDistance

    /**
     * Case-insensitive ICAO order, with type 1 rows placed first as in CompareByDistance; a failed
     * cast compares as equal.
     */
    class CompareByIcao implements Comparator<MetarListItem> {
        public CompareByIcao() {
        }

        public int compare(MetarListItem li1, MetarListItem li2) {
            if (li1.type == 1) return -1;
            if (li2.type == 1) return 1;
            Metar m1, m2;
            try {
                m1 = (Metar) li1.data;
                m2 = (Metar) li2.data;
                return (m1.icao.compareToIgnoreCase(m2.icao));
            } catch (Exception e) {
                return 0;
            } //catch (Exception e)
        } //compare
    } // class CompareByIcao

    private static final int SORT_BY_ICAO = 1; // !=0 !!
    private static final int SORT_BY_DIST = 2; // !=0 !!

    /**
     * Skipped for fewer than two rows or when the reference position is -1E6f.
     */
    private void sortByDist(float latitude, float longitude) {
        if (metarList.size() < 2) return;
        if ((latitude == (float) -1E6) || (longitude == (float) -1E6)) return;

        CompareByDistance cob = new CompareByDistance(latitude, longitude);
        Collections.sort(metarList, cob);
    }

    private void sortByIcao() {
        if (metarList.size() < 2) return;
        CompareByIcao cob = new CompareByIcao();
        Collections.sort(metarList, cob);
    } //sortByIcao

    /**
     * History keeps the order of its query; the other modes use the stored choice, defaulting to
     * distance.
     */
    private void sortList(float latitude, float longitude) {
        if (whatIsDisplaying == METAR_HISTORY)
            return; // Nic

        if (getSortBy() == SORT_BY_ICAO)
            sortByIcao();
        else
            sortByDist(latitude, longitude);
    } //sortList

    /**
     * One preference key per mode, so list and favourites remember separate sort orders.
     */
    private String getSortKey() {
        switch (whatIsDisplaying) {
            case METAR_LIST:
                return "MetarList.sortBy.List";
            case METAR_FAVOURITE:
                return "MetarList.sortBy.Favourite";
            case METAR_HISTORY:
                return "MetarList.sortBy.History";
            default:
                return "MetarList.sortBy.Undefined";
        }
    }

    /**
     * Stores the choice under the current mode's key, re-sorts metarList in place and redraws it
     * as a new list so the view scrolls back to the top.
     */
    private void setSortBy(int sortBy) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(getSortKey(), sortBy);
        edit.commit();
        sortList(latitude, longitude); // Toto to sortne, ale nezobrazi
        notifyDataChanged(true);
    }

    private int getSortBy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getInt(getSortKey(), SORT_BY_DIST);
    }

    /**
     * Posts to the UI thread so it can be called from readPreferences or a dialog callback; any
     * exception while filling the views is printed and ignored.
     */
    private void showColorSchemeInfo() {
        class OneShotTask implements Runnable {
            OneShotTask() {
            }

            public void run() {
                try {
                    String textInfo = getString(R.string.ColorSchemeDlg_Title) + ": "
                            + colorScheme.getColorSchemeName(MetarList.this);
                    TextView colorSchemeTextView = (TextView) findViewById(R.id.colorSchemeInfo);
                    colorSchemeTextView.setText(textInfo);
                    displayColorSchemePossibilities(getWindow().getDecorView(), colorScheme);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } // class
        runOnUiThread(new OneShotTask());
    } //showColorSchemeInfo()

    /**
     * Shows rule0 to rule8 as a legend for the scheme: all nine are shown first, the unused ones
     * are then hidden, and the used ones are coloured.
     */
    public static void displayColorSchemePossibilities(View mainView, WeatherCondColorScheme colorScheme) throws Exception {
        TextView rule0 = (TextView) mainView.findViewById(R.id.rule0);
        rule0.setVisibility(View.VISIBLE);
        TextView rule1 = (TextView) mainView.findViewById(R.id.rule1);
        rule1.setVisibility(View.VISIBLE);
        TextView rule2 = (TextView) mainView.findViewById(R.id.rule2);
        rule2.setVisibility(View.VISIBLE);
        TextView rule3 = (TextView) mainView.findViewById(R.id.rule3);
        rule3.setVisibility(View.VISIBLE);
        TextView rule4 = (TextView) mainView.findViewById(R.id.rule4);
        rule4.setVisibility(View.VISIBLE);
        TextView rule5 = (TextView) mainView.findViewById(R.id.rule5);
        rule5.setVisibility(View.VISIBLE);
        TextView rule6 = (TextView) mainView.findViewById(R.id.rule6);
        rule6.setVisibility(View.VISIBLE);
        TextView rule7 = (TextView) mainView.findViewById(R.id.rule7);
        rule7.setVisibility(View.VISIBLE);
        TextView rule8 = (TextView) mainView.findViewById(R.id.rule8);
        rule8.setVisibility(View.VISIBLE);

        // Skryti nepouzitych pravidel (zamerny fall-through)
        int ruleNum = colorScheme.getRuleNum();
        // Falls through from the first unused rule to rule8: with three rules, rule3 to rule8 are
        // hidden and rule0 to rule2 stay.
        switch (ruleNum) {
            case 1:
                rule1.setVisibility(View.GONE);
            case 2:
                rule2.setVisibility(View.GONE);
            case 3:
                rule3.setVisibility(View.GONE);
            case 4:
                rule4.setVisibility(View.GONE);
            case 5:
                rule5.setVisibility(View.GONE);
            case 6:
                rule6.setVisibility(View.GONE);
            case 7:
                rule7.setVisibility(View.GONE);
            case 8:
                rule8.setVisibility(View.GONE);
                break;
        }

        // Colours only the first ruleNum rules; indexes above 8 have no view and are skipped.
        for (int ii = 0; ii < ruleNum; ii++) {
            switch (ii) {
                case 0:
                    rule0.setTextColor(colorScheme.getRuleTextColor(ii));
                    break;
                case 1:
                    rule1.setTextColor(colorScheme.getRuleTextColor(ii));
                    break;
                case 2:
                    rule2.setTextColor(colorScheme.getRuleTextColor(ii));
                    break;
                case 3:
                    rule3.setTextColor(colorScheme.getRuleTextColor(ii));
                    break;
                case 4:
                    rule4.setTextColor(colorScheme.getRuleTextColor(ii));
                    break;
                case 5:
                    rule5.setTextColor(colorScheme.getRuleTextColor(ii));
                    break;
                case 6:
                    rule6.setTextColor(colorScheme.getRuleTextColor(ii));
                    break;
                case 7:
                    rule7.setTextColor(colorScheme.getRuleTextColor(ii));
                    break;
                case 8:
                    rule8.setTextColor(colorScheme.getRuleTextColor(ii));
                    break;
            }
        } // for
    } //displayColorSchemePossibilities()

    /**
     * Runs metar.check() on every report after filling and before sorting; non-report rows are
     * skipped.
     */
    private void checkAllMetarsInList() {
        for (MetarListItem mli : metarList) {
            if (mli.data instanceof Metar) {
                Metar metar = (Metar) mli.data;
                metar.check();
            }
        } // for
    } //checkAllMetarsInList

    /**
     * The chart area is shown only in history mode; layouts without weatherLayout skip this.
     */
    private void setChart() {
        ConstraintLayout weatherLayout = (ConstraintLayout) findViewById(R.id.weatherLayout);
        if (weatherLayout != null) {
            if (whatIsDisplaying == METAR_HISTORY) {
                weatherLayout.setVisibility(View.VISIBLE);
                setWeatherChartContainer((WeatherChartsContainer) findViewById(R.id.weatherChartContainer));
            } else weatherLayout.setVisibility(View.GONE);
        }
    } //setChart

    /**
     * An empty list clears the chart with null. Otherwise the array is sized by getMetarNumInList
     * so it has no empty slots, and is filled from the list's last row to its first, giving the
     * chart the reverse of the list order.
     */
    private void setWeatherChartContainer(WeatherChartsContainer weatherChartsContainer) {
        if (metarList.size() <= 0) {
            weatherChartsContainer.setData(null, timeZone);
        } else {
            WeatherChart.WeatherData wd[] = new WeatherChart.WeatherData[getMetarNumInList()];
            int index = 0;
            for (int ii = metarList.size() - 1; ii >= 0; ii--) {
                MetarListItem mli = metarList.get(ii);
                if (mli.type == 0x00) {
                    wd[index] = new WeatherChart.WeatherData(colorScheme, (Metar) mli.data);
                    index++;
                }
            } // for
            weatherChartsContainer.setData(wd, timeZone);
        }
    } // setWeatherChartContainer

    private int getMetarNumInList() {
        int index = 0;
        for (MetarListItem mli : metarList)
            if (mli.type == 0x00) index++;
        return index;
    }


    /**
     * Example: 59 °F gives (59−32)×5/9 = 15 °C.
     */
    public static float getCelsiusFromFahrenheit(float fahrenheit) {
        return ((fahrenheit - 32) * 5) / 9;
    }

    /**
     * Example: 15 °C gives 15×1.8+32 = 59 °F.
     */
    public static float getFahrenheitFromCelsius(float celsius) {
        return ((celsius * 1.8f) + 32);
    }


    /**
     * Rounds to the nearest ten, for example 247 gives 24.7, rounds to 25 and returns 250.
     */
    public static float roundDirection(float dir) {
        return 10 * Math.round((float) (dir / 10));
    }

    //**************************************************************************************************
    // Nacteni route z databaze do routeCoords a routeLatLonArr
    //**************************************************************************************************
    private boolean readRouteCoords() {
        // Returns at once if coordinates already exist. Otherwise each waypoint from the database
        // appends ";lon,lat" to routeCoords and one entry to routeLatLonArr. A failed open, a null
        // cursor or an unreadable waypoint returns false after closing what was opened.
        if (routeCoords.length() != 0) return true;

        FIFDatabase database = new FIFDatabase();
        if (!database.open(true, null))
            return false;

        Cursor route_cursor = database.getRouteItemCursor(routePath, name);
        if (route_cursor == null) {
            database.close();
            return false;
        }

        routeLatLonArr = new LatLon[route_cursor.getCount()];
        int jj = 0;
        route_cursor.moveToFirst();
        while (!route_cursor.isAfterLast()) {
            RouteWpt rlItem = new RouteWpt();

            if (!database.fillWptItemForListBox(rlItem, route_cursor, false)) {
                route_cursor.close();
                database.close();
                return false;
            }

            // Readed route
            routeCoords = routeCoords + ";" + rlItem.navItem.longitude + "," + rlItem.navItem.latitude;
            routeLatLonArr[jj] = new LatLon();
            routeLatLonArr[jj].latitude = (float) rlItem.navItem.latitude;
            routeLatLonArr[jj].longitude = (float) rlItem.navItem.longitude;

            jj++;
            route_cursor.moveToNext();
        }
        route_cursor.close();
        database.close();

        // Pozice pro sortovani = prvni bod route
        if (routeLatLonArr.length > 0) {
            // The first waypoint becomes the reference point for distance sorting.
            latitude = routeLatLonArr[0].latitude;
            longitude = routeLatLonArr[0].longitude;
        }
        return true;
    } // readRouteCoords


    //**************************************************************************************************
    // Volano po stisku Cancel v progress dialogu
    //**************************************************************************************************
    private void cancelThread() {
        // Interrupts the download worker and closes the screen on the UI thread; the result is
        // still set by finishActivity.
        if (thread != null && !thread.isInterrupted()) thread.interrupt();
        runOnUiThread(() -> {
            finishActivity();
        });
    } //cancelThread

    //**************************************************************************************************
    // Obnoveni listu; pri newList nastavi predchozi pozici nebo zacatek
    //**************************************************************************************************
    private void notifyDataChanged(boolean newList) {
        // Creates and attaches the adapter on first use and only notifies it afterwards. For a new
        // list it restores the saved position when requested and still within range, otherwise it
        // jumps to the top. Both restore flags are always reset, so a restore happens at most
        // once.
        currentTime = Tools.getNowMilis();
        if (adapter == null) {
            adapter = new MetarBaseAdapter(this);
            setListAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (newList) {
            // Example: history opened with row 12 at offset −40 px, then back pressed: row 12 is
            // put at −40 px, provided the refilled list has more than 12 rows.
            if ((backButtonPressed || setPrevListPos) && listBoxPosPrevFirstPos >= 0
                    && listBoxPosPrevFirstPos < metarList.size()) {
                try {
                    getListView().setSelectionFromTop(listBoxPosPrevFirstPos, listBoxPosPrevTopViev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (metarList.size() > 0) {
                setSelection(0);
            }
        }
        backButtonPressed = false;
        setPrevListPos = false;
    } //notifyDataChanged

}
