/*
 * Title bar callbacks for the TAF screen. The back button finishes the activity with an empty
 * cancelled result, and the right button opens the options menu dialog.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Title bar listener for TAF activity.
 */
public final class TafTitleBarListener implements TitleBarActions {
    final TafActivity tafActivity;

    public TafTitleBarListener(TafActivity tafActivity) {
        this.tafActivity = tafActivity;
    }

    @Override
    public final void onBackClick() {
        TafActivity activity = this.tafActivity;
        activity.finishWithoutResult();
    }

    @Override
    public final void onRightClick() {
        TafActivity.showOptionsMenu(this.tafActivity);
    }
}
