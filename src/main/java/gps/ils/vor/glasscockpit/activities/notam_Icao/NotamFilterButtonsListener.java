/*
 * Maps the filter screen's title-bar buttons onto its OK and Cancel handlers. Each handler gets
 * null in place of the tapped view.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class NotamFilterButtonsListener implements TitleBarActions
{
	final NotamFilterActivity owner;

	public NotamFilterButtonsListener(final NotamFilterActivity owner) {
		this.owner=owner;
	}

	@Override
	public void onRightClick() {owner.onOkPressed(null);}
	@Override
	public void onBackClick() {owner.onCancelPressed(null);}
}
