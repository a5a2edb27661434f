/*
 * Starts a data-location change after the user picks a location type. It first sends code 9, which
 * FifMessageHandler handles by showing progress. It then runs a DataLocationTask whose finish
 * listener wraps this launcher, so the result dialog reaches the same activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ListenerMarker;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DataLocationTask;

public final class ProgressTaskLauncher implements ListenerMarker {
    final FIFActivity fifActivity;

    public ProgressTaskLauncher(FIFActivity activity) {
        this.fifActivity = activity;
    }

    public final void onLocationSelected(int locationType) {
        AppUtils.sendMessage(9, 0, FIFActivity.getHandlerProgress(this.fifActivity), "");
        boolean hideUi = FIFActivity.hideUi;
        new DataLocationTask(this.fifActivity, this.fifActivity, locationType, new DataLocationChangeListener(this), hideUi).execute();
    }
}
