/*
 * Connects the METAR screen's title bar to the activity. The right button opens the options menu,
 * and the back button's action depends on the view model's whatIsDisplaying, read at the moment of
 * the click.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.view.View;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class MetarViewListener implements TitleBarActions {
    final MetarActivity activity;

    public MetarViewListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void onBackClick() {
        // The history state has its own back step; every other state cancels the screen.
        if (MetarActivity.getViewModel(activity).whatIsDisplaying == MetarActivity.METAR_HISTORY) {
            activity.onBackButtonPressed((View) null);
        } else {
           // Unlike MetarBackCallback, which calls finishWithResult outside the history state,
           // this path calls onCancelPressed; both paths pass a null View.
           activity.onCancelPressed((View) null);
        }
    }
    @Override
    public final void onRightClick() {
        MetarActivity.showOptionsMenu(activity);
    }
}
