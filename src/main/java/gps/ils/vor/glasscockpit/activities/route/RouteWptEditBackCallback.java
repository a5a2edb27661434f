/*
 * Back-press callback for the waypoint editor. It sets an OK result with an empty intent, fills
 * the views with a true flag, then finishes the editor with RESULT_CANCELED.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

public final class RouteWptEditBackCallback extends OnBackPressedCallback {

    final RouteWptEdit routeWptEdit;

    public RouteWptEditBackCallback(RouteWptEdit routeWptEdit) {
        // Passing true enables the callback from the start, so it handles back presses as soon as
        // it is registered.
        super(true);
        this.routeWptEdit = routeWptEdit;
    }

    @Override
    public void handleOnBackPressed() {
        Intent intent = new Intent();
        routeWptEdit.setResult(Activity.RESULT_OK, intent);
        RouteWptEdit.fillViews(routeWptEdit, true);
        routeWptEdit.finishWithResult(Activity.RESULT_CANCELED);
    }
}
