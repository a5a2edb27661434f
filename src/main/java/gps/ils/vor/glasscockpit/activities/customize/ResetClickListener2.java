package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

/**
 * Resets all screen settings to their defaults.
 */
public final class ResetClickListener2 implements View.OnClickListener {

    final ScreenCustomizePager owner;

    public ResetClickListener2(ScreenCustomizePager owner) { this.owner = owner; }

    @Override
    public final void onClick(View ignoredView) {
        ScreenCustomizePager.resetToDefaults(this.owner);
    }
}
