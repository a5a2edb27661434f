/*
 * Shows radar traffic merged from the navigation engine's internal radar and external data, as a
 * list sorted by registration or by distance from the current position. The sort choice is saved
 * in shared preferences under SORT_BY_KEY and restored in onCreate. A Timer started in onCreate
 * runs RadarRefreshTask once at once and then every second, and onDetachedFromWindow cancels it. A
 * static flag records whether the dialog is open: onCreate sets it, and detaching or resetOpened
 * clears it.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

public final class RadarTrafficDialog extends Dialog implements View.OnClickListener
{
    /**
     * Kept so getParentActivity can hand the owning activity to other code.
     */
    private Activity							activity = null;
    private gps.ils.vor.glasscockpit.tools.NavigationState  navEngine = null;
    private RecyclerView 						recyclerView;
    private gps.ils.vor.glasscockpit.adapters.RadarTrafficAdapter			adapter;
    private LinearLayoutManager			listLayoutManager;
    private boolean								hideUI = false;
    private gps.ils.vor.glasscockpit.data.radar.RadarMerger	radar = null;
    /**
     * Static, so one flag is shared by every instance of this dialog.
     */
    private static boolean 						isOpened = false;
    private static final String					SORT_BY_KEY = "RadarTrafficDlg.sortBy";
    private static final int					SORT_BY_CALL_SIGN = 0;
    private static final int					SORT_BY_DIST = 1;
    public static final int						sortByDefault = SORT_BY_CALL_SIGN;
    private int									sortBy = sortByDefault;
    /**
     * Null until onCreate schedules it and again after detach, so a later onCreate can start a new
     * timer.
     */
    private Timer refreshTimer = null;


    /**
     * The activity is kept for getParentActivity, while the Dialog itself is built on context,
     * which is also a FIFActivity.
     */
    public RadarTrafficDialog(FIFActivity activity, FIFActivity context, gps.ils.vor.glasscockpit.tools.NavigationState navEngine, boolean hideUI)
    {
        super(context);
        this.activity = activity;
        this.navEngine = navEngine;
        this.hideUI = hideUI;
        // The dialog works on its own RadarMerger built from the engine's internal radar and
        // external data, not on the engine object directly.
        this.radar = new gps.ils.vor.glasscockpit.data.radar.RadarMerger(navEngine.internalRadar, navEngine.exData);
    }


    public static Activity getParentActivity(RadarTrafficDialog dialog)
    {
        return dialog.activity;
    }


    public static int getSortBy(RadarTrafficDialog dialog)
    {
        return dialog.sortBy;
    }


    public static boolean isOpened()
    {
        return isOpened;
    }


    public static void resetOpened()
    {
        isOpened = false;
    }


    public void sortAndRefresh()
    {
        // The traffic list is read, updated and sorted while holding the radar lock, so a
        // concurrent writer to the same RadarMerger cannot change the list mid-sort.
        synchronized (radar)
        {
            ArrayList<gps.ils.vor.glasscockpit.data.radar.RadarObject> list = radar.getMergedObjects();
            float lat = gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude;
            float lon = gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude;

            // Distances are updated only when both current coordinates are valid; otherwise each
            // object keeps the distance_m from its last update.
            if (!gps.ils.vor.glasscockpit.tools.NavigationState.isInvalid(lat) && !gps.ils.vor.glasscockpit.tools.NavigationState.isInvalid(lon))
                for (gps.ils.vor.glasscockpit.data.radar.RadarObject item : list)
                    item.distance_m = gps.ils.vor.glasscockpit.tools.NavigationState.getDistance(lat, lon, item.latitude, item.longitude);

            // The list is sorted in place with a comparator built from this dialog and then handed
            // to the adapter.
            Collections.sort(list, new AircraftComparator(this));
            // The adapter is created in onCreate, so this method depends on onCreate having run.
            adapter.setNewList(list);
        }
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.sortByCallSign:
                // Each sort choice is written with commit(), a synchronous write, before the list
                // is sorted again.
                sortBy = SORT_BY_CALL_SIGN;
                SharedPreferences prfs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor ed = prfs.edit();
                ed.putInt(SORT_BY_KEY, sortBy);
                ed.commit();
                sortAndRefresh();
                break;

            case R.id.sortByDist:
                sortBy = SORT_BY_DIST;
                prfs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
                ed = prfs.edit();
                ed.putInt(SORT_BY_KEY, sortBy);
                ed.commit();
                sortAndRefresh();
                break;

            case R.id.cancelButton:
                try { dismiss(); } catch (Exception ignored) {}
                break;
        }
    }



    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isOpened = true;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_radar_traffic);

        SharedPreferences prfs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        // An unknown stored value checks neither radio but is still kept in sortBy.
        sortBy = prfs.getInt(SORT_BY_KEY, sortByDefault);
        switch (sortBy)
        {
            case SORT_BY_CALL_SIGN: ((RadioButton)findViewById(R.id.sortByCallSign)).setChecked(true); break;
            case SORT_BY_DIST: ((RadioButton)findViewById(R.id.sortByDist)).setChecked(true); break;
        }

        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.sortByDist).setOnClickListener(this);
        RadioButton sortByCallSign = ((RadioButton)findViewById(R.id.sortByCallSign));
        sortByCallSign.setOnClickListener(this);
        // The call-sign radio is relabeled with the registration string, with its colons removed.
        sortByCallSign.setText(getContext().getString(R.string.aircraftEdit_Registration).replaceAll(":",""));

        recyclerView = (RecyclerView)findViewById(R.id.trafficList);
        // Create a layout manager:
        listLayoutManager = new LinearLayoutManager(getContext());
        // Create an adapter:
        adapter = new gps.ils.vor.glasscockpit.adapters.RadarTrafficAdapter(getContext());
        // Attach adapter and layout manager:
        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setAdapter(adapter);
        // Add separating lines:
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getDrawable(R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(itemDecoration);

        // The null check stops a second onCreate on the same instance from starting another timer
        // while one is running.
        if (refreshTimer == null)
        {
            refreshTimer = new Timer();
            // First run at once, then every 1000 ms.
            refreshTimer.schedule(new RadarRefreshTask(this),0, 1000);
        }
    }



    @Override
    public void show()
    {
        if (hideUI)
        {
            // The window is non-focusable while it appears, so showing it does not take focus
            // before hideSystemUi runs on its decor view. Clearing the flag afterwards lets the
            // dialog take input again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }



    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        try
        {
            if (refreshTimer != null)
            {
                // Cancelling stops further refresh runs; setting the field to null lets a later
                // onCreate create a new timer.
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Cleared even if cancelling the timer threw.
        isOpened = false;
    }
}
