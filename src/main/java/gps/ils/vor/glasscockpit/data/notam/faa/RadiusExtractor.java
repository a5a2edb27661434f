package gps.ils.vor.glasscockpit.data.notam.faa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls a radius out of free NOTAM text and returns it in nautical miles, or -1 when none is
 * found. The -1 is only a marker and is never a real radius.
 */
public class RadiusExtractor
{
    private static final double KM_TO_NM = 0.539957; // 1 KM = 0.539957 NM
    private static final double METERS_TO_NM = 0.000539957; // 1 meter = 0.000539957 NM

    /**
     * Keywords are tried in a fixed order: RADIUS, RANGE, PJE, then DIAMETER. Within each keyword
     * the measurement-before form is tried first. The first hit wins, so a RADIUS value always
     * beats a DIAMETER value in the same text.
     */
    public static double extractRadiusInNauticalMiles(String text)
    {
        // Return -1 if text is null or empty
        if (text == null || text.isEmpty()) {
            return -1;
        }

        // Convert to uppercase for case-insensitive matching
        text = text.toUpperCase();

        // Try different combinations of keywords and measurements
        double result = -1;

        // Case 1: Keyword comes after measurement (e.g., "1.5NM RADIUS")
        result = findMeasurementBeforeKeyword(text, "RADIUS");
        if (result != -1) return result;

        // Case 2: Keyword comes before measurement (e.g., "RADIUS 1.5NM")
        result = findMeasurementAfterKeyword(text, "RADIUS");
        if (result != -1) return result;

        // Case 3: Other possible keywords
        result = findMeasurementBeforeKeyword(text, "RANGE");
        if (result != -1) return result;

        result = findMeasurementAfterKeyword(text, "RANGE");
        if (result != -1) return result;

        // Case 4: Parachute jumping exercise (PJE) area
        result = findMeasurementBeforeKeyword(text, "PJE");
        if (result != -1) return result;

        result = findMeasurementAfterKeyword(text, "PJE");
        if (result != -1) return result;

        // Case 5: Check for diameter (convert to radius)
        result = findMeasurementBeforeKeyword(text, "DIAMETER");
        // A diameter is halved to give the radius, so "DIAMETER 20NM" gives 10 NM.
        if (result != -1) return result / 2;

        result = findMeasurementAfterKeyword(text, "DIAMETER");
        if (result != -1) return result / 2;

        return -1;
    }

    /**
     * The measurement must follow the keyword with only whitespace between them. Any word in
     * between gives no match, so "RADIUS APPROXIMATELY 495M" returns -1.
     */
    private static double findMeasurementAfterKeyword(String text, String keyword)
    {
        // Pattern for keyword followed by measurement
        // Example: "RADIUS 1.5NM"
        String pattern = keyword + "\\s+(\\d+(?:\\.\\d+)?)\\s*([KM]+|NM|M)\\b";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(text);

        if (m.find()) {
            double value = Double.parseDouble(m.group(1));
            String unit = m.group(2);

            // Only M, KM and NM are converted. Any other letter run the unit group accepts falls
            // through to -1. Worked example: 495 M is 495 x 0.000539957 = 0.2673 NM.
            if (unit.equals("M")) {
                return value * METERS_TO_NM;
            } else if (unit.equals("KM")) {
                return value * KM_TO_NM;
            } else if (unit.equals("NM")) {
                return value;
            }
        }
        return -1;
    }

    /**
     * The mirror of findMeasurementAfterKeyword, for text such as "1.5NM RADIUS". The keyword must
     * be a whole word.
     */
    private static double findMeasurementBeforeKeyword(String text, String keyword)
    {
        // Pattern for measurement followed by keyword
        // Example: "1.5NM RADIUS"
        String pattern = "(\\d+(?:\\.\\d+)?)\\s*([KM]+|NM|M)\\s+" + keyword +"\\b" ;
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(text);

        if (m.find())
        {
            double value = Double.parseDouble(m.group(1));
            String unit = m.group(2);

            // Worked example: 5 KM is 5 x 0.539957 = 2.6998 NM.
            if (unit.equals("M")) {
                return value * METERS_TO_NM;
            } else if (unit.equals("KM")) {
                return value * KM_TO_NM;
            } else if (unit.equals("NM")) {
                return value;
            }
        }
        return -1;
    }

    // Test cases
    public static void main(String[] args)
    {
        String[] testCases =
            {
                "RADIUS 495M",                     // 0.2673 NM
                "RADIUS 10NM",                     // 10 NM
                "RADIUS 5KM",                      // 2.69785 NM
                "RANGE 200M",                      // 0.108 NM
                "DIAMETER 20NM",                   // 10 NM
                "1.5NM RADIUS CENTERED ON 474407N 0125403E",  // 1.5 NM
                "E) OBST - MOBILE CRANE IN AREA PSN 494037N 0180635E (2KM S FROM ARP) RADIUS 495M. HGT 25M AGL/ELEV 285,1M AMSL", // 0.2673 NM
                "Invalid text",                    // -1
                "RADIUS NOT 495M",                 // -1
                "RADIUS APPROXIMATELY 495M"        // -1
            };

        for (String test : testCases)
        {
            double result = extractRadiusInNauticalMiles(test);
            System.out.println("Input: " + test);
            if (result != -1) {
                System.out.println("Radius in nautical miles: " + result);
            } else {
                System.out.println("No valid radius found");
            }
            System.out.println();
        }
    }
}
