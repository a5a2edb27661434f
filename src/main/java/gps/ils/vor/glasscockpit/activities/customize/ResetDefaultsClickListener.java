/*
 * Click handler that forwards to the static ScreenCustomizePager.resetToDefaults for its pager;
 * the clicked view is ignored, so any button can reuse it.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

/**
 * Resets all screen settings to their defaults.
 */
public final class ResetDefaultsClickListener implements View.OnClickListener {

    final ScreenCustomizePager owner;

    public ResetDefaultsClickListener(ScreenCustomizePager owner) { this.owner = owner; }

    @Override
    public final void onClick(View ignoredView) {
        ScreenCustomizePager.resetToDefaults(this.owner);
    }
}
