/*
 * Holds one ICAO flight plan as public fields and turns it into the text of an FPL message or an
 * XLS proforma. The code tables map stored menu indexes to the letters the message uses. codeOf
 * returns an empty string for any index outside a table, so a bad stored value drops its letters
 * instead of failing. items builds the nine item texts, and both toIcaoMessage and writeProforma
 * lay them out: the message with dashes and line breaks, the sheet as one row per item beside
 * ITEM_NUMBERS. exportToFile picks the format, writes the file and wraps the outcome in an
 * OperationResult. The static helpers turn int lists into text and back, turn column letters into
 * indexes and strip position groups.
 */
package app.flightplan;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An ICAO flight plan (FPL message items 7 to 19) as stored by FlightPlanDb, with the ICAO code
 * tables of its choice items (flight rules, type of flight, wake turbulence, equipment,
 * surveillance, cruising speed and level) and the export of the plan as an FPL message.
 * The aircraft items (equipment, survival equipment, level ...) are in fplAircraft.
 */
public class FlightPlan
{
    // Item 8 flight rules, type of flight; item 9 wake turbulence category
    private static final String[] FLIGHT_RULES = {"I", "V", "Y", "Z"};
    private static final String[] TYPES_OF_FLIGHT = {"S", "N", "G", "M", "X"};
    private static final String[] WAKE_TURBULENCE = {"L", "M", "H", "J"};
    // Item 10a equipment (index 0 N = no equipment), item 10b surveillance (index 0 N = none)
    private static final String[] EQUIPMENT = {"N", "S", "A", "B", "C", "D", "E1", "E2", "E3", "F", "G", "H", "I",
            "J1", "J2", "J3", "J4", "J5", "J6", "J7", "K", "L", "M1", "M2", "M3", "O", "P1", "P2", "P3", "P4", "P5",
            "P6", "P7", "P8", "P9", "R", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * The stored choices are indexes into these arrays (mAllEquipments, mAllSurveillances,
     * FplAircraft.equipments and .surveillances), so inserting or reordering a code shifts the
     * meaning of every saved index after it. The label arrays read by equipmentLabel and
     * surveillanceLabel are indexed with the same numbers and must keep the same order.
     */
    private static final String[] SURVEILLANCE = {"N", "A", "C", "E", "H", "I", "L", "P", "S", "X", "B1", "B2", "U1", "U2",
            "V1", "V2", "D1", "G1"};
    // Item 15 cruising speed (knots, km/h, Mach) and level (flight level, altitude, metric level,
    // metric altitude, VFR)
    private static final String[] CRUISING_SPEED = {"N", "K", "M"};
    /**
     * Index 4 is the VFR choice that LEVEL_VFR names. For it, and for any index past the table,
     * formatLevelValue writes no digits, so item 15 ends in plain VFR.
     */
    private static final String[] LEVELS = {"F", "A", "S", "M", "VFR"};
    public static final int LEVEL_VFR = 4;
    // the items of the message, in its order
    private static final String[] ITEM_NUMBERS = {"7", "8", "9", "10", "13", "15", "16", "18", "19"};

    /**
     * Every index of the table in order: 0 to 42 for EQUIPMENT and 0 to 17 for SURVEILLANCE.
     * Passed to equipmentCodes, it gives every code in table order.
     */
    public static final int[] mAllEquipments = indexes(EQUIPMENT.length);
    public static final int[] mAllSurveillances = indexes(SURVEILLANCE.length);

    public long id = -1;
    public boolean isSelected = false;
    // what the plan was made from (route, aircraft and pilot buttons of the editor)
    public String btnRouteName = "", btnRoutePath = "", btnAircraftReg = "", btnPilotName = "", btnPilotSurname = "";
    /**
     * Used only for the file name, where fileNameFor formats it in UTC as yyyyMMdd; the message
     * itself carries no date unless item 18 text holds one.
     */
    public long dateOfFlight = 0;           // millis UTC
    public String aircraftIdent = "";       // item 7
    /**
     * Written before the type only when greater than 1, so 0 or a negative value writes the same
     * as 1.
     */
    public int number = 1;                  // item 9 number of aircraft
    public String typeOfAircraft = "";      // item 9
    public FplAircraft fplAircraft = new FplAircraft();
    public String depApt = "";              // item 13
    /**
     * Only its UTC hour and minute reach item 13; the HHmm pattern drops the date part.
     */
    public long depTime = 0;                // millis UTC
    /**
     * Index 2 (Mach) is written with three digits and every other index with four: 0 and 120 give
     * N0120, 2 and 82 give M082. An index outside the table writes the digits with no letter.
     */
    public int speedType = 0;               // item 15, index of CRUISING_SPEED
    public int speedValue = 0;
    public String route = "";
    public String destApt = "";             // item 16
    /**
     * Written by hhmm as hours and minutes after the destination; for example 5 400 000 ms gives
     * 0130.
     */
    public long totalEet = 0;               // millis
    public String altnApt1 = "", altnApt2 = "";
    // item 18 other information
    public String otherInfoDEP = "", otherInfoDEST = "", otherInfoEET = "", otherInfoTYP = "", otherInfoALTN1 = "",
            otherInfoALTN2 = "", otherInfoRMK_Phone = "", otherInfoFif = "", otherInfoUser = "";
    // item 19 supplementary information
    public long endurance = 0;              // millis
    /**
     * Above 0 it is written as P/ with three digits, so 7 gives P/007; 0 leaves P/ out.
     */
    public int persons = 0;
    /**
     * remarks go out trimmed as N/ and pic as C/; each is left out when blank.
     */
    public String remarks = "";
    public String pic = "";
    /**
     * notes are written neither into the message nor into the proforma.
     */
    public String notes = "";

    public FlightPlan()
    {
    }

    /**
     * Builds {0, 1, ..., n-1}; it is used only for the two static tables above.
     */
    private static int[] indexes(int n)
    {
        int[] a = new int[n];
        for (int i = 0; i < n; i++)
            a[i] = i;
        return a;
    }

    /**
     * An index out of range, including -1, gives an empty code instead of an exception, so one bad
     * stored value only drops its letters from the message.
     */
    private static String codeOf(String[] table, int index)
    {
        return index >= 0 && index < table.length ? table[index] : "";
    }

    /**
     * Returns the position itself when it lies inside the table, so a menu position and the stored
     * value are the same number: flightRuleAt(2) gives 2, flightRuleAt(4) gives -1.
     */
    private static int at(String[] table, int index)
    {
        return index >= 0 && index < table.length ? index : -1;
    }

    public static String flightRuleCode(int i)       { return codeOf(FLIGHT_RULES, i); }
    public static String typeOfFlightCode(int i)     { return codeOf(TYPES_OF_FLIGHT, i); }
    public static String wakeTurbulenceCode(int i)   { return codeOf(WAKE_TURBULENCE, i); }
    public static String equipmentCode(int i)        { return codeOf(EQUIPMENT, i); }
    public static String surveillanceCode(int i)     { return codeOf(SURVEILLANCE, i); }
    public static String levelCode(int i)            { return codeOf(LEVELS, i); }
    public static String cruisingSpeedCode(int i)    { return codeOf(CRUISING_SPEED, i); }

    /** The value of the choice at a menu position (-1 outside the table). */
    public static int flightRuleAt(int position)     { return at(FLIGHT_RULES, position); }
    public static int typeOfFlightAt(int position)   { return at(TYPES_OF_FLIGHT, position); }
    public static int wakeTurbulenceAt(int position) { return at(WAKE_TURBULENCE, position); }
    public static int levelAt(int position)          { return at(LEVELS, position); }
    public static int cruisingSpeedAt(int position)  { return at(CRUISING_SPEED, position); }

    /**
     * Joins the codes in array order, with no separators, no sorting and no removal of duplicates.
     * With EQUIPMENT, {1, 99, 9} gives SF, because 99 adds nothing.
     */
    private static String codes(String[] table, int[] items)
    {
        if (items == null || items.length == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i : items)
            sb.append(codeOf(table, i));
        return sb.toString();
    }

    /** Item 10a as written in the message, e.g. "SDFGY". */
    public static String equipmentCodes(int[] items)    { return codes(EQUIPMENT, items); }
    public static String surveillanceCodes(int[] items) { return codes(SURVEILLANCE, items); }

    /**
     * The labels come from a resource array indexed like EQUIPMENT; an index beyond the labels
     * gives an empty string instead of an exception.
     */
    public static String equipmentLabel(Context context, int i)
    {
        String[] a = context.getResources().getStringArray(R.array.fpl_equipment);
        return i >= 0 && i < a.length ? a[i] : "";
    }

    public static String surveillanceLabel(Context context, int i)
    {
        String[] a = context.getResources().getStringArray(R.array.fpl_surveillance);
        return i >= 0 && i < a.length ? a[i] : "";
    }

    /**
     * A position in one of these label arrays becomes a stored value through the matching ...At
     * method, which checks it against the code table.
     */
    public static String[] getFlightRuleLabels(Context context)     { return context.getResources().getStringArray(R.array.fpl_flight_rules); }
    public static String[] getTypeOfFlightLabels(Context context)   { return context.getResources().getStringArray(R.array.fpl_type_of_flight); }
    public static String[] getWakeTurbulenceLabels(Context context) { return context.getResources().getStringArray(R.array.fpl_wake_turbulence); }
    public static String[] getLevelLabels(Context context)          { return context.getResources().getStringArray(R.array.fpl_levels); }

    /** The level digits: 3 for flight level and altitude, 4 for the metric ones, none for VFR or no type. */
    public static String formatLevelValue(int levelType, int value)
    {
        // levelType indexes LEVELS: F with 85 gives 085, S with 1130 gives 1130. A value wider
        // than the field prints in full (1000 with %03d gives 1000), and a negative value keeps
        // its sign.
        switch (levelType) {
            case 0: case 1: return String.format(Locale.US, "%03d", value);
            case 2: case 3: return String.format(Locale.US, "%04d", value);
            default: return "";
        }
    }

    /** Ints joined with ',' (stored in a TEXT column); "" for none. */
    public static String joinIntArray(int[] items)
    {
        // An empty array also gives an empty string, so both null and an empty array come back
        // from parseIntArray as null.
        if (items == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++)
            sb.append(i == 0 ? "" : ",").append(items[i]);
        return sb.toString();
    }

    /** Reads joinIntArray's text back; null for an empty or bad text. */
    public static int[] parseIntArray(String text)
    {
        // Blank text gives null, not an empty array.
        if (text == null || text.trim().isEmpty())
            return null;
        try {
            // split drops trailing empty parts, so 1,2, reads as {1, 2}. An empty part in the
            // middle (1,,2) or any non-number makes parseInt throw, and the whole result is null.
            String[] parts = text.trim().split("[,]");
            int[] items = new int[parts.length];
            for (int i = 0; i < parts.length; i++)
                items[i] = Integer.parseInt(parts[i].trim());
            return items;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * These behave exactly like joinIntArray and parseIntArray under other names.
     */
    public static String listToString(int[] items)  { return joinIntArray(items); }
    public static int[] stringToList(String text)    { return parseIntArray(text); }

    /** Spreadsheet column letters to a 0-based index ("A" 0, "Z" 25, "AA" 26); -1 for bad text. */
    public static int columnIndex(String column)
    {
        if (column == null || column.trim().isEmpty())
            return -1;
        int index = 0;
        // Lower case is accepted through toUpperCase; any other character, including a space
        // inside the text, gives -1.
        for (char c : column.trim().toUpperCase(Locale.US).toCharArray()) {
            if (c < 'A' || c > 'Z')
                return -1;
            // Base 26 in which A counts 1: AB gives 1 * 26 + 2 = 28, and the final minus one turns
            // it into 27.
            index = index * 26 + (c - 'A' + 1);
        }
        return index - 1;
    }

    /** DEP/ or DEST/ text without the position group at its end (e.g. "ZBRO 4912N01636E" gives "ZBRO"). */
    public static String stripTrailingPosition(String otherInfo)
    {
        if (otherInfo == null)
            return "";
        // The group is a latitude of 4 or 6 digits with N or S, then a longitude of 5 or 7 digits
        // with E or W. It is removed only at the very end, together with the spaces around it.
        // Text with the group elsewhere, or in another form, comes back unchanged apart from
        // trimming.
        return otherInfo.replaceAll("\\s*\\d{4}(\\d{2})?[NS]\\d{5}(\\d{2})?[EW]\\s*$", "").trim();
    }

    private static String hhmm(long millis)
    {
        // Counts whole minutes and drops the seconds. Hours are not wrapped at 24, so 30 hours
        // gives 3000 and 100 hours gives the five digits 10000.
        long minutes = millis / 60000L;
        return String.format(Locale.US, "%02d%02d", minutes / 60, minutes % 60);
    }

    private static String utc(String pattern, long millis)
    {
        // A fresh formatter is made on each call and set to UTC and Locale.US, so neither the
        // device's time zone nor its digits change the output.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }

    /** File name of the exported plan: ident, aerodromes and date of flight. */
    public static String fileNameFor(FlightPlan fpl)
    {
        String name = "FPL_" + fpl.aircraftIdent + "_" + fpl.depApt + "-" + fpl.destApt + "_" + utc("yyyyMMdd", fpl.dateOfFlight);
        // Keeps only letters, digits, underscore, dot and hyphen. An ident of OK ABC becomes
        // OKABC, and a slash in an aerodrome is removed. Empty fields keep their separators, as in
        // FPL__-_ before the date.
        return name.replaceAll("[^A-Za-z0-9_.-]", "") + ".txt";
    }

    /** Item 18 with each indicator once: "RMK/A DOF/1 RMK/B" gives "RMK/A B DOF/1". */
    private static String joinIndicators(String other)
    {
        // LinkedHashMap keeps each indicator where it first appeared, so a later duplicate is
        // merged back into that first place.
        LinkedHashMap<String, String> texts = new LinkedHashMap<>();
        // Splits only at whitespace that is followed by capital letters and a slash, so the text
        // of one indicator, spaces included, stays in one part.
        for (String part : other.split("\\s+(?=[A-Z]+/)")) {
            // (?s) lets text that contains line breaks still match. A part without an indicator,
            // such as leading free text, is stored under the empty key and written without a
            // prefix.
            String key = part.matches("(?s)[A-Z]+/.*") ? part.substring(0, part.indexOf('/') + 1) : "";
            String text = part.substring(key.length()).trim();
            // A repeated indicator appends its text after a space; trim keeps an empty first text
            // from leaving a leading space.
            texts.put(key, texts.containsKey(key) ? (texts.get(key) + " " + text).trim() : text);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : texts.entrySet())
            sb.append(' ').append(e.getKey()).append(e.getValue());
        return sb.toString().trim();
    }

    /** Items 7, 8, 9, 10, 13, 15, 16, 18 and 19 as the message writes them. */
    private String[] items()
    {
        FplAircraft a = fplAircraft;
        String[] items = new String[ITEM_NUMBERS.length];
        items[0] = aircraftIdent;
        // Item 8 is the two letters side by side: flightRules 1 and typeOfFlight 2 give VG.
        items[1] = flightRuleCode(a.flightRules) + typeOfFlightCode(a.typeOfFlight);
        // For example, number 2, type C172 and wakeTurbulence 0 give 2C172/L; with number 1 the
        // same plan gives C172/L.
        items[2] = (number > 1 ? String.valueOf(number) : "") + typeOfAircraft + "/" + wakeTurbulenceCode(a.wakeTurbulence);
        // For example, equipments {1, 9} and surveillances {3} give SF/E. A null or empty list
        // leaves its side of the slash empty.
        items[3] = equipmentCodes(a.equipments) + "/" + surveillanceCodes(a.surveillances);
        // For example, LKPR with a departure at 08:30 UTC gives LKPR0830.
        items[4] = depApt + utc("HHmm", depTime);
        // Item 15 joins speed, level and route: speedType 0 with speed 120, and levelType 0 with
        // value 85, give N0120F085, then a space and the route text. With a VFR level the start is
        // N0120VFR.
        items[5] = codeOf(CRUISING_SPEED, speedType) + String.format(Locale.US, speedType == 2 ? "%03d" : "%04d", speedValue)
                + levelCode(a.levelType) + formatLevelValue(a.levelType, a.levelValue) + " " + route;
        StringBuilder sb = new StringBuilder();
        // For example, destination LKTB, an EET of 90 minutes and one alternate LKMT give LKTB0130
        // LKMT; empty alternates are skipped.
        sb.append(destApt).append(hhmm(totalEet));
        if (!altnApt1.isEmpty()) sb.append(' ').append(altnApt1);
        if (!altnApt2.isEmpty()) sb.append(' ').append(altnApt2);
        items[6] = sb.toString();
        // item 18 is the screen's other info (each value there carries its key), then the user's;
        // an indicator in both is written once with its texts joined
        String other = joinIndicators((otherInfoFif.trim() + " " + otherInfoUser.trim()).trim().toUpperCase(Locale.US));
        // An empty item 18 is written as 0, the ICAO value for no other information.
        items[7] = other.isEmpty() ? "0" : other;
        StringBuilder sup = new StringBuilder();
        // E/ is always present, even for zero endurance, which gives E/0000.
        sup.append("E/").append(hhmm(endurance));
        if (persons > 0) sup.append(" P/").append(String.format(Locale.US, "%03d", persons));
        // The radio letters keep the order U, V, E, and R/ is added only when at least one of them
        // is set.
        String radio = (a.emergencyRadioUHF != 0 ? "U" : "") + (a.emergencyRadioVHF != 0 ? "V" : "") + (a.emergencyRadioELBA != 0 ? "E" : "");
        if (!radio.isEmpty()) sup.append(" R/").append(radio);
        String survival = (a.survivalPolar != 0 ? "P" : "") + (a.survivalDesert != 0 ? "D" : "") + (a.survivalMaritime != 0 ? "M" : "")
                + (a.survivalJungle != 0 ? "J" : "");
        // S/ is written when the survival flag or any kind is set, so the flag alone gives S/ with
        // no letters. J/ below works the same way.
        if (a.survival != 0 || !survival.isEmpty()) sup.append(" S/").append(survival);
        String jackets = (a.jacketsLight != 0 ? "L" : "") + (a.jacketsFluores != 0 ? "F" : "") + (a.jacketsUHF != 0 ? "U" : "")
                + (a.jacketsVHF != 0 ? "V" : "");
        if (a.jackets != 0 || !jackets.isEmpty()) sup.append(" J/").append(jackets);
        // For example, 2 dinghies with capacity 10, covered, colour orange, give D/2 10 C orange.
        // Item 19 texts keep their case, whereas item 18 was upper-cased.
        if (a.dinghiesNumber > 0)
            sup.append(" D/").append(a.dinghiesNumber).append(' ').append(a.dinghiesCapacity).append(a.dinghiesCover != 0 ? " C " : " ")
                    .append(a.dinghiesColor.trim());
        if (!a.aircraftColor.trim().isEmpty()) sup.append(" A/").append(a.aircraftColor.trim());
        if (!remarks.trim().isEmpty()) sup.append(" N/").append(remarks.trim());
        if (!pic.trim().isEmpty()) sup.append(" C/").append(pic.trim());
        items[8] = sup.toString();
        return items;
    }

    /** The plan as an ICAO FPL message (items 7 to 19). */
    public final String toIcaoMessage()
    {
        String[] i = items();
        // Items 7 and 8 share the first line and items 9 and 10 the second; each later item starts
        // its own line with a dash. The message ends with a closing bracket and a line break.
        return "(FPL-" + i[0] + "-" + i[1] + "\n-" + i[2] + "-" + i[3] + "\n-" + i[4] + "\n-" + i[5] + "\n-" + i[6]
                + "\n-" + i[7] + "\n-" + i[8] + ")\n";
    }

    /** The FPL proforma as a spreadsheet: one row per item with its number, name and text. */
    private void writeProforma(Context context, File file) throws Exception
    {
        // The resource array is indexed like ITEM_NUMBERS, so it needs at least nine names. With
        // fewer, the loop throws, and exportToFile reports that as an export error.
        String[] names = context.getResources().getStringArray(R.array.fpl_proforma_items);
        String[] items = items();
        // HSSF writes the binary .xls format of Apache POI, which matches the MIME type that
        // mimeTypeFor gives for FPL_XLS.
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("FPL");
        for (int i = 0; i < items.length; i++) {
            HSSFRow row = sheet.createRow(i);
            row.createCell(0).setCellValue(ITEM_NUMBERS[i]);
            row.createCell(1).setCellValue(names[i]);
            row.createCell(2).setCellValue(items[i]);
        }
        // try-with-resources closes the stream before the workbook is closed.
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();
    }

    /** The MIME type of a file exportToFile writes in this format. */
    public static String mimeTypeFor(int format)
    {
        return format == FileOpenActivity.FPL_XLS ? "application/vnd.ms-excel" : "text/plain";
    }

    /**
     * Writes the plan into folder/fileName with the suffix of the format: the FPL proforma
     * spreadsheet (FileOpenActivity.FPL_XLS) or the FPL message as text. Code 0 with the file path
     * as data, or code 2 with the error text.
     */
    public static OperationResult exportToFile(Context context, String folder, String fileName, FlightPlan fpl, int format)
    {
        // The final path, suffix included, comes from FileOpenActivity.buildFilePath for the
        // format.
        File file = new File(FileOpenActivity.buildFilePath(format, folder, fileName));
        try {
            File dir = file.getParentFile();
            // The result of mkdirs is not checked; a folder that cannot be made shows up as the
            // exception from opening the file stream.
            if (dir != null)
                dir.mkdirs();
            if (format == FileOpenActivity.FPL_XLS)
                fpl.writeProforma(context, file);
            else
                try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                    // The text is written as UTF-8, whatever the device default is.
                    w.write(fpl.toIcaoMessage());
                }
            // The path of the written file is returned as the result's data.
            return new OperationResult(OperationResult.OK, "", file.getPath());
        } catch (Exception e) {
            // Any exception, including one from POI or from the resources, becomes an error result
            // whose text is the export error string plus the exception message.
            return new OperationResult(context.getString(R.string.dialogs_ExportError) + " " + e.getMessage(), OperationResult.ERROR);
        }
    }
}
