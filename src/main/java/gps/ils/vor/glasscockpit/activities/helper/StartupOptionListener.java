/*
 * Saves the show-at-startup preference from the option picked in a dialog. The hideAtStartUp id
 * stores false and the showAtStartUp id stores true; any other id is ignored, and so is the value
 * argument.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class StartupOptionListener implements RangeListener {
    final HelperActivity helperActivity;

    public StartupOptionListener(HelperActivity helperActivity) {
        this.helperActivity = helperActivity;
    }

    @Override
    public final void onRangeChanged(int id, int value) {
        if (id != R.id.hideAtStartUp) {
            if (id == R.id.showAtStartUp) {
                HelperActivity.saveShowOnStartUp(this.helperActivity, true);
            }
        } else {
            HelperActivity.saveShowOnStartUp(this.helperActivity, false);
        }
    }
}
