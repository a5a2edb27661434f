/*
 * Routes the title-bar buttons of the preferences activity: back goes through the activity's back
 * dispatcher, and the right button closes the activity outright.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class EditPreferencesActionListener implements TitleBarActions {
    final EditPreferences activity;

    public EditPreferencesActionListener(EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackClick() {
        // Going through the dispatcher lets registered back callbacks, such as
        // EditPreferencesBackCallback, intercept the press.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public final void onRightClick() {
        // Finishes at once, bypassing every back callback.
        activity.finish();
    }
}
