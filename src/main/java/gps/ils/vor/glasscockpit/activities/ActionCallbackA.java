/*
 * Forwards a shutdown notification received through the Marker interface to the held activity's
 * shutdownApp method.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.tools.Marker;

public final class ActionCallbackA implements Marker {

    final FIFActivity fifActivity;

    public ActionCallbackA(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }

    public final void onShutdown() {
        fifActivity.shutdownApp();
    }

}
