/*
 * Intercepts back presses in the preferences activity and ignores them on the root page. On any
 * other page it hands the press on to the next handler.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

public final class EditPreferencesBackCallback extends androidx.activity.OnBackPressedCallback {
    final EditPreferences activity;

    public EditPreferencesBackCallback(EditPreferences activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        // On the root page the press is consumed and nothing happens.
        if (EditPreferences.getLastEvent(activity) != null && EditPreferences.getLastEvent(activity).isRoot) {
            return;
        }

        // Disabling this callback first keeps the dispatcher from calling it again, so the
        // repeated press falls through to the next callback or to the default handling.
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
