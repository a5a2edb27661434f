package gps.ils.vor.glasscockpit.dlgs;

import gps.ils.vor.glasscockpit.tools.ButtonsAction;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

/**
 * Plain text message with optional country, ICAO and button information. The string fields start
 * empty rather than null.
 */
class InfoSimpleMessage implements InfoInterface
{
    public MsgHeader header;            // Common message header
    public String headerInfo;           // Title message
    public String topMessage;           // Text on big font in the middle
    public String bottomMessage;        // Text at the bottom, or empty string
    public String countryCode;          // Country code if any
    public String icaoCode;             // ICAO code if any
    public ButtonsAction buttonsAction; // Buttons action

    InfoSimpleMessage()
    {
        header = new MsgHeader();
        headerInfo = "";
        topMessage = "";
        bottomMessage = "";
        countryCode = "";
        icaoCode = "";
        buttonsAction = null;
    }

    /**
     * Set information fields in the message
     * @param header Message header
     * @param top Text on big font in the middle
     * @param bottom Text at the bottom
     * @param country Country code if any
     * @param icao ICAO code if any
     * @param duration Duration of the message in milliseconds
     * @param priority Priority of the message
     * @param buttonsAction Buttons action
     */
    public void FillMessage(String header, String top, String bottom, String country, String icao,
                            long duration, int priority, int infoType, boolean sound, ButtonsAction buttonsAction)
    {
        this.header.SetPriority(priority);

        // Has bottom message?
        if(bottom.length() != 0)    // Yes it has, then use special duration
            this.header.duration = MsgHeader.infoWithReminderDuration;
        else                                    // No message, then use standard duration
            this.header.duration = duration;

        this.header.infoType = infoType;
        this.header.sound = sound;

        headerInfo = header;
        topMessage = top;
        bottomMessage = bottom;
        icaoCode = icao;
        countryCode = country;

        // Buttons information
        if(buttonsAction != null && !buttonsAction.isEmpty())
            this.buttonsAction = buttonsAction.clone();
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
