/*
 * Connects panel state events to a TerrainHeightDialog: only opening the panel calls
 * validateAndSubmit, while toggle and close events do nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.PanelStateListener;

public final class PanelCallbackAdapter implements PanelStateListener
{
    final TerrainHeightDialog terrainHeightDialog;

    public PanelCallbackAdapter(TerrainHeightDialog d)
    {
        terrainHeightDialog = d;
    }

    @Override
    public void onToggled(boolean expanded)
    { }

    @Override
    public void onOpen()
    {
        TerrainHeightDialog.validateAndSubmit(terrainHeightDialog);
    }

    @Override
    public void onClose()
    { }
}
