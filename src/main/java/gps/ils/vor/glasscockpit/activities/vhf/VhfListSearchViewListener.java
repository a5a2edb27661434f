/*
 * Title bar actions: the back button closes the screen outright, and the right button opens the
 * options menu with false.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class VhfListSearchViewListener implements TitleBarActions {
    final VhfList vhfList;

    public VhfListSearchViewListener(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public void onBackClick() {
        vhfList.finish();
    }
    @Override
    public void onRightClick() {
        vhfList.showOptionsMenu(false);
    }
}
