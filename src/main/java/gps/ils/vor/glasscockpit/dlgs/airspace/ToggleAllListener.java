/*
 * When the toggle changes, its value becomes the activated-only setting of each AirspaceSettings
 * in the dialog's array, one per zoom order, in a single pass.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.views.AirspaceToggleListener;

public final class ToggleAllListener implements AirspaceToggleListener {

    final AirspaceFilterDialog filterDialog;

    public ToggleAllListener(AirspaceFilterDialog filterDialog)
    {
        this.filterDialog = filterDialog;
    }

    @Override
    public final void onToggled(boolean value)
    {
        AirspaceSettings[] filters = AirspaceFilterDialog.getFilter(filterDialog);
        AirspaceSettings filter;

        for (int i = 0, c = filters.length; i < c; i++)
        {
            filter = filters[i];
            filter.setActivatedOnly(value);
        }
    }

}
