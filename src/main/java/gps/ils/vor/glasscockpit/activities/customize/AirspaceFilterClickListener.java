/*
 * Opens the airspace filter dialog for the hosting ScreenCustomizePager. The dialog is built from
 * the pager's filter list, current scale order, max order and hideUi setting, with an
 * EmptyAirspaceCallback bound to the fragment. It is then adjusted and shown.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;

/** Open the airspace filter dialog against {@link ScreenCustomizePager#airspaceFilters}. */
public final class AirspaceFilterClickListener implements View.OnClickListener {
    final AirspaceSettingsFragment fragment;
    public AirspaceFilterClickListener(AirspaceSettingsFragment fragment) { this.fragment = fragment; }
    @Override public void onClick(View view) {
        ScreenCustomizePager p = (ScreenCustomizePager) fragment.requireActivity();
        AirspaceFilterDialog d = new AirspaceFilterDialog(p, p.airspaceFilters, p.scaleOrder, p.maxOrder,
                new EmptyAirspaceCallback(fragment), p.hideUi);
        d.enableHideActivatedOnly();
        // Label icons are offered only while screenDisplaying equals 3.
        d.setShowLabelIcons(p.screenDisplaying == 3);
        // The NOTAM option is enabled only when NotamEngine.getSource() returns 1.
        d.setShowNotam(NotamEngine.getSource() == 1);
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so it is
        // skipped then.
        if (!p.isFinishing()) d.show();
    }
}
