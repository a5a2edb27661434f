/*
 * Handles the NOTAM list's title bar. The back button finishes the screen and the right-hand
 * button opens the sort menu.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class NotamListEmptyViewListener implements TitleBarActions {
    final NotamFaaListActivity owner;

    public NotamListEmptyViewListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onBackClick() {
        owner.finish();
    }

    @Override
    public void onRightClick() {
        owner.showSortMenu();
    }
}
