/*
 * Shows NOTAMs stored in the local NOTAM database as a list, filtered and sorted by the current
 * NotamSearchSettings, and lets the user share them, change the filter, download more or delete
 * them all. onCreate builds the filter from saved state or from intent extras, sets up the
 * RecyclerView adapter, then fillList shows a progress dialog and starts a FetchThread. loadNotams
 * opens the database, queries it with the filter, can drop point NOTAMs outside a route corridor,
 * and sorts the result. The filter and download screens return through the two launchers
 * registered in the constructor. Static helpers take the host activity explicitly so that listener
 * and callback classes can reach its private state.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.activities.airspace.AirspaceList;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.MapShape;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.GeoMath;
import gps.ils.vor.glasscockpit.tools.DoubleGeoPoint;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlSerializer;

public class NotamFaaListActivity extends BaseActivity
{
    /**
     * Bundle key for the JSON form of SavedState; onSaveInstanceState writes it and onCreate reads
     * it back.
     */
    private static final String KEY_SAVED_STATE = "NotamFaaListActivity.SavedState";

    public static final int NONE = 0;

    /**
     * Passed to every dialog this activity opens; onCreate replaces the default with the result of
     * ActivityHelper.setupActivity.
     */
    private boolean mbHideUI = true;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NotamFaaListAdapter adapter;
    /**
     * Created up front so onCreate can apply an incoming query or NOTAM filter to it directly; a
     * restored SavedState replaces the whole object.
     */
    private NotamSearchSettings filter = new NotamSearchSettings();
    /**
     * Chooses between UTC and local time for the adapter's time display; loaded from preferences
     * in onCreate and kept in step with them by setUtc and onResume.
     */
    private boolean mbUTC = true;

    // ------------------------------------------------------------------

    private ActivityResultLauncher<Intent> filterLauncher;
    /**
     * Both launchers are registered in the constructor, which is before the activity starts, as
     * registerForActivityResult requires; registering later would throw.
     */
    private ActivityResultLauncher<Intent> downloadLauncher;

    // ------------------------------------------------------------------
    public NotamFaaListActivity()
    {
        // Register the launcher and result handler
        filterLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new NotamListFilterResultCallback(this));

        // Results from the download screen go to NotamListQueryResultCallback, and results from
        // the filter screen go to NotamListFilterResultCallback.
        downloadLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new NotamListQueryResultCallback(this));
    }

    // ------------------------------------------------------------------

    public static NotamFaaListAdapter getAdapter(NotamFaaListActivity host)
    {
        // Static accessors that take the host, so helper classes can read or replace the
        // activity's private adapter and filter.
        return host.adapter;
    }

    // ------------------------------------------------------------------

    public static NotamSearchSettings getFilter(NotamFaaListActivity host)
    {
        return host.filter;
    }

    // ------------------------------------------------------------------

    public static void setFilter(NotamFaaListActivity host, NotamSearchSettings value)
    {
        // Replaces the reference only; the list is not reloaded here, so the caller must refill it
        // for the new filter to show.
        host.filter = value;
    }

    // ------------------------------------------------------------------

    public static void deleteAllNotams(
            NotamFaaListActivity host)
    {
        // Delete all NOTAMs and clear the list view
        if (NotamDatabase.deleteAllNotams())
            host.adapter.clearItems();
        return;
    }

    // ------------------------------------------------------------------

    public static void showNotamDialog(NotamFaaListActivity host,
                                       final Notam selectedNotam)
    {
        // The whole NOTAM text from Notam.toString is shown in the dialog's edit field.
        String text = selectedNotam.toString();

        NotamListCancelDialogListener cancelHandler =

                new NotamListCancelDialogListener(host);

        // The dialog's OK button is used as a share action: NotamShareListener receives the
        // selected NOTAM, and the button's icon is changed to a share icon below.
        NotamShareListener okHandler =

                new NotamShareListener(host, selectedNotam);

        // Display the NOTAM
        ConfirmDialog dialog = new ConfirmDialog(host, cancelHandler, okHandler, host.mbHideUI);
        dialog.setTitle(R.string.term_NOTAM);
        dialog.setIconRes(R.drawable.icon_notam_red_white);
        dialog.setMessage(text);

        ImageButton imb = (ImageButton) dialog.findViewById(R.id.buttonOK);
        {
            imb.setImageResource(R.drawable.icon_share_black);
        }

        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        int textSize = (int) dialog.getContext().getResources().getDimension(R.dimen.dimenNormalTextSize);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        TextView txtView = (TextView) dialog.findViewById(R.id.headingInfo);
        {
            txtView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The right-hand icon in the dialog layout is hidden by default and is made visible here
        // for the NOTAM view.
        View btnView = dialog.findViewById(R.id.rightIcon);
        {
            btnView.setVisibility(View.VISIBLE);
        }

        // Showing a dialog on a finishing activity can fail with a window token error, so it is
        // skipped in that case.
        if (!host.isFinishing())
            dialog.show();
        return;
    }

    // ------------------------------------------------------------------

    public static OperationResult loadNotams(NotamFaaListActivity host)
    {
        // Returns OperationResult holding an ArrayList of NotamListItem on success, or an error
        // message. sError starts as the internal-error text and is overwritten at each failure
        // point.
        String sError = "";
        Cursor cursor = null;
        ArrayList<NotamListItem> items = null;

        //region Open database ...
        final NotamDatabase db = new NotamDatabase();

        // If opening fails, the method returns before the try block, so neither a cursor nor the
        // database needs closing on this path.
        if (!db.openWithoutCreate())
        {
            //Err(DB)
            sError = host.getString(R.string.dialogs_DatabaseOpeningError);
            return new OperationResult(sError, OperationResult.ERROR);
        }
        //endregion Open database ...

        sError = host.getString(R.string.error_Internal);

        //region Compute strip polygons (if needed) ...
        AirspaceItem[] strips = null;

        // Route corridor filtering applies only to a RECTANGLE query that has at least two route
        // points, because each strip needs a start point and an end point.
        if (host.filter.downloadQuery.type == NotamQuery.RECTANGLE &&

                host.filter.downloadQuery.routeCoords != null &&
                host.filter.downloadQuery.routeCoords.length >= 2)
        {
            // Turns the corridor width from nautical miles into metres with the factor 1851.66;
            // for example, a 5 nm width gives 9258.3 m.
            float stripWidth_m = 1851.66f * host.filter.downloadQuery.routeStripWidth_nm;

            //region Create strip polygons ...
            strips = new AirspaceItem[host.filter.downloadQuery.routeCoords.length - 1];

            // One polygon per leg: a route of 4 points gives 3 strips, and strip i covers the leg
            // from point i to point i+1.
            for (int i = 0; i < strips.length; i++)
            {
                DoubleGeoPoint sourcePoint = host.filter.downloadQuery.routeCoords[i];
                DoubleGeoPoint targetPoint = host.filter.downloadQuery.routeCoords[i + 1];

                // Project the end points of the leg
                double[] ptRightSource = new double[2];
                double[] ptLeftTarget = new double[2];
                // projectPoint writes a point into ptRightSource and returns the course that later
                // offsets the corners sideways; the second call runs from the target back to the
                // source to get the point for the far end.
                double courseTrue = GeoMath.projectPoint(sourcePoint.latitude,
                        sourcePoint.longitude, targetPoint.latitude, targetPoint.longitude,
                        stripWidth_m, ptRightSource);

                GeoMath.projectPoint(targetPoint.latitude,
                        targetPoint.longitude, sourcePoint.latitude, sourcePoint.longitude,
                        stripWidth_m, ptLeftTarget);

                // Half of the corridor width, so each corner lies this far to one side of the leg,
                // and the strip is the full width across.
                float stripWidth2_m = 1851.66f *
                        host.filter.downloadQuery.routeStripWidth_nm / 2;
                AirspaceItem strip = new AirspaceItem();
                {
                    double[] pt = new double[2];

                    // Corners are added in order around the outline: source +90°, source -90°,
                    // target -90°, target +90°. Keeping that order stops the quadrilateral's edges
                    // from crossing, which isPointInside relies on.
                    GeoMath.computeDestination(ptRightSource[0], ptRightSource[1],
                            courseTrue + 90, stripWidth2_m, pt);
                    strip.coordsList.add(
                            new Coordinate((float) pt[0], (float) pt[1]));

                    GeoMath.computeDestination(ptRightSource[0], ptRightSource[1],
                            courseTrue - 90, stripWidth2_m, pt);
                    strip.coordsList.add(
                            new Coordinate((float) pt[0], (float) pt[1]));

                    GeoMath.computeDestination(ptLeftTarget[0], ptLeftTarget[1],
                            courseTrue - 90, stripWidth2_m, pt);
                    strip.coordsList.add(
                            new Coordinate((float) pt[0], (float) pt[1]));

                    GeoMath.computeDestination(ptLeftTarget[0], ptLeftTarget[1],
                            courseTrue + 90, stripWidth2_m, pt);
                    strip.coordsList.add(
                            new Coordinate((float) pt[0], (float) pt[1]));
                }

                strips[i] = strip;
            }
            //endregion Create strip polygons ...
        }
        //endregion Compute strip polygons (if needed) ...

        //region Read NOTAMs from database ...
        cursor = db.queryNotams(host.filter);

        // The finally block closes the cursor and the database on every return inside this try,
        // including the early return after a read error.
        try
        {
            if (cursor != null)
            {
                // Pre-sized to the row count; it holds fewer items when strip filtering drops
                // some.
                items = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    // Read the NOTAM
                    Notam notam = new Notam();

                    // A single unreadable row abandons the whole load and returns a read error,
                    // not a partial list.
                    if (!NotamDatabase.readNotamFromCursor(cursor, notam))
                    {
                        //Err(DB)
                        sError = host.getString(R.string.dialogs_DatabaseReadError);
                        return new OperationResult(sError, OperationResult.ERROR);
                    }

                    // Filter the NOTAM by strips, if required
                    if (strips == null)
                        items.add(new NotamListItem(notam));
                    else
                    {
                        // do/while(false) acts as a breakable block: each break jumps to the add
                        // check with addToList already decided.
                        boolean addToList = false;

                        do
                        {
                            if (notam.areas == null)
                            {
                                // It is a point NOTAM, list only if in strips
                                for (int i = 0; i < strips.length; i++)
                                {
                                    // A point NOTAM (areas == null) is kept as soon as its
                                    // position falls inside any one strip.
                                    if (strips[i].isPointInside(
                                            notam.latitude, notam.longitude))
                                    {
                                        addToList = true;
                                        break;
                                    }
                                }
                                if (addToList)
                                    break;

                                // A point NOTAM outside every strip is still kept when its ICAO
                                // location equals one of the two alternate airports in the
                                // download query.
                                if (host.filter != null)
                                {
                                    // It's not a point NOTAM inside strips
                                    // If it is for alt airports, then yes!
                                    if (host.filter.downloadQuery.
                                            altAirports[0].icao.equals(notam.icaoLocation) ||
                                            host.filter.downloadQuery.
                                                    altAirports[1].icao.equals(notam.icaoLocation))
                                    {
                                        addToList = true;
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // It is a NOTAM with an area, always list it
                                addToList = true;
                            }

                        } while (false);

                        // NOTAMs with areas are never tested against the strips and are always
                        // kept.
                        if (addToList)
                            items.add(new NotamListItem(notam));
                    }

                    cursor.moveToNext();
                }

                // Sort the list by distance from search center, if required
                // (for the map display order, the in-group order applies)
                if ((host.filter.sortBy == 4 ? host.filter.sortByInGroup : host.filter.sortBy) == NotamSearchSettings.DISTANCE &&

                        host.filter.downloadQuery.latitude != -1E06F &&
                        host.filter.downloadQuery.longitude != -1E06F &&
                        host.filter.downloadQuery.radius_nm > 0)
                {
                    // Distance sorting needs a search centre, meaning latitude and longitude
                    // differ from -1E06F and the radius is positive. When sortBy is 4 (the map
                    // display choice in onSortPressed), the in-group order decides whether to sort
                    // by distance.
                    Collections.sort(items, new DistanceComparator(host));
                }

                // Sort by type (if needed)
                if (host.filter.sortBy == 4)
                {
                    // Collections.sort is stable, so sorting by type after the distance sort
                    // leaves items ordered by distance within each type group.
                    Collections.sort(items, new TypeComparator(host));
                }

                // Return the result
                return new OperationResult(
                        OperationResult.OK, "", items);
            }
            //endregion Read NOTAMs from database ...

            //Err(DB)
            sError = host.getString(R.string.dialogs_DatabaseReadError);
            return new OperationResult(sError, OperationResult.ERROR);
        }
        finally
        {
            // The database is always closed here, and the cursor only when the query returned one.
            if (cursor != null)
                cursor.close();
            db.close();
        }
    }

    // ------------------------------------------------------------------

    public static void handleMenuAction(final NotamFaaListActivity host,
                                        int menuItemId)
    {
        //region Create menu action based on the selected menu item ID ...
        if (menuItemId == R.id.localTime)
        {
            // setUtc also saves the choice to preferences and redraws every row.
            host.setUtc(false);
        }
        else if (menuItemId == R.id.utcTime)
        {
            // UTC
            host.setUtc(true);
        }
        else if (menuItemId == R.id.deleteAll)
        {
            // Delete all NOTAMs
            NotamListEmptyDialogListener cancelHandler =

                    new NotamListEmptyDialogListener(host);

            // Deleting all NOTAMs needs confirmation; the OK path goes to
            // DeleteAllNotamsConfirmListener, and cancel goes to a listener that is passed the
            // host.
            DeleteAllNotamsConfirmListener okHandler =

                    new DeleteAllNotamsConfirmListener(host);

            // Display a confirmation dialog box
            ConfirmDialog dlg = new ConfirmDialog(host,
                    cancelHandler, okHandler, host.mbHideUI);
            dlg.setTitle(R.string.dialogs_Delete);
            dlg.setMessageRes(R.string.NotamList_DeleteAll);
            dlg.setIconRes(R.drawable.icon_delete_red);
            dlg.show();
        }
        //endregion Create menu action based on the selected menu item ID ...

        return;
    }

    // ------------------------------------------------------------------

    public static void updateFilterButton(NotamFaaListActivity host)
    {
        ImageButton imb = (ImageButton) host.findViewById(R.id.filterButton);
        // computeSearchMode picks the icon: 1 gives an outlined orange filter, 2 or 3 gives a
        // filled orange filter, and any other value gives the black filter.
        int filterState = host.filter.computeSearchMode();

        // Show the icon matching the filter state
        if (filterState == 1)
            imb.setImageResource(R.drawable.icon_filter_orange_outline);
        else if (filterState == 2 || filterState == 3)
            imb.setImageResource(R.drawable.icon_filter_orange_fill);
        else
            imb.setImageResource(R.drawable.icon_filter_black);

        return;
    }

    // ------------------------------------------------------------------

    public static void writePlacemark(
            XmlSerializer serializer,
            double latitude, double longitude,
            String sName, String sDescr) throws IOException
    {
        // An empty namespace, so the KML tags are written without a prefix.
        String ns = "";

        serializer.startTag(ns, "Placemark");

        serializer.startTag(ns, "name");
        serializer.text(sName);
        serializer.endTag(ns, "name");

        serializer.startTag(ns, "description");
        serializer.text(sDescr);
        serializer.endTag(ns, "description");

        // Write the point
        serializer.startTag(ns, "Point");
        serializer.startTag(ns, "coordinates");
        // KML coordinates are written as longitude, latitude, altitude, so longitude comes first
        // and altitude is fixed at 0.
        serializer.text(String.valueOf(longitude) + "," +
                String.valueOf(latitude) + ",0");
        serializer.endTag(ns, "coordinates");

        serializer.endTag(ns, "Point");

        serializer.endTag(ns, "Placemark");

        return;
    }

    // ------------------------------------------------------------------
    // Starts this activity
    public static final void launchList(
            Activity caller,
            Context context,
            String queryKey, int requestCode,
            NotamSearchSettings.NotamFilter filterData)
    {
        // The query and filter go in as extras under these keys; onCreate reads the same two keys
        // when no saved state exists.
        Intent intent = new Intent(
                context, NotamFaaListActivity.class);
        intent.putExtra(
                "NotamFaaQueryActivity.queryKey", queryKey);
        if (filterData != null)
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // By default Gson refuses to serialize NaN or infinite floats, so this option lets
            // filters holding such values be serialized instead of throwing.
            gsonBuilder.serializeSpecialFloatingPointValues();
            String json = gsonBuilder.create().toJson(filterData);

            intent.putExtra(
                    "NotamFaaQueryActivity.filterKey", json);
        }

        // Open the activity
        caller.startActivityForResult(intent, requestCode);
        return;
    }

    // ------------------------------------------------------------------

    public static final void launchFromMapItem(
            Context context, MapShape mapItem, NearbyObjects nearbyObjects)
    {
        NotamQuery query = new NotamQuery();
        // A query of type 3 built from a tapped map item: the item's additionalInfo and itemId
        // become the zoom level and square order, and the map's icon size in metres becomes the
        // minimum area size.
        query.type = 3;
        query.zoomLevel = mapItem.additionalInfo;
        query.squareOrder = mapItem.itemId;
        query.minAreaSize = nearbyObjects.getIconSizeMetres();

        query.loadRadius(context);
        query.latitude = (float) mapItem.latitude;
        query.longitude = (float) mapItem.longitude;

        // context must be an Activity, because it is cast to start the list for a result with
        // request code 10142. The NOTAM filter last used on the map is passed along.
        NotamFaaListActivity.launchList(
                (Activity) context, context,
                NotamQuery.toJson(query), // Query data
                10142,
                nearbyObjects.getLastNotamFilter().notamFilter); // Filter data

        query.loadRadius(context);
    }

    // ------------------------------------------------------------------
    // Open the NOTAM by its id - no filter
    public static final void launchFromNotamId(
            Context context, String notamId)
    {
        NotamQuery query = new NotamQuery();
        // A query of type 4 for a single NOTAM id, passed with no filter so onCreate keeps the
        // default NOTAM filter.
        query.type = 4;
        query.notamId = notamId;

        query.loadRadius(context);

        NotamFaaListActivity.launchList(
                (Activity) context, context,
                NotamQuery.toJson(query), // Query data
                10142,
                null); // Filter data - none
    }

    // ------------------------------------------------------------------

    @Override
    public final void attachBaseContext(Context context)
    {
        // Wraps the base context so the app's chosen locale applies to this activity's resources.
        super.attachBaseContext(ActivityHelper.applyLocale(context));
    }

    // ------------------------------------------------------------------

    public final void setSelectionVisible(int selectedCount)
    {
        // The selection action bar is shown only while at least one row is selected; zero or a
        // negative count hides it.
        if (selectedCount <= 0)
            findViewById(R.id.layoutSelection).setVisibility(View.GONE);
        else
            findViewById(R.id.layoutSelection).setVisibility(View.VISIBLE);
    }

    // ------------------------------------------------------------------

    public final void fillList()
    {
        // Don't allow orientation change
        ActivityHelper.lockOrientation(this);

        // Display the progress bar and start the thread
        ProgressDlg dlg = ProgressDlg.showWithoutListener(
                this, getString(R.string.dialogs_FillingListBox),
                getString(R.string.dialogs_PleaseWait), mbHideUI);

        // The orientation is locked first, because a rotation would recreate the activity while
        // the thread and its progress dialog are still running.
        FetchThread thread = new FetchThread(this, dlg);
        thread.start();

        return;
    }

    // ------------------------------------------------------------------

    public final void showSortMenu()
    {
        // Invoked when the system asks to prepare the options menu, so the menu key opens this
        // custom dialog instead of the default menu.
        AppUtils.playLongTapFeedback(this, 100);

        // Show the options menu
        ContextMenuBuilder builder = new ContextMenuBuilder(this);
        builder.setType(1);
        builder.setColumns(
                2, 2);
        builder.enableIntelligentLandscape();

        // The dialog opens only if the menu resource loads and has items; the UTC and local
        // entries are marked to show the current time mode.
        if (builder.loadMenu(R.menu.notam_list_faa_menu))
        {
            if (builder.getItemCount() > 0)
            {
                // Select the current
                builder.findItemById(R.id.utcTime).selected = mbUTC;
                builder.findItemById(R.id.localTime).selected = !mbUTC;

                // Show the menu

                if (!ListDialog.isOpen())
                {
                    // The isOpen check stops a second list dialog from stacking on top of one that
                    // is already showing.
                    ListDialog dlg = new ListDialog(this, builder,
                            -1, new NotamListSortChoiceListener(this), new NotamListDismissListener(this),
                            mbHideUI);
                    dlg.setMode(1);

                    if (!isFinishing())
                        dlg.show();
                }
            }
        }

        return;
    }

    // ------------------------------------------------------------------

    public final void resetFilterType()
    {
        // Pick the default sort order for the query type
        int type = filter.downloadQuery.type;
        // Radius and square queries have a search centre, so they sort by distance; every other
        // query type falls back to sorting by ICAO code.
        if (type != NotamQuery.RADIUS && type != NotamQuery.SQUARE)
        {
            filter.sortBy = NotamSearchSettings.ICAO;
            return;
        }
        filter.sortBy = NotamSearchSettings.DISTANCE;
    }

    // ------------------------------------------------------------------

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false keeps the standard Android menu from appearing after showSortMenu has
        // shown its own dialog.
        showSortMenu();

        // Return false in order NOT to show the default Android menu
        return false;
    }

    // ------------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setupActivity inflates the layout and returns whether the UI should be hidden, and this
        // value is passed on to the dialogs.
        mbHideUI = ActivityHelper.setupActivity(
                getClass().getName(), this, R.layout.activity_notam_faa_list, R.id.mainLayout, true);

        boolean utcSetting = TimeDisplayPrefs.loadUtcSetting(
                PreferenceManager.getDefaultSharedPreferences(this));

        mbUTC = utcSetting;

        // Use the same orientation as the activity behind
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

        //region Load saved state ...
        SavedState state = null;

        // Saved state is a JSON string; a parse error is logged and leaves state null, so the
        // activity then builds its filter from the intent instead.
        if (savedInstanceState != null)
        {
            String stateJson = savedInstanceState.getString(
                    KEY_SAVED_STATE);
            try
            {
                if (!AppUtils.isNullOrEmpty(stateJson))
                    state = (SavedState) new Gson().fromJson(stateJson, SavedState.class);
            }
            catch (JsonSyntaxException ex)
            {
                //Err(PRS)
                ex.printStackTrace();
                // There's no other option but to not use the state
            }
        }
        //endregion Load saved state ...

        if (state != null)
        {
            // A restored filter wins outright: the intent's query and filter extras are ignored,
            // so a recreated activity keeps the user's changes.
            filter = SavedState.getFilter(state);
        }
        else
        {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();

            //region Apply query (if any) ...
            if (bundle != null)
            {
                if (bundle.containsKey(
                        "NotamFaaQueryActivity.queryKey"))
                {
                    String jsonData =
                            bundle.getString("NotamFaaQueryActivity.queryKey");
                    // A query that fails to parse (null) leaves the filter's query alone, but the
                    // display time and default sort order are still reset below.
                    NotamQuery query = NotamQuery.fromJson(jsonData);
                    if (query != null)
                        filter.applyQuery(query);

                    // Mark the display time
                    filter.notamFilter.displayTime = new TimeRange(
                            AppUtils.getUtcNowMillis(), 0L);

                    // Applied after the query so the default sort order matches the query type
                    // just set.
                    resetFilterType();
                }
            }
            //endregion Apply query (if any) ...

            // Apply the passed NOTAM filter (if any)
            if (bundle != null)
            {
                // A NOTAM filter from the caller replaces filter.notamFilter as a whole, including
                // the display time set just above from the query branch. A blank string or any
                // parse error leaves the current NOTAM filter in place.
                if (bundle.containsKey("NotamFaaQueryActivity.filterKey"))
                {
                    // Try to de-serialize a saved object
                    String notamFilterData =
                            bundle.getString("NotamFaaQueryActivity.filterKey");
                    NotamSearchSettings.NotamFilter notamFilter = null;
                    if (!notamFilterData.trim().isEmpty())
                    {
                        try
                        {
                            notamFilter = (NotamSearchSettings.NotamFilter) new Gson().
                                    fromJson(notamFilterData,
                                            NotamSearchSettings.NotamFilter.class);
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                    if (notamFilter != null)
                        filter.notamFilter = notamFilter;
                }
            }
        }

        // Set the header
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        // The title bar gets its own listener, NotamListEmptyViewListener, constructed with this
        // activity.
        titleBar.setListener(new NotamListEmptyViewListener(this));

        // Set a long-click listener on the Filter button
        ImageButton imb = (ImageButton) findViewById(R.id.filterButton);
        // A long press on the filter button goes to NotamListResetLongClickListener; a normal
        // press is onFilterPressed.
        imb.setOnLongClickListener(
                new NotamListResetLongClickListener(this));

        //region Set the recycler view and its adapter
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(this);

        // The adapter shares the layout manager and reports back through ListActivityHandler. Its
        // time mode is set before it is attached, so the first rows already use the right time
        // reference.
        adapter = new NotamFaaListAdapter(this,
                layoutManager,
                new ListActivityHandler(this));

        // Time reference
        adapter.setUTC(mbUTC);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //endregion Set the recycler view and its adapter

        //region Attach gesture handler
        com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeIconWidthRatio(this));
        //endregion Attach gesture handler

        //region Set the recycler view's item decorator (divider)
        DividerItemDecoration decorator = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        {
            // The vertical divider drawable from resources replaces the default divider between
            // rows.
            Drawable divider = getResources().getDrawable(R.drawable.recyclerview_divider_vertical);
            decorator.setDrawable(divider);
        }
        recyclerView.addItemDecoration(decorator);
        //endregion Set the recycler view's item decorator (divider)

        // For a single NOTAM query, disable sort and filter
        if (filter.downloadQuery.type == NotamQuery.ID)
        {
            // A single-NOTAM query has nothing to filter or sort, so both buttons are disabled.
            findViewById(R.id.filterButton).setEnabled(false);
            findViewById(R.id.sortButton).setEnabled(false);
        }

        // Fill the list
        fillList();

        // Handle the back press
        getOnBackPressedDispatcher().addCallback(this, new NotamListBackPressCallback(this));

        return;
    }

    // ------------------------------------------------------------------
    public void onDownloadPressed(View view)
    {
        Intent intent = new Intent(this, NotamFaaQueryActivity.class);

        NotamQuery query = new NotamQuery();
        // Only a SQUARE query passes its centre on, converted to a RADIUS query with the stored
        // default radius; every other case opens the query screen with an empty query.
        if (filter.downloadQuery.type == NotamQuery.SQUARE)
        {
            // Pass the search location to the query activity
            query.type = NotamQuery.RADIUS;
            query.latitude = filter.downloadQuery.latitude;
            query.longitude = filter.downloadQuery.longitude;

            query.loadRadius(this);
        }
        intent.putExtra("NotamFaaQueryActivity.queryKey",
                NotamQuery.toJson(query));

        // Open the query activity
        downloadLauncher.launch(intent, null);
    }

    // ------------------------------------------------------------------
    public void onFilterPressed(View view)
    {
        // The full current search settings go to the filter screen as JSON, and the edited result
        // comes back through filterLauncher.
        Intent intent = new Intent(this, NotamFaaListFilterActivity.class);

        String jsonData = NotamSearchSettings.toJson(filter);
        intent.putExtra("NotamFaaListFilterActivity.filterKey", jsonData);

        // Open the filter activity
        filterLauncher.launch(intent, null);
    }

    // ------------------------------------------------------------------

    @Override
    public final void onResume()
    {
        super.onResume();

        // Revert to the preference value (if needed)
        if (adapter != null)
        {
            // The UTC preference may have been changed on another screen while this one was
            // paused; setUtc is called only when the stored value differs, so the list redraws
            // only when needed.
            if (TimeDisplayPrefs.loadUtcSetting(
                    PreferenceManager.getDefaultSharedPreferences(this)) != mbUTC)
            {
                setUtc(TimeDisplayPrefs.loadUtcSetting(
                        PreferenceManager.getDefaultSharedPreferences(this)));
            }
        }

        return;
    }

    // ------------------------------------------------------------------

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Store state info
        SavedState state = new SavedState();
        // Only the filter is saved; the list itself is reloaded from the database by fillList when
        // the activity is recreated.
        SavedState.setFilter(state, filter);

        //region Get its JSON representation, to help preserve it
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeSpecialFloatingPointValues();
        Gson gson = gsonBuilder.create();
        String stateJson = gson.toJson(state);
        //endregion Get its JSON representation, to help preserve it

        outState.putString(KEY_SAVED_STATE, stateJson);

        return;
    }

    // ------------------------------------------------------------------

    public void onSendSelectedPressed(View v)
    {
        OperationResult result;

        // The file name is the list title and the current UTC date-time with spaces replaced by
        // underscores, plus the first FileOpenActivity suffix, in the temp directory.
        String sTitle = getString(R.string.NotamList_Title).
                replaceAll(" ", "_");
        String sDate = AppUtils.formatUtcDateTime(AppUtils.getUtcNowMillis()).
                replaceAll(" ", "_");
        String sFileName = sTitle + "_" + sDate + "." +
                FileOpenActivity.SUFFIXES[0];
        String sDir = DataFolders.getTempDir();

        // do/while(false) lets each failure set result and break out to one shared reporting step.
        do
        {
            // Create the file
            FileOutputStream stream = null;

            try
            {
                // The stream is opened with append set to false, so an existing file with the same
                // name is overwritten.
                stream = new FileOutputStream(
                        new File(sDir + "/" + sFileName), false);
            }
            catch (FileNotFoundException ex)
            {
                //Err(FIL)
                ex.printStackTrace();
                result = new OperationResult(getString(
                        R.string.dialogs_FileOpenError), 2);
                break;
            }

            // Write the selected NOTAMs to it
            try
            {
                NavDatabase db = new NavDatabase();

                // The navigation database stays open while the selected NOTAMs are written and is
                // closed afterwards; if it can't be opened, the stream is closed and an error code
                // of 2 is returned.
                if (db.open(null, true))
                {
                    // Write the selected NOTAMs
                    result = writeSelected(stream);

                    stream.close();

                    db.close();

                    //region Validate
                    if (result.isSuccess())
                        result = new OperationResult(OperationResult.OK,
                                "", sDir + "/" + sFileName);
                    //endregion Validate

                    break;
                }
                else
                {
                    stream.close();

                    //Err(DB)
                    result = new OperationResult(getString(
                            R.string.dialogs_DatabaseOpeningError), 2);
                    break;
                }
            }
            catch (IOException ex)
            {
                //Err(FIL)
                ex.printStackTrace();
                result = new OperationResult(getString(
                        R.string.dialogs_FileWriteError), 2);
                break;
            }

        } while (false);

        // On success the selection is cleared and the bar hidden before the file path is handed to
        // the share action; any failure is shown as a long toast.
        if (result.isSuccess())
        {
            // Initiate sending the file
            adapter.clearSelection();
            setSelectionVisible(0);
            AppUtils.sendFileAsText(this, (String) result.getData(),
                    getString(R.string.NotamList_Title));
        }
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, result.getMessage());

        return;
    }

    // ------------------------------------------------------------------
    public final OperationResult writeSelected(FileOutputStream stream)
    {
        // Writes every selected list item as KML between the header and footer written by
        // AirspaceList. The first placemark write error aborts the export and returns a file write
        // error.
        XmlSerializer serializer = Xml.newSerializer();

        OperationResult result = AirspaceList.writeKmlHeader(this, stream,
                serializer, getString(R.string.dialogs_SelectedItems));

        if (!result.isSuccess())
            return result;

        //region Write the NOTAMs
        ArrayList<NotamListItem> items = adapter.getItems();
        int count = items.size();

        for (int j = 0; j < count; j++)
        {
            //region Try to write the NOTAM
            {
                NotamListItem item = items.get(j);

                // Only rows the user has selected are exported; the others are skipped.
                if (!item.isSelected)
                    continue;

                //region Determine placemark location (if possible)
                int iLocationType = Notam.resolveLocationKind(
                        item.notam.areas,
                        item.notam.latitude, item.notam.longitude);
                //endregion Determine placemark location (if possible)

                if (iLocationType == 1 ||
                        iLocationType == 2 ||
                        iLocationType == 3)
                {
                    // Write a placemark for the location
                    try
                    {
                        // Location kinds 1 to 3 are written as one point placemark at the NOTAM's
                        // map position, named by its number and described by its ICAO text.
                        writePlacemark(serializer,
                                item.notam.mapLatitude, item.notam.mapLongitude,
                                item.notam.number, item.notam.getIcaoText());
                    }
                    catch (Exception ex)
                    {
                        //Err(FIL)
                        return new OperationResult(getString(
                                R.string.dialogs_FileWriteError), 2);
                    }
                }
                else if (iLocationType == 4)
                {
                    // Write the areas
                    try
                    {
                        // Location kind 4 writes one placemark per area polygon built from the
                        // NOTAM; a null result writes nothing for it. Any other kind is skipped
                        // without an error.
                        AirspaceItem[] areas = AirspaceItem.
                                createFromNotam(item.notam);
                        if (areas != null)
                        {
                            for (int i = 0; i < areas.length; i++)
                            {
                                AirspaceList.writePlacemark(
                                        serializer, areas[i], 0);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        //Err(FIL)
                        return new OperationResult(getString(
                                R.string.dialogs_FileWriteError), 2);
                    }
                }
            }
            //endregion Try to write the NOTAM
        }
        //endregion Write the NOTAMs

        return AirspaceList.finishKml(this, serializer);
    }

    // ------------------------------------------------------------------
    public void onSortPressed(View view)
    {
        // Show the context menu (sort menu)
        ContextMenuBuilder builder = new ContextMenuBuilder(this);
        // Builds the sort dialog; each item's id is the sortBy value it selects, which
        // NotamListSortListener receives.
        builder.setColumns(1, 2);
        builder.setType(3);
        builder.setRootTitle(getString(R.string.term_SortBy));

        //region Add menu items
        NotamSearchSettings filter =
                NotamFaaListActivity.getFilter(this);

        // Ids 0 to 2 are ICAO code, effective start and effective end; 3 is distance and 4 is map
        // display, the value loadNotams checks for.
        builder.addItem(
                getString(R.string.airspaceEdit_ICAOCode),
                0, -1, -1, "");

        builder.addItem(
                getString(R.string.NotamFaaList_EffectiveStart),
                1, -1, -1, "");

        builder.addItem(
                getString(R.string.NotamFaaList_EffectiveEnd),
                2, -1, -1, "");

        // For a query at a specific location, offer distance sort
        if (filter.downloadQuery.latitude != -1E06F &&
                filter.downloadQuery.longitude != -1E06F &&
                filter.downloadQuery.radius_nm > 0)
        {
            // The distance item is offered only for a query with a search centre, the same
            // condition loadNotams uses before sorting by distance.
            String sDistance = getString(R.string.term_Distance).
                    replaceAll(":", "");
            builder.addItem(
                    sDistance,
                    3, -1, -1, "");
        }

        builder.addItem(
                getString(R.string.NotamFaaList_MapDisplay),
                4, -1, -1, "");

        //endregion Add menu items

        // Select the current
        try
        {
            // Marks the current sort order; if the lookup fails, for example for a value with no
            // item in this menu, the exception is swallowed and nothing is preselected.
            builder.findItemById(
                    NotamFaaListActivity.getFilter(this).sortBy).selected = true;
        }
        catch (Exception ex)
        {
        }

        // Shown in mode 1, with NotamListSortListener handling the choice and
        // NotamListEmptyActionListener the other callback.
        ListDialog dlg = new ListDialog(this, builder,
                -1,
                new NotamListSortListener(this),
                new NotamListEmptyActionListener(this), mbHideUI);
        dlg.setMode(1);

        if (!isFinishing())
            dlg.show();

        return;
    }

    // ------------------------------------------------------------------

    public final void setUtc(boolean isUTC)
    {
        // Saves the choice to the shared preferences as well, so onResume of this and other
        // screens sees the same time mode.
        mbUTC = isUTC;

        SharedPreferences prefs = PreferenceManager.
                getDefaultSharedPreferences(this);
        TimeDisplayPrefs.saveUtcSetting(prefs, mbUTC);

        adapter.setUTC(mbUTC);
        // A full refresh, because every visible row shows times that depend on the time mode.
        adapter.notifyDataSetChanged();

        return;
    }

    // ------------------------------------------------------------------
    public static class SavedState
    {
        /**
         * The only state kept across recreation; onSaveInstanceState turns it into JSON with Gson,
         * and onCreate turns it back.
         */
        private NotamSearchSettings filter = null;

        /**
         * A private no-argument constructor: Gson can still create instances by reflection, while
         * other code uses the static setters and getters.
         */
        private SavedState()
        {
        }

        public static NotamSearchSettings getFilter(SavedState host)
        {
            return host.filter;
        }

        public static void setFilter(
                SavedState host, NotamSearchSettings value)
        {
            host.filter = value;
        }
    }

    // ------------------------------------------------------------------
}
