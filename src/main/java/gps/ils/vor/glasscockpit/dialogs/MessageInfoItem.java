/*
 * Plain data holder used as a menu entry. Its strings start empty rather than null, and
 * buttonsAction stays null unless a caller sets it.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.DialogInfo;
import gps.ils.vor.glasscockpit.tools.InfoMessageHeader;

public class MessageInfoItem implements MenuMarker {
    public InfoMessageHeader header = new InfoMessageHeader();
    public String headerInfo = "";
    public String topMessage = "";
    public String bottomMessage = "";
    public String countryCode = "";
    public String icaoCode = "";
    public DialogInfo buttonsAction = null;
}
