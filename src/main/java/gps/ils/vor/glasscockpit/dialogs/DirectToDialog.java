/*
 * Dialog that turns a latitude and longitude typed by the user into a waypoint and passes it to a
 * NavItemActionHandler. A click on either direct-to button calls applyWaypoint with 1 or 2. That
 * method parses the two fields, builds the NavItem, calls the handler's added or removed method
 * and closes the dialog; Cancel only closes it. A static flag records whether a dialog is open,
 * and callers can read it through isOpened. When hideUI is set, show hides the system bars on the
 * dialog's own window.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.NavItemActionHandler;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class DirectToDialog
extends Dialog
implements View.OnClickListener {
    /**
     * Shared by all instances: any constructor sets it, and it is cleared when a dialog detaches
     * from its window or markClosed is called.
     */
    private static boolean isOpened;
    private boolean hideUI;
    private ActionListener listener;

    public DirectToDialog(FIFActivity activity, boolean hideUI, NavItemActionHandler listener) {
        super(activity);
        this.hideUI = hideUI;
        this.listener = listener;
        isOpened = true;
        // The feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_direct_to_lat_lon);
        // The layout is set just above, so these lookups find the buttons; every click on them
        // goes to onClick.
        this.findViewById(R.id.cancelButton).setOnClickListener(this);
        this.findViewById(R.id.directToNav1).setOnClickListener(this);
        this.findViewById(R.id.directToNav2).setOnClickListener(this);
        // A touch outside the dialog does not close it.
        this.setCanceledOnTouchOutside(false);
    }

    public static boolean isOpened() {
        return isOpened;
    }

    public static void markClosed() {
        isOpened = false;
    }

    /**
     * action selects the target: 1 adds the item, 2 removes it, any other value only closes the
     * dialog.
     */
    public final void applyWaypoint(int action) {
        // Parses the two coordinate views in this dialog's window, given the error strings to use
        // for a bad latitude, longitude or grid entry; a null result returns before dismiss, so
        // the dialog stays open for the user to correct the input.
        double[] coordinates = AppUtils.getCoordinatesFromViews(this.getContext(), this.getWindow().getDecorView().getRootView(), R.id.latitude, R.id.longitude, R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
        if (coordinates == null) {
            return;
        }
        NavItem navItem = new NavItem();
        navItem.name = this.getContext().getString(R.string.term_Waypoint);
        navItem.latitude = coordinates[0];
        navItem.longitude = coordinates[1];
        navItem.itemType = 5;
        navItem.itemId = -1;
        // The action number comes from onClick: directToNav1 passes 1 and directToNav2 passes 2.
        if (action == 1) {
            ((NavItemActionHandler)this.listener).onNavItemAdded(navItem);
        } else if (action == 2) {
            ((NavItemActionHandler)this.listener).onNavItemRemoved(navItem);
        }
        // The dialog closes only after the handler has been called, and any exception from dismiss
        // is swallowed.
        try {
            this.dismiss();
        }
        catch (Exception exception) {
            // dismissing can fail if the window is already gone
        }
        GlScreenRenderer.requestRenderIfDirty();
    }

    @Override
    public final void onClick(View view) {
        // Unknown ids return at once; the two direct-to buttons apply and close through
        // applyWaypoint, and cancelButton falls out of the switch into the plain dismiss below.
        switch (view.getId()) {
            default: {
                return;
            }
            case R.id.directToNav2: {
                this.applyWaypoint(2);
                return;
            }
            case R.id.directToNav1: {
                this.applyWaypoint(1);
                return;
            }
            case R.id.cancelButton: 
        }
        // Cancel path: closes and requests a render the same way applyWaypoint does, but without
        // building a waypoint.
        try {
            this.dismiss();
        }
        catch (Exception exception) {
            // dismissing can fail if the window is already gone
        }
        GlScreenRenderer.requestRenderIfDirty();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the shared open flag whenever the window goes away, whichever way the dialog was
        // dismissed.
        isOpened = false;
    }

    @Override
    public final void show() {
        if (this.hideUI) {
            // Showing unfocusable stops the system bars reappearing
            // before they are hidden, then focus is restored.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // The bars are hidden while the window is still unfocusable, and only then is focus
            // given back.
            FIFActivity.hideSystemUi(this.getWindow().getDecorView());
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return;
        }
        super.show();
    }
}
