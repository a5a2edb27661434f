/*
 * Routes the list screen's title bar: the right button opens its menu, and the back button
 * cancels. Both pass null as the view.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class NotamListButtonsListener implements TitleBarActions
{
	final NotamList owner;
	public NotamListButtonsListener(final NotamList owner) {
		this.owner=owner;
	}

	@Override
	public void onRightClick() {owner.onMenuPressed(null);}
	@Override
	public void onBackClick() {owner.onCancelPressed(null);}
}
