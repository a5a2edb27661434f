/*
 * Connects the title bar's two actions to the terrain height dialog. Back closes it, and the right
 * action hands validation and submission to the dialog's static helper.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class ControlCallbackAdapter
        implements TitleBarActions
{

    final TerrainHeightDialog owner;

    public ControlCallbackAdapter(TerrainHeightDialog dialog)
    {
        owner = dialog;
    }
    @Override
    public void onBackClick()
    {
        // Exceptions thrown while dismissing are swallowed, so a back tap cannot crash the app.
        try {
            owner.dismiss();
        }
        catch (Exception ignored) {
        }
    }
    @Override
    public void onRightClick()
    {
        TerrainHeightDialog.validateAndSubmit(owner);
    }
}
