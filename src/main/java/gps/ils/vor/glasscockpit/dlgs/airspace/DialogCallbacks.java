/*
 * Handles the filter dialog's title-bar buttons: back dismisses the dialog and ignores any
 * exception from dismissal, and the right button passes the dialog to
 * AirspaceFilterDialog.confirmFilters.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DialogCallbacks implements TitleBarActions {

    final AirspaceFilterDialog filterDialog;

    public DialogCallbacks(AirspaceFilterDialog filterDialog)
    {
        this.filterDialog = filterDialog;
    }

    @Override
    public final void onBackClick()
    {
        try
        {
            filterDialog.dismiss();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void onRightClick()
    {
        AirspaceFilterDialog.confirmFilters(filterDialog);
    }  }
