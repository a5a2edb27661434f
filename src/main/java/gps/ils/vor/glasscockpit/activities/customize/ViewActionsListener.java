/*
 * Connects the customize screen's title bar to the pager activity. Back closes the activity and
 * the right-hand action saves the preferences.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class ViewActionsListener implements TitleBarActions {

    final ScreenCustomizePager owner;

    public ViewActionsListener(ScreenCustomizePager owner) {
        this.owner = owner;
    }

    @Override
    public final void onBackClick() {
        // Finish current activity
        this.owner.finish();
    }

    @Override
    public final void onRightClick() {
        // Saving leaves the screen open; only the back action closes it.
        this.owner.savePreferences();
    }
}
