/*
 * One click handler serves two controls, chosen by mode. Mode 0 opens a two-item menu that turns
 * the wind overlay off or on and sends the choice to WeatherOverlayListener. Any other mode treats
 * the clicked view as a switch and copies its state into the pager's windGridSet.showGusts.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.AutoZoomController;

public final class WindOptionsClickListener implements View.OnClickListener {
    /**
     * Fixed per instance: 0 takes the menu path, and every other value takes the gusts switch
     * path.
     */
    public final int mode;
    public final WeatherTerrainFragment owner;

    public WindOptionsClickListener(WeatherTerrainFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                WeatherTerrainFragment t = owner;
                ScreenCustomizePager act = (ScreenCustomizePager) t.requireActivity();
                // Current selection is Wind
                boolean currentSelectionIsWind = (act.windGridSet.mode != 0);

                // Create button's context menu
                ContextMenuBuilder mb = new ContextMenuBuilder(t.requireContext());
                mb.setColumns(1, 1);
                mb.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
                mb.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
                // The off item is preselected when windGridSet.mode is 0, and the second item for
                // any nonzero mode, so mode 2 preselects it just as mode 1 does. The items use ids
                // 0 and 1 in that order.
                mb.addItem(t.getString(R.string.screen_RainfallModeOff), 0, -1, -1, "").selected = !currentSelectionIsWind;
                // The wording of the second item depends on whether AutoZoomController reports
                // being in flight.
                int showAutoModeTxt = AutoZoomController.isInFlight() ? R.string.screen_WindTimeAuto : R.string.screen_WindTimeNow;
                mb.addItem(t.getString(showAutoModeTxt), 1, -1, -1, "").selected = currentSelectionIsWind;

                // Show the context menu
                ListDialog dialog = new ListDialog(
                        t.requireContext(),
                        /*contextMenuBuilder*/ mb,
                        -1,
                        /*listener*/ new WeatherOverlayListener(t),
                        /*dismiss*/ () -> { },
                        /*hideUi*/ act.hideUi);

                // Dismissal runs an empty lambda, so closing the menu without a choice changes
                // nothing.
                dialog.setStyle(1);
                dialog.show();
                break;
            // The view here must be a SwitchCompat, or the cast fails.
            default:
                ((ScreenCustomizePager) owner.requireActivity()).windGridSet.showGusts = ((SwitchCompat) view).isChecked();
        }
    }
}
