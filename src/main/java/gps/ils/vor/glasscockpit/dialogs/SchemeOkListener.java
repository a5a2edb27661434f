/*
 * OK handler for WeatherColorSchemeDialog; applying the scheme and closing are both done by the
 * dialog's static applyAndDismiss.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class SchemeOkListener implements View.OnClickListener {
  final   WeatherColorSchemeDialog owner;

    public SchemeOkListener( WeatherColorSchemeDialog owner ) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Every click that reaches this listener saves and closes the dialog.
        WeatherColorSchemeDialog.applyAndDismiss(owner);
    }
}
