package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class DismissClickListener2 implements View.OnClickListener {
    final WeatherColorSchemeDialog owner;

    public DismissClickListener2(WeatherColorSchemeDialog owner) {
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
