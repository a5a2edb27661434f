/*
 * Action callback tied to a VHF edit dialog; its onAction performs no work.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class NoOpDialogCallback
        implements ActionCallback2
{
    final VhfEditDialog owner;

    public NoOpDialogCallback(VhfEditDialog dialog)
    {
        owner = dialog;
    }

    @Override
    public void onAction()
    {
    }
}
