/*
 * Carries one navigation item together with a message header of priority, duration, info type,
 * sound flag and navigate listener; FillMessage sets all of them, and clone returns null.
 */
package gps.ils.vor.glasscockpit;

import gps.ils.vor.glasscockpit.data.NavItem;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

class InfoDatabaseObject implements InfoInterface {
    public MsgHeader mHeader=new MsgHeader();
    public NavItem mVI=null;

	public void FillMessage (NavItem VI, long Duration, int Priority, int InfoType, boolean sound, MsgHeader.onNavigateListener navigateListener) {
    	mHeader.SetPriority (Priority);
    	mHeader.mDuration=Duration;
    	mHeader.mInfoType=InfoType;
    	mHeader.mSound=sound;
    	mHeader.mNavigateListener=navigateListener;
    	mVI=VI;
	}

	public InfoInterface clone (InfoInterface obj) {
		return null;
	};
}
