/*
 * Routes the query screen's title bar. The right button runs OK, which starts the import, and back
 * cancels. Both pass null as the view.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class NotamQueryCreatorButtonsListener implements TitleBarActions
{
	final NotamQueryCreator owner;
	public NotamQueryCreatorButtonsListener(final NotamQueryCreator owner) {
		this.owner=owner;
	}

	@Override
	public void onRightClick() {owner.onOkPressed(null);}
	@Override
	public void onBackClick() {owner.onCancelPressed(null);}
}
