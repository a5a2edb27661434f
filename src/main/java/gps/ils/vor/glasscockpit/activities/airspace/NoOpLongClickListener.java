/*
 * Consumes long clicks and does nothing with them; returning true marks each one as handled, so
 * the view's default long-click handling does not run.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {
    final AirspaceList airspaceList;

    public NoOpLongClickListener(AirspaceList listActivity) {
        airspaceList = listActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
