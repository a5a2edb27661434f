/*
 * Adapts the two title bar actions to one FlightBriefingDialog. Back closes without saving, and
 * the right action saves before closing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class BriefingTitleBarListener implements TitleBarActions
{
    /**
     * The dialog that receives the title bar actions.
     */
    final FlightBriefingDialog dialog;

    /**
     * The dialog is fixed at construction, so every title bar action reaches this same instance.
     */
    public BriefingTitleBarListener(FlightBriefingDialog ipDialog)
    {
        dialog = ipDialog;
    }

    @Override
    public void onBackClick()
    {
        // Back closes the dialog through its cancel path.
        dialog.dismissOnCancel();
    }

    @Override
    public void onRightClick()
    {
        // The right title bar action saves and then closes the dialog.
        dialog.saveAndDismiss();
    }
}
