/*
 * One click listener type that dispatches on kind. Kind 0 sends the stored position to
 * MetarListAdapter.onRowLongClick, kind 1 sends it to TafAdapter.moveChartCursor, and any other
 * kind sends it to DefaultMapCustomizeDialog.toggleValueRadio.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.view.View;

import gps.ils.vor.glasscockpit.adapters.TafAdapter;
import gps.ils.vor.glasscockpit.dialogs.DefaultMapCustomizeDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;

    public DialogClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }
    @Override
    public final void onClick(View view) {
        // target must have the type that matches kind, or the cast throws ClassCastException. The
        // position used is the one captured at construction; the clicked view is not read.
        switch (this.kind) {
            case 0:
                MetarListAdapter adapter = (MetarListAdapter)target;
                int position = this.position;
                MetarListAdapter.onRowLongClick(adapter, position);
                break;
            case 1:
                TafAdapter adapter2 = (TafAdapter)target;
                int position2 = this.position;
                TafAdapter.moveChartCursor(adapter2, position2);
                break;
            // Every kind other than 0 and 1, including negative values, ends up here.
            default:
                DefaultMapCustomizeDialog dialog = (DefaultMapCustomizeDialog)target;
                int position3 = this.position;
                DefaultMapCustomizeDialog.toggleValueRadio(dialog, position3);
                break;
        }
    }
}
