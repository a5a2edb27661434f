/*
 * Models one VHF communication station of an airport (country, ICAO code, call sign, type,
 * frequency, priority and a pending action) and converts its integer type code to and from text.
 * The TYPE_ constants are indexes into two parallel arrays, abbreviation and description, so one
 * index gives both the short code and the long name. The lookups by type fall back to index 0 for
 * any out-of-range type, and getTypeByAbbreviation maps text back to a type. getChannelSuffix
 * checks a frequency string and returns a two-character suffix for it.
 */
package gps.ils.vor.glasscockpit.data;

import java.util.regex.Pattern;

public class VhfStation {

    /**
     * Each type value is also an array index, so the constants must stay contiguous from 0 and in
     * the same order as both arrays; a new type has to be appended to abbreviation and description
     * together.
     */
    public static final int TYPE_UNDEFINED = 0; 									// 0
    public static final int TYPE_ACC = 1; 											// 0001
    public static final int TYPE_ACP = 2; 											// 0002
    public static final int TYPE_AIR = 3; 											// 0003
    public static final int TYPE_APP = 4; 											// 0004
    public static final int TYPE_ARR = 5; 											// 0005
    public static final int TYPE_ASO = 6; 											// 0006
    public static final int TYPE_ATI = 7; 											// 0007
    public static final int TYPE_AWI = 8;											// 0008
    public static final int TYPE_AWO = 9;											// 0009
    public static final int TYPE_AWS = 10;											// 0010
    public static final int TYPE_CLD = 11;											// 0011
    public static final int TYPE_CPT = 12;                                          // 0012
    public static final int TYPE_CTA = 13;											// 0013
    public static final int TYPE_CTL = 14;											// 0014
    public static final int TYPE_DEP = 15;											// 0015
    public static final int TYPE_DIR = 16;                                          // 0016
    public static final int TYPE_EFS = 17;                                          // 0017
    public static final int TYPE_EMR = 18; 											// 0018
    public static final int TYPE_FSS = 19;											// 0019
    public static final int TYPE_GCO = 20;											// 0020
    public static final int TYPE_GND = 21;				 							// 0021
    public static final int TYPE_GTE = 22;											// 0022
    public static final int TYPE_HEL = 23; 											// 0023
    public static final int TYPE_INF = 24;											// 0024
    public static final int TYPE_MIL = 25; 											// 0025
    public static final int TYPE_MUL = 26;  										// 0026
    public static final int TYPE_OPS = 27;  										// 0027
    public static final int TYPE_PAL = 28;											// 0028
    public static final int TYPE_RDO = 29;  										// 0029
    public static final int TYPE_RDR = 30;                                          // 0030
    public static final int TYPE_RFS = 31;											// 0031
    public static final int TYPE_RMP = 32; 											// 0032
    public static final int TYPE_RSA = 33;  										// 0033
    public static final int TYPE_TCA = 34;											// 0034
    public static final int TYPE_TMA = 35;  										// 0035
    public static final int TYPE_TML = 36;											// 0036
    public static final int TYPE_TRS = 37;											// 0037
    public static final int TYPE_TWE = 38;                                          // 0038
    public static final int TYPE_TWR = 39;                                          // 0039
    public static final int TYPE_UAC = 40; 											// 0040
    public static final int TYPE_UNI = 41; 											// 0041
    public static final int TYPE_VOL = 42;  										// 0042
    public static final int TYPE_IFO = 43;  										// 0043
    public static final int TYPE_CNT = 44;  										// 0044
    public static final int TYPE_CTF = 45;  										// 0045
    public static final int TYPE_STA = 46;  										// 0046
    public static final int TYPE_ULM = 47;                                          // 0047
    public static final int TYPE_UNK = 48;                                          // 0048
    public static final int TYPE_AFI = 49;                                          // 0049
    public static final int TYPE_SEG = 50;                                          // 0050
    public static final int TYPE_RAD = 51;                                          // 0051

    /**
     * Entry i is the text for type i; a few differ from the constant names, e.g. TYPE_IFO shows
     * "INFO", TYPE_CTF "CTAF", TYPE_UNK "XXX", TYPE_AFI "AFIS" and TYPE_UNDEFINED "UND". It holds
     * 52 entries, indexes 0 to 51.
     */
    private static final String[] abbreviation = {
            "UND", "ACC", "ACP", "AIR", "APP",
            "ARR", "ASO", "ATI", "AWI", "AWO",
            "AWS", "CLD", "CPT", "CTA", "CTL",
            "DEP", "DIR", "EFS", "EMR", "FSS",
            "GCO", "GND", "GTE", "HEL", "INF",
            "MIL", "MUL", "OPS", "PAL", "RDO",
            "RDR", "RFS", "RMP", "RSA", "TCA",
            "TMA", "TML", "TRS", "TWE", "TWR",
            "UAC", "UNI", "VOL", "INFO", "CNT",
            "CTAF", "STA", "ULM", "XXX", "AFIS",
            "SEG", "RAD"
            };

    /**
     * Must keep the same length and order as abbreviation, because
     * getAbbreviationsWithDescriptions indexes both arrays with one loop counter and throws if
     * this one is shorter.
     */
    private static final String[] description = {
            "Undefined", "Area Control Center", "Airlift Command Pos", "Air to Air", "Approach",
            "Arrival", "Automatic Surface Observing System", "ATIS", "Airport Weather Information Broadcast", "Automatic Weather Observing System",
            "Aerodrome Weather Information Services", "Clearance Delivery", "Clearance Pre Taxi", "Control Area (Terminal)", "Control",
            "Departure", "Director (Approach Control Radar)", "Enroute Flight Advisory Service", "Emergency", "Flight Service Station",
            "Ground Comm Outlet", "Ground Control", "Gate Control", "Helicopter Frequency", "Information",
            "Military Frequency", "Multiroom", "Operations", "Pilot Activated Lighting", "Radio",
            "Radar", "Remote Flight Service Station", "Ramp Taxi Control", "Airport Radar Service Area", "Terminal Control Area",
            "Terminal Control Area", "Terminal", "Terminal Radar Service Area", "Transcriber Weather Broadcast", "Tower",
            "Upper Area Control", "Unicom", "Volmet" , "Info", "Centre",
            "Common Traffic Advisory Frequency", "Start", "Ultralight", "Unknown", "AFIS",
            "Glider", "Radio information bacon"
            };

    /**
     * Plain int values with no ordering by size implied here; PRIORITY_NOT_SPECIFIED is the
     * default of the priority field.
     */
    public static final int PRIORITY_NOT_SPECIFIED = -1;
    public static final int PRIORITY_DEFAULT = 7;
    public static final int PRIORITY_MANDATORY = 3;
    public static final int PRIORITY_SECONDARY = -5;

    /**
     * Values for the action field; NO_ACTION is its default.
     */
    public static final int NO_ACTION = -1;
    public static final int DELETE_ALL_VHFS_ICAO = 0;
    public static final int DELETE_ALL_VHFS_ICAO_TYPE = 1;
    /**
     * Two spaces, the same width as the " C" suffix, so either result of getChannelSuffix can be
     * appended with a fixed width.
     */
    public static final String NO_FREQUENCY_INFO = "  ";

    public int id;
    public String countryCode;						// country code
    public String icaoCode;							// airport icao code
    public String callSign;
    public int type;								// type of the station (TYPE_ATI, TYPE_TWR, ...)
    public int priority = PRIORITY_NOT_SPECIFIED;
    public String frequency;						// frequency
    public int issueType;							// issue type
    public int issueDate; 							// issue date
    public String frequencyInfo = "";
    public String countryName = "";					// country name of the airport
    public int action = NO_ACTION;					// action required

    /**
     * Returns 52, the number of types including TYPE_UNDEFINED; valid types run from 0 to this
     * count minus 1.
     */
    public static int getAbbreviationCount() {
        return abbreviation.length;
    }

    /**
     * Clamps any type outside the array to index 0, so type -1 or type 52 both yield "UND" instead
     * of throwing.
     */
    public static String getAbbreviation(int type) {
        if (type < 0)
            return abbreviation[TYPE_UNDEFINED];

        if (type >= abbreviation.length)
            type = TYPE_UNDEFINED;

        return abbreviation[type];
    }

    /**
     * Uses the same clamping as getAbbreviation but on this station's own type field, e.g. type 99
     * gives "Undefined".
     */
    public final String getDescription() {
        int tp;
        if (type < 0) tp = TYPE_UNDEFINED;
        else if (type >= description.length) tp = TYPE_UNDEFINED;
        else tp = type;
        return description[tp];
    }

    /**
     * Builds one "abbreviation - description" string per index, e.g. index 1 gives "ACC - Area
     * Control Center", in type order so position i in the result is type i.
     */
    public static String[] getAbbreviationsWithDescriptions() {
        String[] sa = new String[abbreviation.length];
        for (int i=0; i<abbreviation.length; i++)
            sa[i] = abbreviation[i] + " - " + description[i];
        return sa;
    }

    /**
     * Case-insensitive linear match; "ATIS" and "INFO" are accepted as extra spellings for
     * TYPE_ATI and TYPE_IFO. Every string in the abbreviation array maps back to its own index
     * ("UND" through the fallback), so getAbbreviation followed by this method returns the
     * original type. Unknown text gives TYPE_UNDEFINED, and a null abbr throws
     * NullPointerException on the first call.
     */
    public static int getTypeByAbbreviation(String abbr) {
        if (abbr.equalsIgnoreCase("ACC")) return TYPE_ACC;
        if (abbr.equalsIgnoreCase("ACP")) return TYPE_ACP;
        if (abbr.equalsIgnoreCase("AIR")) return TYPE_AIR;
        if (abbr.equalsIgnoreCase("APP")) return TYPE_APP;
        if (abbr.equalsIgnoreCase("ARR")) return TYPE_ARR;
        if (abbr.equalsIgnoreCase("ASO")) return TYPE_ASO;
        if (abbr.equalsIgnoreCase("ATI")) return TYPE_ATI;
        if (abbr.equalsIgnoreCase("ATIS")) return TYPE_ATI;
        if (abbr.equalsIgnoreCase("AWI")) return TYPE_AWI;
        if (abbr.equalsIgnoreCase("AWO")) return TYPE_AWO;
        if (abbr.equalsIgnoreCase("AWS")) return TYPE_AWS;
        if (abbr.equalsIgnoreCase("CLD")) return TYPE_CLD;
        if (abbr.equalsIgnoreCase("CPT")) return TYPE_CPT;
        if (abbr.equalsIgnoreCase("CTA")) return TYPE_CTA;
        if (abbr.equalsIgnoreCase("CTL")) return TYPE_CTL;
        if (abbr.equalsIgnoreCase("DEP")) return TYPE_DEP;
        if (abbr.equalsIgnoreCase("DIR")) return TYPE_DIR;
        if (abbr.equalsIgnoreCase("EFS")) return TYPE_EFS;
        if (abbr.equalsIgnoreCase("EMR")) return TYPE_EMR;
        if (abbr.equalsIgnoreCase("FSS")) return TYPE_FSS;
        if (abbr.equalsIgnoreCase("GCO")) return TYPE_GCO;
        if (abbr.equalsIgnoreCase("GND")) return TYPE_GND;
        if (abbr.equalsIgnoreCase("GTE")) return TYPE_GTE;
        if (abbr.equalsIgnoreCase("HEL")) return TYPE_HEL;
        if (abbr.equalsIgnoreCase("INF")) return TYPE_INF;
        if (abbr.equalsIgnoreCase("MIL")) return TYPE_MIL;
        if (abbr.equalsIgnoreCase("MUL")) return TYPE_MUL;
        if (abbr.equalsIgnoreCase("OPS")) return TYPE_OPS;
        if (abbr.equalsIgnoreCase("PAL")) return TYPE_PAL;
        if (abbr.equalsIgnoreCase("RDO")) return TYPE_RDO;
        if (abbr.equalsIgnoreCase("RDR")) return TYPE_RDR;
        if (abbr.equalsIgnoreCase("RFS")) return TYPE_RFS;
        if (abbr.equalsIgnoreCase("RMP")) return TYPE_RMP;
        if (abbr.equalsIgnoreCase("RSA")) return TYPE_RSA;
        if (abbr.equalsIgnoreCase("TCA")) return TYPE_TCA;
        if (abbr.equalsIgnoreCase("TMA")) return TYPE_TMA;
        if (abbr.equalsIgnoreCase("TML")) return TYPE_TML;
        if (abbr.equalsIgnoreCase("TRS")) return TYPE_TRS;
        if (abbr.equalsIgnoreCase("TWE")) return TYPE_TWE;
        if (abbr.equalsIgnoreCase("TWR")) return TYPE_TWR;
        if (abbr.equalsIgnoreCase("UAC")) return TYPE_UAC;
        if (abbr.equalsIgnoreCase("UNI")) return TYPE_UNI;
        if (abbr.equalsIgnoreCase("VOL")) return TYPE_VOL;
        if (abbr.equalsIgnoreCase("IFO")) return TYPE_IFO;
        if (abbr.equalsIgnoreCase("INFO")) return TYPE_IFO;
        if (abbr.equalsIgnoreCase("CNT")) return TYPE_CNT;
        if (abbr.equalsIgnoreCase("CTAF")) return TYPE_CTF;
        if (abbr.equalsIgnoreCase("STA")) return TYPE_STA;
        if (abbr.equalsIgnoreCase("ULM")) return TYPE_ULM;
        if (abbr.equalsIgnoreCase("XXX")) return TYPE_UNK;
        if (abbr.equalsIgnoreCase("AFIS")) return TYPE_AFI;
        if (abbr.equalsIgnoreCase("SEG")) return TYPE_SEG;
        if (abbr.equalsIgnoreCase("RAD")) return TYPE_RAD;

        return TYPE_UNDEFINED;
    }

    // display code for the station type, 0 for types without one
    public final int getDisplayCode() {
        // Each of the codes 1 to 12 is used by exactly one type; every other type, e.g. TYPE_ACC
        // or TYPE_UNDEFINED, falls to the default and gets 0.
        switch (type) {
            case TYPE_ATI:                      // ATIS
                return 11;
            case TYPE_TWR:                      // tower
                return 12;
            case TYPE_GND:                      // ground
                return 1;
            case TYPE_APP:                      // approach
                return 9;
            case TYPE_DEP:                      // departure
                return 7;
            case TYPE_INF:                      // information
                return 3;
            case TYPE_IFO:                      // information
                return 4;
            case TYPE_MIL:                      // military
                return 6;
            case TYPE_CLD:                      // clearance delivery
                return 5;
            case TYPE_ARR:
                return 8;
            case TYPE_RDO:                      // Radio
                return 2;
            case TYPE_RDR:						// RADAR
                return 10;

            default:
                return 0;
        }
    }

    @Override
    public final String toString() {
        // abbreviation[type] throws ArrayIndexOutOfBoundsException for a type outside 0 to 51, so
        // such a station prints as an empty string instead of failing.
        try {
            return "cc = " + countryCode + ", ICAO = " + icaoCode + ", type = " + abbreviation[type] + ", FRQ = " + frequency + ", call sigh = " + callSign + ", priority = " + priority;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Accepts strings starting with "1", a digit 1 to 3 and any digit (110 to 139), then one
     * character and two or three decimals. With three decimals, endings 00, 25, 50 and 75 give
     * NO_FREQUENCY_INFO and any other gives " C": "118.025" gives two spaces, "118.030" gives "
     * C". With two decimals, e.g. "118.10", the result is always NO_FREQUENCY_INFO.
     */
    public static String getChannelSuffix(String vhf) {
        String pt = "[1-1][1-3][0-9].[0-9][0-9][0-9]";

        try {
            if (Pattern.compile(pt).matcher(vhf).matches()) {
                if (vhf.endsWith("00") || vhf.endsWith("25") || vhf.endsWith("50") || vhf.endsWith("75"))
                    return NO_FREQUENCY_INFO;
                else
                    return " C";
            } else if (Pattern.compile("[1-1][1-3][0-9].[0-9][0-9]").matcher(vhf).matches()) {
                return NO_FREQUENCY_INFO;
            } else
                throw new IllegalArgumentException("Bad VHF");
        } catch (Exception e) {
            // Every failure ends here, including the NullPointerException from a null vhf, so
            // callers only ever see IllegalArgumentException with the message "Bad VHF".
            throw new IllegalArgumentException("Bad VHF");
        }
    }
}
