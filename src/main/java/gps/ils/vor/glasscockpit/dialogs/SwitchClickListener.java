/*
 * Click handler that passes its owning PositionInfoDialog, the preferences, the key and the switch
 * to PositionInfoDialog.onGlideRangeToggled. All of these are captured when the listener is
 * created, so the click itself needs no lookups.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchClickListener
implements View.OnClickListener {
    public final PositionInfoDialog owner;
    public final SharedPreferences prefs;
    public final String key;
    public final SwitchCompat switchView;

    public SwitchClickListener(PositionInfoDialog owner, SharedPreferences prefs, String key, SwitchCompat switchView) {
        this.owner = owner;
        this.prefs = prefs;
        this.key = key;
        this.switchView = switchView;
    }

    @Override
    public final void onClick(View view) {
        PositionInfoDialog.onGlideRangeToggled(owner, prefs, key, switchView);
    }
}
