/*
 * Long-press handler that calls AppUtils.vibrate with 100, jumps to directory level 0 with empty
 * country and airport codes, and consumes the event.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class VhfListLongClickListener implements View.OnLongClickListener {
    final VhfList vhfList;

    public VhfListLongClickListener(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public boolean onLongClick(View v) {
        AppUtils.vibrate(vhfList,
                100);
        vhfList.setDirectory(
                0, "", "", null);
        return true;
    }
}
