package gps.ils.vor.glasscockpit.dlgs;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

/**
 * Message that carries a database NavItem together with an optional navigate callback.
 */
class InfoDatabaseObject implements InfoInterface
{
    public MsgHeader header; // Common message header
    public NavItem navItem; // Database object

    /**
     * Standard constructor
     */
    InfoDatabaseObject()
    {
        header = new MsgHeader();
        navItem = null;
    }

    /**
     * Set information fields in the message
     * @param nav NavItem object to fill object with
     * @param duration Duration of the message in milliseconds
     * @param priority Priority of the message
     * @param infoType Type of the message
     * @param sound Sound will be emitted
     * @param navigate What will the possible callback do? null means simply exit the dialog
     */
    public void FillMessage(NavItem nav, long duration, int priority, int infoType, boolean sound,
                            MsgHeader.onNavigateListener navigate)
    {
        header.SetPriority(priority);
        header.duration = duration;
        header.infoType = infoType;
        header.sound = sound;
        // A null listener means the dialog simply exits.
        header.navigateListener = navigate;

        navItem = nav;
    }

    /**
     * Clone this item
     * @param info New data to fill the object
     * @return Always null
     */
    public InfoInterface clone(InfoInterface info)
    {
        // This returns null and never makes a copy.
        return null;
    }
}
