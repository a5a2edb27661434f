package gps.ils.vor.glasscockpit.externaldata;

/**
 * Keeps the satellites of the last GSA sentence of an external GPS, for the NMEA output.
 */
public final class ExternalDataSink {

    /** The satellite fields of a GSA sentence: 3 to 14 */
    private static final int FIRST_PRN = 3, PRN_COUNT = 12;

    /**
     * Eleven commas: the same shape sendGsaData gives when all twelve satellite fields are empty.
     */
    private static String prnList = ",,,,,,,,,,,";

    private ExternalDataSink() {
    }

    /**
     * Takes the fields of a GSA sentence (split on ',' and '*'), e.g.
     * $GPGSA,A,3,01,20,19,13,,,,,,,,,40.4,24.4,32.2*0A.
     */
    public static void sendGsaData(String[] elem) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PRN_COUNT; i++) {
            if (i > 0) sb.append(',');
            int idx = FIRST_PRN + i;
            // A sentence shorter than fifteen fields leaves the missing slots empty, so the list
            // always has 12 fields and 11 commas.
            if (idx < elem.length) sb.append(elem[idx].trim());
        }
        prnList = sb.toString();
    }

    /** The 12 satellite fields of the last GSA sentence, joined by ',' */
    public static String getPrnList() {
        return prnList;
    }
}
