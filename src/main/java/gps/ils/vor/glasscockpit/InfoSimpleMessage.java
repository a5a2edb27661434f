/*
 * Holds a text message for the info queue: header, top and bottom lines, optional country and ICAO
 * codes, and an optional left/right button pair whose action IDs the engine sends when those
 * buttons close the dialog.
 */
package gps.ils.vor.glasscockpit;

import gps.ils.vor.glasscockpit.tools.ButtonsAction;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

class InfoSimpleMessage implements InfoInterface {
    /**
     * General purpose message header
     */
    public MsgHeader mHeader = new MsgHeader();

    /**
     * Message parts
     */
    public String mHeaderInfo;
    public String mTopMessage;
    public String mBottomMessage;

    /**
     * ICAO codes from database (country and vhf codes, may be empty)
     */
    public String mCountryCode;
    public String mICAOCode;

    /**
     * Button action (default null)
     */
    public ButtonsAction mButtonsAction;

    /**
     * Empty strings rather than null let the engine call length() on the ICAO code for the MEMO
     * button without a null check.
     */
    public InfoSimpleMessage() {
        mHeaderInfo = "";
        mTopMessage = "";
        mBottomMessage = "";
        mCountryCode = "";
        mICAOCode = "";
        mButtonsAction = null;
    }

    /**
     * Fill the message with parameters
     */
    public void FillMessage(String headerInfoString, String topMessageString, String bottomMessageString,
                            String countryCode, String VHFCode, long duration, int priority,
                            int infoType, boolean sound, ButtonsAction action) {
        mHeader.SetPriority(priority);
        // Any non-empty bottom line replaces the caller's duration with
        // MsgHeader.InfoWithRemiderDuration; only an empty one keeps it.
        if ((bottomMessageString.length() != 0))
            mHeader.mDuration = MsgHeader.InfoWithRemiderDuration;
        else
            mHeader.mDuration = duration;
        mHeader.mInfoType = infoType;
        mHeader.mSound = sound;
        mHeaderInfo = headerInfoString;
        mTopMessage = topMessageString;
        mBottomMessage = bottomMessageString;
        // The VHF code lands in mICAOCode, the field the MEMO button reads.
        mICAOCode = VHFCode;
        mCountryCode = countryCode;

        /**
         * Make the copy, if it is not empty
         */
        if ((action != null) && (!action.isEmpty()))
            mButtonsAction = action.clone();
    }

    @Override
    public InfoInterface clone(InfoInterface ii) {
        return null;
    }
}
