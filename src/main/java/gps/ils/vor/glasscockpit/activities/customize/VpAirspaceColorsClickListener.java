/*
 * Click handler that builds an AirspaceColorsDialog over the pager's Vp colours helper and shows
 * it. Changes are reported to an AirspaceColorsListener that holds this fragment and the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceColorsDialog;

/**
 * Opens the airspace colors dialog for the pager's airspaceColorsHelperVp, in mode 0, with the Vp
 * title.
 */
public final class VpAirspaceColorsClickListener implements View.OnClickListener {
    final TerrainFragment fragment;

    public VpAirspaceColorsClickListener(TerrainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ScreenCustomizePager pager = (ScreenCustomizePager) this.fragment.requireActivity();
        // The pager supplies the context, the colours helper and the hideUi flag, and 0 is passed
        // as the mode.
        AirspaceColorsDialog dialog = new AirspaceColorsDialog(pager, pager.airspaceColorsHelperVp, pager.hideUi, 0,
                new AirspaceColorsListener(this.fragment, pager));
        dialog.setTitleNameResId(R.string.AirspaceColorsDlg_designVp);
        // Shown only while the activity is not finishing.
        if (!pager.isFinishing()) {
            dialog.show();
        }
    }
}
