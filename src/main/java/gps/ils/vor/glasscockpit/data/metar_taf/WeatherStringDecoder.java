/*
 * Turns a space-separated present-weather string into plain-language text taken from Android
 * string resources. The string is split into DecodedGroup objects, and each group is parsed on its
 * own. A group is either a whole three-letter code, or an optional intensity sign followed by
 * two-letter abbreviations that are looked up and tagged with a category. Any proximity element is
 * then moved last, and the texts are joined into the group's decoded field. Two formatters render
 * all groups as HTML lines or as newline-separated text, and every decoding call needs a Context
 * to resolve the strings.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;

import java.util.ArrayList;

public class WeatherStringDecoder {

    /**
     * One parsed token: its category, its source abbreviation and its localized text. compareTo
     * orders only by category number, so two elements of the same category compare equal whatever
     * their text.
     */
    private class Element implements Comparable<Element> {
        static final int NONE = 0;
        static final int INTENSITY = 1;
        static final int DESCRIPTION = 2;
        static final int PRECIPITATION = 3;
        static final int OBSCURATION = 4;
        static final int PROXIMITY = 5;
        static final int OTHER = 6;
        static final int NOT_DEFINED = 7;

        /**
         * Holds one of the category constants above; a default-constructed element stays NONE
         * until decodeElementAbbreviation fills it.
         */
        int type;
        String abbreviation;
        String plainText;

        public Element() {
            type = NONE;
            abbreviation = "";
            plainText = "";
        }

        public Element(int type, String abbr, String txt) {
            this.type = type;
            this.abbreviation = abbr;
            this.plainText = txt;
        }

        @Override
        public int compareTo(WeatherStringDecoder.Element e) {
            if(type > e.type)
                return 1;
            if(type < e.type)
                return -1;
            return 0;
        }
    }

    /**
     * Holds one raw group in orig and receives its decoded text; status starts as NOT_DECODED.
     */
    public class DecodedGroup {
        public static final int NOT_DECODED = 0;
        public static final int DECODED = 1;

        public String orig;
        public int status;
        public String decoded;

        public DecodedGroup(String weatherString) {
            status = NOT_DECODED;
            decoded = "";
            orig = weatherString;
        }
    }

    public WeatherStringDecoder() {
    }

    /**
     * Matches only whole groups after the sign is removed, so both "-SHRA" and "SHRA" become
     * "RASH", which puts the precipitation text before the descriptor text. "VCSHRA" is not an
     * exact match and is left as it is.
     */
    private String checkString(String orig) {
        switch(orig) {
            case "SHSN" : return "SNSH";
            case "BCFG" : return "FGBC";
            case "SHRA" : return "RASH";

            default: return orig;
        }
    }
    /**
     * These codes have three letters, so the two-letter split would reject them. That is why they
     * are checked first, each adding a single NOT_DEFINED element with no intensity. Only an exact
     * match counts: "+NSW" falls through to the normal path and fails.
     */
    private boolean checkNotDefinedAbbreviations(Context c, ArrayList<Element> arr, String abbr) {
        switch(abbr) {
            case "NSW" : {
                arr.add(new Element(Element.NOT_DEFINED, abbr, c.getString(R.string.wx_NSW)));
                return true;
            }
            case "OVX" : {
                arr.add(new Element(Element.NOT_DEFINED, abbr, c.getString(R.string.wx_OVX)));
                return true;
            }
            default: return false;
        }
    }

    // Read Weather Element
    private ArrayList<Element> createElementArr(Context c, DecodedGroup g) {

        // Capacity is roughly one element per character pair, plus one for the intensity element.
        ArrayList<Element> arr = new ArrayList<>(g.orig.length() / 2 + 1);

        String group = g.orig;

        if (checkNotDefinedAbbreviations(c, arr, group)) {
            return arr;
        }

        if (group.length() < 2) {
            g.status = DecodedGroup.NOT_DECODED;
            return null;
        }

        // replaceAll strips every '+', not only the leading one, so "+TSRA" becomes "TSRA".
        if(group.startsWith("+")) {
            arr.add(new Element(Element.INTENSITY, "+", c.getString(R.string.wx_heavy)));
            group = group.replaceAll("\\+", "");
        } else
        if (group.startsWith("-")) {
            arr.add(new Element(Element.INTENSITY, "-", c.getString(R.string.wx_light)));
            group = group.replaceAll("-", "");
        } else
            arr.add(new Element(Element.INTENSITY, "", c.getString(R.string.wx_moderate)));


        // After the sign is stripped the rest must split exactly into pairs. "+R" leaves "R" (too
        // short) and "RAS" is odd, so both are reported as not decoded.
        if ( (group.length() < 2) ||
            ((group.length() % 2) != 0) ) {
            g.status = DecodedGroup.NOT_DECODED;
            return null;
        }

        group = checkString(group);

        // Example: "TSRA" gives two pairs, TS as a description and RA as precipitation, which
        // follow the intensity element.
        int nElements = group.length() / 2;
        for (int i = 0; i < nElements; i++) {
            Element e = new Element();
            e.abbreviation = group.substring(i * 2, (i * 2) + 2);

            // One unknown pair rejects the whole group; any elements already built are dropped
            // along with the list.
            if (decodeElementAbbreviation(c, e))
                arr.add(e);
            else
                return null;
        }
        return arr;
    }

    /**
     * Fills type and plainText in place from the two-letter abbreviation. On an unknown code it
     * returns false and leaves e untouched.
     */
    private boolean decodeElementAbbreviation(Context c, Element e) {

        switch (e. abbreviation) {
            case "MI": e.type = Element.DESCRIPTION; e.plainText = c.getString(R.string.wx_MI); break;
            case "PR": e.type = Element.DESCRIPTION; e.plainText = c.getString(R.string.wx_PR); break;
            case "BC": e.type = Element.DESCRIPTION; e.plainText = c.getString(R.string.wx_BC); break;
            case "DR": e.type = Element.DESCRIPTION; e.plainText = c.getString(R.string.wx_DR); break;
            case "BL": e.type = Element.DESCRIPTION; e.plainText = c.getString(R.string.wx_BL); break;
            case "SH": e.type = Element.DESCRIPTION; e.plainText = c.getString(R.string.wx_SH); break;
            case "TS": e.type = Element.DESCRIPTION; e.plainText = c.getString(R.string.wx_TS); break;
            case "FZ": e.type = Element.DESCRIPTION; e.plainText = c.getString(R.string.wx_FZ); break;
            case "DZ": e.type = Element.PRECIPITATION; e.plainText = c.getString(R.string.wx_DZ); break;
            case "RA": e.type = Element.PRECIPITATION; e.plainText = c.getString(R.string.wx_RA); break;
            case "SN": e.type = Element.PRECIPITATION; e.plainText = c.getString(R.string.wx_SN); break;
            case "SG": e.type = Element.PRECIPITATION; e.plainText = c.getString(R.string.wx_SG); break;
            case "IC": e.type = Element.PRECIPITATION; e.plainText = c.getString(R.string.wx_IC); break;
            case "PL": e.type = Element.PRECIPITATION; e.plainText = c.getString(R.string.wx_PL); break;
            case "GR": e.type = Element.PRECIPITATION; e.plainText = c.getString(R.string.wx_GR); break;
            case "GS": e.type = Element.PRECIPITATION; e.plainText = c.getString(R.string.wx_GS); break;
            case "UP": e.type = Element.PRECIPITATION; e.plainText = c.getString(R.string.wx_UP); break;
            case "BR": e.type = Element.OBSCURATION;   e.plainText = c.getString(R.string.wx_BR); break;
            case "FG": e.type = Element.OBSCURATION;   e.plainText = c.getString(R.string.wx_FG); break;
            case "FU": e.type = Element.OBSCURATION;   e.plainText = c.getString(R.string.wx_FU); break;
            case "VA": e.type = Element.OBSCURATION;   e.plainText = c.getString(R.string.wx_VA); break;
            case "DU": e.type = Element.OBSCURATION;   e.plainText = c.getString(R.string.wx_DU); break;
            case "SA": e.type = Element.OBSCURATION;   e.plainText = c.getString(R.string.wx_SA); break;
            case "HZ": e.type = Element.OBSCURATION;   e.plainText = c.getString(R.string.wx_HZ); break;
            case "PY": e.type = Element.OBSCURATION;   e.plainText = c.getString(R.string.wx_PY); break;
            case "VC": e.type = Element.PROXIMITY;     e.plainText = c.getString(R.string.wx_VC); break;
            case "SS": e.type = Element.OTHER;         e.plainText = c.getString(R.string.wx_SS); break;
            case "DS": e.type = Element.OTHER;         e.plainText = c.getString(R.string.wx_DS); break;
            case "FC": e.type = Element.OTHER;         e.plainText = c.getString(R.string.wx_FC); break;
            case "PO": e.type = Element.OTHER;         e.plainText = c.getString(R.string.wx_PO); break;
            case "SQ": e.type = Element.OTHER;         e.plainText = c.getString(R.string.wx_SQ); break;
            default: {
                return false;
            }
        }

        return true;
    }

    // Format decoded string
    private void setVcToTheEnd(ArrayList<Element> arr) {
        // Moves only the first PROXIMITY element to the end of the list and stops. Example: light,
        // VC, SH, RA becomes light, SH, RA, VC.
        int i = 0;
        while(i < arr.size()) {
            Element e = arr.get(i);
            if(e.type == Element.PROXIMITY) {
                arr.remove(i);
                arr.add(e);
                return;
            }
            i++;
        }
    }

    /**
     * A null element list means the group could not be parsed, and its text becomes the
     * not-decoded message. Otherwise the texts are joined with spaces and trim removes the
     * trailing one. The outcome is reported through the return value.
     */
    public int decode(Context c, DecodedGroup g) {
        ArrayList<Element> arrEl = createElementArr(c, g);
        if(arrEl == null) {
            g.decoded = c.getString(R.string.wx_NotDecoded);
            return DecodedGroup.NOT_DECODED;
        }
        setVcToTheEnd(arrEl);
        int i = 0;
        String decodedText = "";
        while(i < arrEl.size()) {
            decodedText += arrEl.get(i).plainText + " ";
            i++;
        }
        g.decoded = decodedText.trim();
        return DecodedGroup.DECODED;
    }

    /**
     * Splits only on runs of space characters after trimming, so tabs stay inside a group. A
     * string of only spaces trims to empty and splits into one empty group, which decodes as not
     * decoded rather than returning null.
     */
    public DecodedGroup[] decode(Context c, String in) {
        if ((in == null) || (in.isEmpty()))
            return null;

        String [] weatherStr = in.trim().split("[ ]+"); // Take each weather group
        DecodedGroup [] groups = new DecodedGroup[weatherStr.length];

        for(int i = 0; i < weatherStr.length; i++) {
            groups[i] = new DecodedGroup(weatherStr[i]);
            decode(c, groups[i]);
        }
        return groups;
    }

    /**
     * Each group renders as its bold original followed by a colon, two spaces and its decoded
     * text. A <br> separates groups, with none after the last one.
     */
    public String getDecodedHtmlString(Context c, String in) {

        if ((in == null) || (in.isEmpty()))
            return "";

        WeatherStringDecoder.DecodedGroup [] decoded = decode(c, in);
        if(decoded == null)
            return "";

        // 256 is only the starting capacity; the buffer grows for longer output.
        StringBuffer buf = new StringBuffer(256);

        for(int i = 0; i < decoded.length; i++) {
            buf.append("<b>" + decoded[i].orig + ":</b>  " + decoded[i].decoded);
            if(i < (decoded.length - 1))
                buf.append("<br>");
        }

        return buf.toString();
    }

    /**
     * Same layout as the HTML version but plain: "orig: decoded" per group, joined with newlines
     * and no trailing newline.
     */
    public String getDecodedString(Context c, String in) {
        if ((in == null) || (in.isEmpty()))
            return "";

        WeatherStringDecoder.DecodedGroup [] decoded = decode(c, in);
        if(decoded == null)
            return "";

        StringBuffer buf = new StringBuffer(256);

        for(int i = 0; i < decoded.length; i++) {
            buf.append(decoded[i].orig + ": " + decoded[i].decoded);
            if(i < (decoded.length - 1))
                buf.append("\n");
        }

        return buf.toString();
    }

    /**
     * Static helper that translates only the two sky-cover codes below; any other code comes back
     * unchanged, and a null code throws, as switching on a null String does in Java.
     */
    public static String translateSkyCover(Context c, String orig) {

        switch(orig) {
            case "CLR" : return c.getString(R.string.wx_CLR);
            case "OVX" : return c.getString(R.string.wx_OVX);
            default: return orig;
        }
    }
}
