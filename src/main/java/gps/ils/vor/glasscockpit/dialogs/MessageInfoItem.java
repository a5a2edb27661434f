package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.DialogInfo;
import gps.ils.vor.glasscockpit.tools.Message2;

/**
 * Plain data holder; every string field defaults to empty rather than null.
 */
public class MessageInfoItem implements MenuMarker {
    public Message2 header = new Message2();
    public String headerInfo = "";
    public String topMessage = "";
    public String bottomMessage = "";
    public String countryCode = "";
    public String icaoCode = "";
    public DialogInfo buttonsAction = null;
}
