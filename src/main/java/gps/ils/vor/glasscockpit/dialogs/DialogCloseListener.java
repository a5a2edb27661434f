/*
 * Title-bar handler for an airspace list dialog: the back button dismisses the dialog only if it
 * is showing and ignores any exception from dismissal, while the right button asks the dialog to
 * open its airspace chooser.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DialogCloseListener
    implements TitleBarActions
{
	final AirspaceListDialog owner;

    public DialogCloseListener(AirspaceListDialog airspacelistdialog)
    {
        owner = airspacelistdialog;
    }

    @Override
    public final void onBackClick()
    {
        Dialog dialog = owner;
        try
        {
            if(dialog.isShowing())
                dialog.dismiss();
        }
        catch(Exception ex) {}
    }

    @Override
    public final void onRightClick()
    {
        AirspaceListDialog.showAirspaceChooser(owner);
    }
}
