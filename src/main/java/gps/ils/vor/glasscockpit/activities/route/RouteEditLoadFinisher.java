/*
 * Finishes a route calculation using the RouteCalcThread's progress dialog and RouteEdit, plus the
 * OperationResult it produced. The dialog is dismissed first. A non-OK result only shows its
 * message as a long toast. An OK result, whose data must be an ArrayList of rows, is loaded into
 * the editor's adapter with an optional scroll position and turns on auto wind announcement. Both
 * paths end by scheduling auto wind and refreshing the name fields and the navigation and
 * alternate buttons.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.RouteOpener;

import java.util.ArrayList;

// Called when calculation and loading is finished
//
public final class RouteEditLoadFinisher implements Runnable {
    final RouteCalcThread calcThread;
    final OperationResult finalResult;

    public RouteEditLoadFinisher(RouteCalcThread calcThread, OperationResult result) {
        super();
        this.calcThread = calcThread;
        this.finalResult = result;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(calcThread.progressDlg, calcThread.routeEdit);
        if (finalResult.getCode() != OperationResult.OK)
            InfoDialogManager.showToast(Toast.LENGTH_LONG, calcThread.routeEdit, finalResult.getMessage());
        else {
            ScrollState scrollState = null;
            // A scroll position is chosen only while the editor is active; otherwise scrollState
            // stays null and setItems gets no position.
            if (RouteEdit.isActive(calcThread.routeEdit)) {
                if (RouteOpener.isActive()) {
                    // A negative active waypoint means none, so no position is set and the list
                    // keeps its default scroll.
                    if (RouteOpener.getActiveWpt() >= 0) {
                        scrollState = new ScrollState();
                        scrollState.firstItemPos = RouteOpener.getActiveWpt();
                    }
                }
                else if (RouteEdit.isNav1AltnAirport(calcThread.routeEdit)) {
                    scrollState = new ScrollState();
                    // Scrolls to the last row; for example, a result of 6 rows gives position 5.
                    scrollState.firstItemPos = ((ArrayList) finalResult.getData()).size() - 1;
                }
            }

            RouteEdit.getAdapter(calcThread.routeEdit).setItems((ArrayList) finalResult.getData(), scrollState);
            // Announcing is enabled before auto wind is scheduled, so the scheduled run can
            // announce.
            RouteEdit.setAutoWindAnnounce(calcThread.routeEdit, true);
            calcThread.routeEdit.scheduleAutoWind();
        }
        calcThread.routeEdit.scheduleAutoWind();

        calcThread.routeEdit.updateNameFields(false, false);
        calcThread.routeEdit.updateNavButtons();
        calcThread.routeEdit.updateAltnButton();
    }
}
