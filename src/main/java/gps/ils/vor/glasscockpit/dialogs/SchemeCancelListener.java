/*
 * Cancel handler for WeatherColorSchemeDialog: it closes the dialog without calling
 * applyAndDismiss, so the chosen scheme is not applied.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class SchemeCancelListener implements View.OnClickListener {
    final WeatherColorSchemeDialog owner;

    public SchemeCancelListener(WeatherColorSchemeDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Dismiss may throw if the window is already gone, and a click then should just do
        // nothing.
        try {
            owner.dismiss();
        } catch (Exception ignored) {
        }
    }
}
