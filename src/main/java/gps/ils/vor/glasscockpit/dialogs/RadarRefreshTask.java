package gps.ils.vor.glasscockpit.dialogs;

import java.util.TimerTask;

// Timer task that posts a refresh onto the activity UI thread.
public final class RadarRefreshTask extends TimerTask {
    final RadarTrafficDialog owner;

    public RadarRefreshTask(RadarTrafficDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        RadarTrafficDialog dlg = owner;
        RadarTrafficDialog.getParentActivity(dlg).runOnUiThread(new RadarSortRunnable(this));
    }
}
