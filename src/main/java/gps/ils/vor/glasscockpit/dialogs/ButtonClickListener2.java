package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class ButtonClickListener2 implements View.OnClickListener {
  final   WeatherColorSchemeDialog owner;

    public ButtonClickListener2( WeatherColorSchemeDialog owner ) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Every click that reaches this listener saves and closes the dialog.
        WeatherColorSchemeDialog.applyAndDismiss(owner);
    }
}
