/*
 * Lists nearby radar traffic in a RecyclerView, refreshed once a second and sorted by call sign or
 * by distance from the current position. A Timer thread posts refresh to the activity's UI thread.
 * refresh reads the objects from a Radar built on the navigation engine's data, fills in
 * distances, sorts them and hands the list to the adapter, all while holding the radar's lock. The
 * chosen sort order is kept in the default shared preferences, and a static flag tells callers
 * whether a traffic dialog is already open.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.adapters.RadarTrafficAdapter;
import gps.ils.vor.glasscockpit.data.radar.Radar;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class RadarTrafficDlg extends Dialog implements View.OnClickListener {

    /**
     * Used only to post timer work to the UI thread.
     */
    private Activity activity;
    private Radar radar;
    private NavigationEngine navEngine;
    private boolean hideUI;

    private static final int SORT_BY_CALL_SIGN = 0;
    private static final int SORT_BY_DIST = 1;
    private static final String SORT_BY_KEY = "RadarTrafficDlg.sortBy";

    private RecyclerView recyclerView;
    private LinearLayoutManager listLayoutManager;
    private RadarTrafficAdapter adapter;
    private Timer refreshTimer = null;
    private int sortBy = SORT_BY_CALL_SIGN;

    /**
     * Static, so it is shared by all instances. It is set in onCreate and cleared on window detach
     * or by resetOpened, which lets callers avoid opening a second list.
     */
    private static boolean isOpened = false;

    //---------------------------------------------------------------------------------------------
    public RadarTrafficDlg(Activity activity, Context context, NavigationEngine navEngine, boolean hideUI) {
        super(context);

        this.activity = activity;
        this.navEngine = navEngine;
        this.hideUI = hideUI;
        radar = new Radar(navEngine.internalRadar, navEngine.exData);
    }

    //---------------------------------------------------------------------------------------------
    private void finishDlg() {
        try {
            dismiss();
        } catch (Exception ex) {
        }
    }

    //---------------------------------------------------------------------------------------------
    public static boolean isAlreadyOpened()
    {
        return isOpened;
    }
    //---------------------------------------------------------------------------------------------
    private void loadPreferences()
    {
        Context cnt = getContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cnt);
        // A stored value other than the two known ones checks neither radio button. The comparator
        // then returns 0 for every pair, so the list keeps the radar's order.
        sortBy = pref.getInt(SORT_BY_KEY, SORT_BY_CALL_SIGN);
        switch (sortBy)
        {
            case SORT_BY_CALL_SIGN:
                RadioButton rb = (RadioButton) findViewById(R.id.sortByCallSign);
                rb.setChecked(true);
                break;
            case SORT_BY_DIST:
                rb = (RadioButton) findViewById(R.id.sortByDist);
                rb.setChecked(true);
                break;
        }
    }

    //---------------------------------------------------------------------------------------------
    private void logObjectList(ArrayList<RadarObject> objects)
    {
        int cnt = objects.size();
        for(int i = 0; i < cnt; ++i) {
            RadarObject obj = objects.get(i);
            String n = obj.source + ", " + obj.callSign + ", alt = " + obj.altitude_m;
            Log.d("AAA", i + ": " + n);
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                finishDlg();
                break;
            case R.id.sortByCallSign:
                setSortBy(SORT_BY_CALL_SIGN);
                break;
            case R.id.sortByDist:
                setSortBy(SORT_BY_DIST);
                break;
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isOpened = true;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_radar_traffic);

        loadPreferences();

        View view = findViewById(R.id.cancelButton);
        view.setOnClickListener(this);
        view = findViewById(R.id.sortByDist);
        view.setOnClickListener(this);
        view =findViewById(R.id.sortByCallSign);
        view.setOnClickListener(this);

        // The call sign option is labelled with the registration string, with its colons removed.
        RadioButton rb = (RadioButton)findViewById(R.id.sortByCallSign);
        String rbText = getContext().getString(R.string.aircraftEdit_Registration).
                replaceAll(":", "");
        rb.setText(rbText);

        recyclerView = (RecyclerView) findViewById(R.id.trafficList);
        listLayoutManager = new LinearLayoutManager(getContext());
        adapter = new RadarTrafficAdapter(getContext());
        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setAdapter(adapter);

        // add divider line
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(divider);

        // The first refresh runs at once (delay 0), then every 1000 ms.
        setTimer();
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onDetachedFromWindow() {
        // Stopping the timer here ends the refresh posts once the dialog leaves the window.
        super.onDetachedFromWindow();
        killTimer();
        isOpened = false;
    }
    //---------------------------------------------------------------------------------------------
    private void refresh()
    {
        // The list is read, given distances and sorted under the radar's lock, so other code that
        // synchronizes on this radar cannot change it mid-sort.
        synchronized (radar) {
            ArrayList<RadarObject> tmpList = radar.getRadarObjects();
            calculateDist(tmpList);
            sort(tmpList);
            adapter.setNewList(tmpList);
        }
    }
    //---------------------------------------------------------------------------------------------
    private boolean calculateDist(ArrayList<RadarObject> filteredObjects)
    {
        // When the position is unknown, distances are not updated and false is returned. A
        // distance sort then uses whatever distance_m the objects already hold.
        float latitude = NavigationEngine.currLatitude;
        float longitude = NavigationEngine.currLongitude;

        if(NavigationEngine.isNone(latitude) || NavigationEngine.isNone(longitude))
            return false;

        for(RadarObject obj : filteredObjects) {
            obj.distance_m = NavigationEngine.getDistanceBetween(latitude, longitude,
                    obj.latitude, obj.longitude);
        }

        return true;
    }
    //---------------------------------------------------------------------------------------------
    public static void resetOpened()
    {
        isOpened = false;
    }
    //---------------------------------------------------------------------------------------------
    private void savePreferences()
    {
        Context cnt = getContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cnt);
        SharedPreferences.Editor e = pref.edit();
        e.putInt(SORT_BY_KEY, sortBy);
        e.commit();
    }

    //---------------------------------------------------------------------------------------------
    private void setSortBy(int sortBy) {
        // The choice is saved at once, and the list is re-sorted now instead of up to a second
        // later by the timer.
        this.sortBy = sortBy;
        savePreferences();
        refresh();
    }
    //---------------------------------------------------------------------------------------------
    private void sort(ArrayList<RadarObject> objects)
    {
        Collections.sort(objects, new Comparator<RadarObject>() {
            @Override
            public int compare(RadarObject o1, RadarObject o2) {
                // Distance sorts nearest first. Call signs compare ignoring case, so "abc" and
                // "ABC" are equal, and Collections.sort is stable, so equal items keep their
                // relative order.
                switch (sortBy) {
                    case SORT_BY_DIST:
                        if(o1.distance_m < o2.distance_m)
                            return -1;
                        if(o1.distance_m > o2.distance_m)
                            return 1;
                        return 0;
                    case SORT_BY_CALL_SIGN:
                        return o1.callSign.compareToIgnoreCase(o2.callSign);
                    default:
                        return 0;
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    public void killTimer() {
        try {
            // Nulling the field lets setTimer start a fresh timer later, and makes repeated calls
            // do nothing.
            if (null != refreshTimer) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //---------------------------------------------------------------------------------------------
    public void setTimer() {

        // Prevents a second timer while one is already running.
        if(refreshTimer != null)
            return;

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, so the adapter work is posted
                // to the UI thread. An exception in one refresh is printed instead of propagating
                // there.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try
                        {
                            refresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void show() {
        // Same pattern as the progress dialog: shown without focus, system UI hidden on the decor
        // view, then focus allowed again.
        if(hideUI) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

}
