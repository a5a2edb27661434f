/*
 * Fills the ActionCallback2 contract for MapOverlayEditDialog with an empty onAction, so
 * triggering it has no effect.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * A no-op action callback. It holds the dialog but never uses it.
 */
public final class OverlayListNoOpCallback implements ActionCallback2
{
    public OverlayListNoOpCallback(MapOverlayEditDialog dlg)
	{
		outer_ = dlg;
	}

	final MapOverlayEditDialog outer_;

	@Override
	public void onAction()
	{
	}
}
