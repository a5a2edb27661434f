/*
 * Applies a cycle picked from a list to the nav database screen's info, then refreshes its info
 * views.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class NavCycleSelectListener implements RangeListener {
    final DownloadNavDatabase owner;
    final String[] allCycles;

    public NavCycleSelectListener(DownloadNavDatabase owner, String[] allCycles) {
        this.owner = owner;
        this.allCycles = allCycles;
    }

    @Override
    public final void onRangeChanged(int start, int end) {
        try {
            // Only the text before the first space is used as the cycle key, so an entry "X
            // (current)" selects "X".
            String[] parts = allCycles[start].split("[ ]");
            DownloadNavDatabase.getViewModel(owner).info.selectAiracCycle(parts[0]);
            owner.updateInfoViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
