/*
 * Opens the airspace colour dialog on click, titled for map design, editing the pager's
 * airspaceColorsHelper and passing results to an AirspaceColorsHandler bound to this fragment and
 * pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceColorsDialog;

public final class AirspaceColorsClickListener implements View.OnClickListener {

    final AirspaceSettingsFragment fragment;

    public AirspaceColorsClickListener(AirspaceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ScreenCustomizePager pager = (ScreenCustomizePager) fragment.requireActivity();
        AirspaceColorsDialog dlg = new AirspaceColorsDialog(pager, pager.airspaceColorsHelper, pager.hideUi, 0, new AirspaceColorsHandler(fragment, pager));
        dlg.setTitleNameResId(R.string.AirspaceColorsDlg_designMap);
        // Showing is skipped once the activity is finishing, so no dialog is attached to a closing
        // window.
        if (!pager.isFinishing())
            dlg.show();
    }
}
