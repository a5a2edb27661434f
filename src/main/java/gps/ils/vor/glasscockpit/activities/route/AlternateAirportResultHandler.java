/*
 * Receives the result of the alternate airport screen. A RESULT_OK intent that carries an action
 * extra either finishes the route editor with a direct-to item for one of two navigation slots, or
 * stores two returned airports in the editor's alternate list. Results that are cancelled, have no
 * data or have no action extra are ignored.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class AlternateAirportResultHandler implements ActivityResultCallback {

    final RouteEdit routeEdit;

    public AlternateAirportResultHandler(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public void onActivityResult(Object input) {
        ActivityResult result = (ActivityResult) input;
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null &&
                data.hasExtra("AlternateAirportActivity.Action")) {
            // Actions 1 and 2 send the same direct-to string under the NAV1 or the NAV2 result
            // key, action 3 replaces both alternates, and any other value does nothing.
            int action = data.getExtras().getInt("AlternateAirportActivity.Action");
            if (action == 1) {
                RouteEdit.finishWithResult(routeEdit, "RouteAltnAirportSelectedNAV1",
                        data.getExtras().getString("AlternateAirportActivity.DirectToNavItem"));
            }
            else if (action == 2) {
                RouteEdit.finishWithResult(routeEdit, "RouteAltnAirportSelectedNAV2",
                        data.getExtras().getString("AlternateAirportActivity.DirectToNavItem"));
            }
            else if (action == 3) {
                // Each entry of the alternate array is reparsed in place from a serialized line:
                // index 0 from the first airport extra and index 1 from the second.
                RouteEdit.getAltnAirports(routeEdit)[0].parseLine(data.getExtras()
                        .getString("AlternateAirportActivity.Airport1NavItem"));
                RouteEdit.getAltnAirports(routeEdit)[1].parseLine(data.getExtras()
                        .getString("AlternateAirportActivity.Airport2NavItem"));
                // The route is marked edited and the old alternate entries are dropped before the
                // button is refreshed, so the refresh comes after the airports and flags have
                // changed.
                RouteEdit.setWasEdited(routeEdit, true);
                RouteEdit.removeAltnEntries(routeEdit);
                routeEdit.updateAltnButton();
            }
        }
    }
}
