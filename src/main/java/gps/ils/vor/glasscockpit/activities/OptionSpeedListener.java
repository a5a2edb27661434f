/*
 * Maps a speed option's view id to a speed-strip index and saves it through AirDataHelper.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;

public final class OptionSpeedListener implements RangeListener {
    final FIFActivity activity;

    public OptionSpeedListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onRangeChanged(int index, int count) {
        int idx;
        // index holds a view id, not a position: useGS saves 0, useIAS 1 and useTAS 2.
        switch (index) {
			case R.id.useGS:
                idx = 0;
                break;

            case R.id.useIAS:
                idx = 1;
                break;

            case R.id.useTAS:
                idx = 2;
                break;

            // Any other id returns without saving, so the stored choice stays unchanged.
            default:
                return;
        }

        AirDataHelper.saveSpeedStripSpeed(activity, idx);
    }
}
