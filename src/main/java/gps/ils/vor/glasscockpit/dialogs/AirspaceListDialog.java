/*
 * Shows a route's airspace crossings as a vertical list in a dialog and lets the user open the
 * airspace filter from it. The crossing list given to the constructor or to setPierces is held in
 * a field until onCreate builds the AirspaceAdapter from it; after that, setPierces also pushes
 * new lists into the adapter. onCreate also sets up the title bar's close action and the AUP info
 * row, taking the row's interval from the hosting FIFActivity when one is found. The hideUi flag
 * controls the show sequence and is passed on to the AUP row and to the filter dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceListener;
import gps.ils.vor.glasscockpit.activities.AirspaceLoadCallback;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.adapters.AirspaceAdapter;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog;
import gps.ils.vor.glasscockpit.views.AupInfoView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.ArrayList;

public final class AirspaceListDialog extends Dialog {
    private AirspaceAdapter adapter;
    /**
     * The crossings to display; kept here because the adapter does not exist until onCreate runs.
     */
    private ArrayList<RouteAirspaceScanner.AirspaceCrossing> pierces;
    /**
     * Callback supplied by the caller; it is only stored here and read back through
     * getFilterListener.
     */
    private AirspaceLoadCallback filterListener;
    
    /**
     * When true, show hides the system bars, and the same flag is passed to the AUP row and to the
     * filter dialog.
     */
    private boolean hideUi;
    private AirspaceListener listener;
    private RecyclerView recyclerView;
    public AirspaceListDialog(Context context, boolean hideUi, ArrayList<RouteAirspaceScanner.AirspaceCrossing> airspaceCrossings, AirspaceListener airspaceListener, AirspaceLoadCallback filterCallback) {
        super(context);
        this.hideUi = hideUi;
        this.pierces = airspaceCrossings;
        this.listener = airspaceListener;
        this.filterListener = filterCallback;
    }

    /**
     * Static accessor so other classes can read this dialog's private filter callback.
     */
    public static AirspaceLoadCallback getFilterListener(AirspaceListDialog airspaceListDialog) {
        return airspaceListDialog.filterListener;
    }

    public static void showAirspaceChooser(AirspaceListDialog airspaceListDialog) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(airspaceListDialog.getContext());
        AirspaceSettings filteroptions = RouteAirspaceScanner.loadFilterPrefs(airspaceListDialog.getContext());
        // The filter dialog and AupSettingsListener receive the same one-element array, so a
        // settings object that either one stores in slot 0 is visible to the other.
        AirspaceSettings[] filterPtr = new AirspaceSettings[]{filteroptions};
        AirspaceFilterDialog afd = new AirspaceFilterDialog(airspaceListDialog.getContext(), filterPtr, 0, 0, new AupSettingsListener(airspaceListDialog, sharedPreferences, filterPtr), airspaceListDialog.hideUi);
        afd.enableHidePattern();
        afd.setShowNotam(true);
        afd.show();
    }

    /**
     * If this runs before onCreate, only the field changes, because the adapter is still null;
     * onCreate then builds the adapter from this list.
     */
    public final void setPierces(ArrayList<RouteAirspaceScanner.AirspaceCrossing> newCrossings) {
        this.pierces = newCrossings;
        if (this.adapter != null) {
            this.adapter.setPierces(newCrossings);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_route_airspace);
        ((TitleBarView) findViewById(R.id.titleBar)).setListener(new DialogCloseListener(this));
        AupInfoView aupInfoView =  findViewById(R.id.aupRow);
        // The row is only hidden, not skipped, so the setup below still runs on it.
        if(!AupHelper.isAupUsed())
            aupInfoView.setVisibility(View.GONE);
        aupInfoView.setHideUi(this.hideUi);
        // A dialog's context can be a ContextWrapper around the activity, so the loop unwraps base
        // contexts until it finds a FIFActivity, reaches a context that is not a wrapper, or
        // reaches null; in the last two cases activity stays null.
        Context ctx = getContext(); FIFActivity activity = null;
        while(ctx != null) {
            if (ctx instanceof FIFActivity) {
                activity = (FIFActivity) ctx;
                break;
            }
            if(ctx instanceof ContextWrapper)
                ctx = ((ContextWrapper) ctx).getBaseContext();
            else
                break;
        }
        // If no FIFActivity was found, the row gets a null interval.
        aupInfoView.setInterval(activity!=null ? activity.getMapDisplayInfo() : null);
        // The activated-only toggle starts from the restricted-activated-only setting stored in
        // the saved filter preferences.
        aupInfoView.setActivatedOnly(RouteAirspaceScanner.loadFilterPrefs(getContext()).isRestrictedActivatedOnly());
        aupInfoView.setListener(new ActivatedOnlyToggleHandler(this));

        this.recyclerView = findViewById(R.id.airspaceList);
        // The adapter gets the current crossing list, the caller's airspace listener, and a
        // listener bound to this dialog.
        this.adapter = new AirspaceAdapter(getContext(), this.pierces, this.listener, new DialogVisibilityListener(this));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(this.adapter);

        DividerItemDecoration divider = new DividerItemDecoration(this.recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the divider's default drawable with the app's horizontal divider.
        divider.setDrawable(getContext().getDrawable(R.drawable.horizontal_divider));
        this.recyclerView.addItemDecoration(divider);
    }

    @Override
    public final void show()
    {
        if(hideUi) {
            // The window is kept non-focusable while it is shown and the system UI is hidden on
            // its decor view, so that taking focus does not bring the system bars back. The flag
            // is cleared afterwards so the dialog can take input.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            super.show();

            FIFActivity.hideSystemUi(getWindow().getDecorView());

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
