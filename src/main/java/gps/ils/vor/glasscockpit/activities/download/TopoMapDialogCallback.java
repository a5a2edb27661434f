package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/** Dialog callback for the topo map screen that does nothing. */
public final class TopoMapDialogCallback implements ActionListener2 {

    final DownloadTopoMap topoMap;

    /**
     * The topo map screen is kept only as a reference; onAction ignores it.
     */
    public TopoMapDialogCallback(DownloadTopoMap topoMap)
    {
        this.topoMap = topoMap;
    }

    @Override
    public void onAction()
    {
        // Nothing to do

    }
}
