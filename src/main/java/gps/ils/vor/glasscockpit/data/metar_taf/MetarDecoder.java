/*
 * Turns the weather-group words of a METAR into localized plain text. decode splits the input on
 * spaces and builds one DecodedToken per word. Each token's decoded text is built from a list of
 * typed components: one intensity entry first, then one entry per two-letter code looked up in the
 * app's string resources, with the vicinity entry moved last. The whole words NSW and OVX map
 * straight to one text each. decodeToText runs decode and puts each word on its own line as "code:
 * text". The decoder keeps no fields, so one instance can serve any number of calls.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;

import java.util.ArrayList;
import java.util.List;

/** class to decode MetarTaf weather data */

public class MetarDecoder {

    public MetarDecoder() {
    }

    // Decode Metar weather codes and phrases
    //
    // Return array of decoded tokens or null when metar is empty
    // Component types: 1 intensity, 2 descriptor, 3 precipitation, 4 obstruction to vision,
    // 5 vicinity, 6 other phenomenon, 7 weather
    public final DecodedToken[] decode(Context context, String metar) {
        // Parse original metar weather tokens (words)
        if (metar == null || metar.isEmpty())
            return null;
        // Only the space character separates words, so tabs or newlines stay inside a word, and
        // trimming first avoids an empty leading word. A string of only spaces still passes the
        // empty check above and yields one empty word, which the too-short branch marks as not
        // decoded.
        String[] origWeatherTokens = metar.trim().split("[ ]+");
        // The result has exactly one slot per word, in input order, and every slot is filled
        // whether or not its word decodes.
        DecodedToken[] listOfRetTokens = new DecodedToken[origWeatherTokens.length];

        // Process weather tokens one by one
        for (int i = 0; i < origWeatherTokens.length; i++) {

            // The token is stored before decoding, so a word that fails still appears in the
            // result and later gets the not-decoded text.
            DecodedToken rt = new DecodedToken(this, origWeatherTokens[i]);
            listOfRetTokens[i] = rt;

            // This is a working copy: the steps below strip the intensity sign and reorder codes
            // in this local string only, so the token keeps the word as it was given.
            String orig = rt.orig;
            String decoded;
            // Stays null for any word that cannot be decoded. A non-null list at the end means
            // success and is turned into the decoded text.
            List<WxComponent> components = null;
            int count;

            ////////// Decode one Metar weather token ///////////////////////////////////////////////

            // Special cases
            switch (orig) {
                // NSW and OVX are matched as whole words and become a single type 7 component,
                // with no intensity entry.
                case "NSW":
                    components = new ArrayList<>(5);
                    components.add(new WxComponent(this, 7, orig, context.getString(R.string.wx_NSW)));
                    break;
                case "OVX":
                    components = new ArrayList<>(5);
                    components.add(new WxComponent(this, 7, orig, context.getString(R.string.wx_OVX)));
                    break;

                default:
                    if (orig.length() >= 2) {
                        // One slot for the intensity plus one per two-letter code, e.g. 5 for a
                        // four-letter word.
                        components = new ArrayList<>(orig.length() / 2 + 1);

                        // Intensity
                        if (orig.startsWith("+")) {
                            components.add(new WxComponent(this, 1, "+", context.getString(R.string.wx_heavy)));
                            // replaceAll drops every plus sign in the word, not only the leading
                            // one, so +TS+RA continues as TSRA; the minus branch below works the
                            // same way.
                            orig = orig.replaceAll("\\+", "");
                        } else if (orig.startsWith("-")) {
                            components.add(new WxComponent(this, 1, "-", context.getString(R.string.wx_light)));
                            orig = orig.replaceAll("\\-", "");
                        } else {
                            components.add(new WxComponent(this, 1, "", context.getString(R.string.wx_moderate)));
                        }

                        // Checked again after the sign is removed: +RA leaves RA (length 2,
                        // accepted), while +R leaves R and -RAS leaves RAS, and both of those are
                        // rejected here as bad format.
                        if (orig.length() >= 2 && orig.length() % 2 == 0) {

                            // Replace non-standard orig codes
                            switch (orig) {
                                // These words are rewritten so the precipitation or fog code comes
                                // first, because the loop emits components in code order: SHRA is
                                // read as RA then SH, and BCFG as FG then BC. Only these three
                                // exact words are rewritten, so +SHRA matches after its sign is
                                // removed but TSSHRA does not.
                                case "BCFG":
                                    orig = "FGBC";
                                    break;
                                case "SHRA":
                                    orig = "RASH";
                                    break;
                                case "SHSN":
                                    orig = "SNSH";
                                    break;
                            }

                            // Process 2 letter orig codes
                            count = orig.length() / 2;
                            // Walks the word two letters at a time, e.g. TSGR gives TS at index 0
                            // and GR at index 2. Each code becomes one component whose type number
                            // follows the legend above decode.
                            for (int k = 0; k < count; k++) {
                                WxComponent wxComponent = new WxComponent(this);
                                wxComponent.abbreviation = orig.substring(k * 2, k * 2 + 2);
                                switch (wxComponent.abbreviation) {

                                    // Precipitation codes get type 3.
                                    case "DZ":
                                        wxComponent.type = 3;
                                        wxComponent.plainText = context.getString(R.string.wx_DZ);
                                        break;
                                    case "RA":
                                        wxComponent.type = 3;
                                        wxComponent.plainText = context.getString(R.string.wx_RA);
                                        break;
                                    case "SN":
                                        wxComponent.type = 3;
                                        wxComponent.plainText = context.getString(R.string.wx_SN);
                                        break;
                                    case "SG":
                                        wxComponent.type = 3;
                                        wxComponent.plainText = context.getString(R.string.wx_SG);
                                        break;
                                    case "IC":
                                        wxComponent.type = 3;
                                        wxComponent.plainText = context.getString(R.string.wx_IC);
                                        break;
                                    case "PL":
                                        wxComponent.type = 3;
                                        wxComponent.plainText = context.getString(R.string.wx_PL);
                                        break;
                                    case "GR":
                                        wxComponent.type = 3;
                                        wxComponent.plainText = context.getString(R.string.wx_GR);
                                        break;
                                    case "GS":
                                        wxComponent.type = 3;
                                        wxComponent.plainText = context.getString(R.string.wx_GS);
                                        break;
                                    // Descriptors such as TS, SH and FZ get type 2.
                                    case "TS":
                                        wxComponent.type = 2;
                                        wxComponent.plainText = context.getString(R.string.wx_TS);
                                        break;
                                    case "MI":
                                        wxComponent.type = 2;
                                        wxComponent.plainText = context.getString(R.string.wx_MI);
                                        break;
                                    case "BC":
                                        wxComponent.type = 2;
                                        wxComponent.plainText = context.getString(R.string.wx_BC);
                                        break;
                                    case "BL":
                                        wxComponent.type = 2;
                                        wxComponent.plainText = context.getString(R.string.wx_BL);
                                        break;
                                    case "DR":
                                        wxComponent.type = 2;
                                        wxComponent.plainText = context.getString(R.string.wx_DR);
                                        break;
                                    case "FZ":
                                        wxComponent.type = 2;
                                        wxComponent.plainText = context.getString(R.string.wx_FZ);
                                        break;
                                    case "PR":
                                        wxComponent.type = 2;
                                        wxComponent.plainText = context.getString(R.string.wx_PR);
                                        break;
                                    case "SH":
                                        wxComponent.type = 2;
                                        wxComponent.plainText = context.getString(R.string.wx_SH);
                                        break;
                                    // Obstructions to vision get type 4.
                                    case "BR":
                                        wxComponent.type = 4;
                                        wxComponent.plainText = context.getString(R.string.wx_BR);
                                        break;
                                    case "FG":
                                        wxComponent.type = 4;
                                        wxComponent.plainText = context.getString(R.string.wx_FG);
                                        break;
                                    case "FU":
                                        wxComponent.type = 4;
                                        wxComponent.plainText = context.getString(R.string.wx_FU);
                                        break;
                                    case "DU":
                                        wxComponent.type = 4;
                                        wxComponent.plainText = context.getString(R.string.wx_DU);
                                        break;
                                    case "HZ":
                                        wxComponent.type = 4;
                                        wxComponent.plainText = context.getString(R.string.wx_HZ);
                                        break;
                                    case "PY":
                                        wxComponent.type = 4;
                                        wxComponent.plainText = context.getString(R.string.wx_PY);
                                        break;
                                    case "SA":
                                        wxComponent.type = 4;
                                        wxComponent.plainText = context.getString(R.string.wx_SA);
                                        break;
                                    case "VA":
                                        wxComponent.type = 4;
                                        wxComponent.plainText = context.getString(R.string.wx_VA);
                                        break;

                                    // Other phenomena get type 6.
                                    case "PO":
                                        wxComponent.type = 6;
                                        wxComponent.plainText = context.getString(R.string.wx_PO);
                                        break;
                                    case "SS":
                                        wxComponent.type = 6;
                                        wxComponent.plainText = context.getString(R.string.wx_SS);
                                        break;
                                    case "DS":
                                        wxComponent.type = 6;
                                        wxComponent.plainText = context.getString(R.string.wx_DS);
                                        break;
                                    case "FC":
                                        wxComponent.type = 6;
                                        wxComponent.plainText = context.getString(R.string.wx_FC);
                                        break;
                                    case "SQ":
                                        wxComponent.type = 6;
                                        wxComponent.plainText = context.getString(R.string.wx_SQ);
                                        break;
                                    // UP is grouped with the precipitation codes as type 3.
                                    case "UP":
                                        wxComponent.type = 3;
                                        wxComponent.plainText = context.getString(R.string.wx_UP);
                                        break;
                                    // VC is type 5, the only type that the ordering step below
                                    // moves.
                                    case "VC":
                                        wxComponent.type = 5;
                                        wxComponent.plainText = context.getString(R.string.wx_VC);
                                        break;

                                    // Any unrecognised pair drops the whole token, including the
                                    // intensity and the codes already read. So RAXX gets the
                                    // not-decoded text rather than a partial result. The null also
                                    // makes the loop stop at the check below.
                                    default:
                                        // Unknown weather phenomena
                                        components = null; // all tokens not decoded
                                        break;
                                }
                                // Add decoded component, stop on unknown one
                                if (components != null)
                                    components.add(wxComponent);
                                else
                                    break;
                            }
                        } else {
                            // Bad metar format
                            rt.status = 0;
                            // Status 0 marks a word whose letters, after any sign, do not split
                            // into whole two-letter codes.
                            components = null;
                        }
                    } else {
                        // Token too short
                        rt.status = 0;
                        // One-character words such as + or R end here with status 0.
                        components = null;
                    }
            } // End of switch (orig)

            // Write decoded full text in one line, in order intensity, phenomenon
            if (components != null) {
                // Move vicinity to the end (last in list)
                for (int j = 0; j < components.size(); j++) {
                    // Only the first vicinity component is moved, then the scan stops. For
                    // example, VCSH is listed as intensity, VC, SH and becomes intensity, SH, VC.
                    WxComponent wxComponent = components.get(j);
                    if (wxComponent.type == 5) {
                        components.remove(j);
                        components.add(wxComponent);
                        break;
                    }
                }
                // The texts are joined with single spaces in list order and the trailing space is
                // trimmed. The result is intensity, then descriptors and phenomena in code order,
                // then vicinity.
                decoded = "";
                for (int j = 0; j < components.size(); j++)
                    decoded = decoded + components.get(j).plainText + " ";
                decoded = decoded.trim();
                rt.decoded = decoded;
            } else {
                // Every failed word, whatever the reason, gets the same localized not-decoded
                // text.
                rt.decoded = context.getString(R.string.wx_NotDecoded);
            }
        }

        // Null comes back only for a null or empty input; otherwise the array holds at least one
        // token.
        return listOfRetTokens;
    }

    // Decode Metar weather phenomena to plain text lines, each in own new line
    // Returns string of decoded Metar weather codes and tokens
    // Return empty string if there is nothing to decode
    public final String decodeToText(Context ctxt, String metar) {
        if (metar == null || metar.isEmpty())
            return "";

        DecodedToken[] tokens = decode(ctxt, metar);
        if (tokens != null) {
            StringBuffer formatedMetar = new StringBuffer(256);

            // Go to all weather tokens
            for (int i = 0; i < tokens.length; i++) {

                // Each line pairs the word as given with its decoded text. For example, +TSRA
                // gives "+TSRA: " followed by the heavy, TS and RA texts.
                formatedMetar.append(tokens[i].orig + ": " + tokens[i].decoded);

                // A newline goes only between entries, so the result has no trailing line break,
                // and a single word gives a single line.
                if (i < tokens.length - 1)
                    formatedMetar.append("\n");
            }
            return formatedMetar.toString();
        }
        return "";
    }

} // end MetarDecoder
