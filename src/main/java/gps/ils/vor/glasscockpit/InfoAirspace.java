/*
 * Carries one airspace warning together with a message header of priority, duration, info type and
 * sound flag; FillMessage sets all of them at once, and clone returns null.
 */
package gps.ils.vor.glasscockpit;

import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

class InfoAirspace implements InfoInterface {
    public MsgHeader mHeader=new MsgHeader();
    public AirspaceWarningItem mAirspace=null;

	public void FillMessage (AirspaceWarningItem airspace, long Duration, int Priority, int InfoType, boolean sound) {
    	mHeader.SetPriority (Priority);
    	mHeader.mDuration=Duration;
    	mHeader.mInfoType=InfoType;
    	mHeader.mSound=sound;
    	mAirspace=airspace;
	}

	public InfoInterface clone (InfoInterface obj) {
		return null;
	};
}
